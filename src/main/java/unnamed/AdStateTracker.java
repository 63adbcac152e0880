package unnamed;

/** The ad load in progress, if any. */
public class AdStateTracker {
    private static Object current;

    public static void setCurrent(Object load) {
        current = load;
    }
}
