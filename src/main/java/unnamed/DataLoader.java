package unnamed;

import android.content.Context;

/**
 * Builds the requests for the app's server data; they go to the loader's current base URL with
 * its app id.
 */
public class DataLoader {
    private final Context context;
    String baseUrl;
    String appId;

    private DataLoader(Context context) {
        this.context = context;
    }

    public static DataLoader create(Context context) {
        return new DataLoader(context);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public DataRequest.Builder newRequest() {
        return new DataRequest.Builder(this);
    }
}
