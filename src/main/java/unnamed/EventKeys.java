package unnamed;

/** Names of the four device properties StatsReporter logs. */
public class EventKeys {
    public static final EventKeys keys = new EventKeys();

    public final String first = "app_version";
    public final String second = "os_version";
    public final String third = "model";
    public final String fourth = "brand";
}
