package unnamed;

/**
 * Analytics entry point. There is no analytics server: every event goes to the log.
 */
public class BaseEventTracker {

    public static TrackEvent event(String name) {
        return new TrackEvent(name);
    }
}
