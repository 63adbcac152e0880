package unnamed;

/** Which service and receiver the integral kit runs in the app's main process and in its own one. */
public class IntegralConfig {
    public final Component main;
    public final Component sub;

    public IntegralConfig(Component main, Component sub) {
        this.main = main;
        this.sub = sub;
    }

    public static class Component {
        public final String processName;
        public final String serviceClass;
        public final String receiverClass;

        public Component(String processName, String serviceClass, String receiverClass) {
            this.processName = processName;
            this.serviceClass = serviceClass;
            this.receiverClass = receiverClass;
        }
    }
}
