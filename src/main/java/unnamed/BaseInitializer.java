package unnamed;

/** Start-up base of AppBootstrap: the app-wide ad facade, integral kit and server settings. */
public class BaseInitializer {
    private static AdHelper adHelper;
    private static final AppConfig config = new AppConfig();

    /** Sets up the ad facade at start. */
    protected static void setup() {
        getInstance();
    }

    public static synchronized AdHelper getInstance() {
        if (adHelper == null) {
            adHelper = new AdHelper();
        }
        return adHelper;
    }

    public static IntegralSdk getIntegral() {
        return IntegralSdk.getInstance();
    }

    public static AppConfig getConfig() {
        return config;
    }
}
