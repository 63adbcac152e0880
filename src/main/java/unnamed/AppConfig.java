package unnamed;

/**
 * Server settings of the store. They came with the maker's config, which is not in the tree, so no
 * base URL or app id is known and the store's requests end in their own error path.
 */
public class AppConfig {
    public String getBaseUrl() {
        return null;
    }

    public String getAppId() {
        return null;
    }
}
