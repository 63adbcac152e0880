package unnamed;

/** The tracker the newer screens use; same events as EventTracker. */
public class EventTracker2 extends BaseEventTracker {
}
