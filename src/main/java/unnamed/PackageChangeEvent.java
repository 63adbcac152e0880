package unnamed;

/** Posted on EventBus when a store package finished installing. */
public class PackageChangeEvent {

    private final String packageName;

    public PackageChangeEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
