package unnamed;

/**
 * Analytics entry: events go to the adapter set at start. There is no analytics server, so the
 * adapter writes them to the log.
 */
public class Analytics {
    public static String eventId = "Analytics";

    private static final Analytics instance = new Analytics();
    private static AnalyticsAdapter adapter;
    private final Tracker tracker = new Tracker();

    public static Analytics getInstance() {
        return instance;
    }

    public static void setAdapter(AnalyticsAdapter analyticsAdapter) {
        adapter = analyticsAdapter;
    }

    public void logEvent(String key, String value) {
        if (adapter != null) {
            adapter.log(key, value);
        }
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {
        private final Session session = new Session();

        public Session getSession() {
            return session;
        }
    }

    /** The analytics session; with no server there is nothing to end. */
    public static class Session {
        public void stop() {
        }
    }
}
