package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Remote config by id and A/B reports. Both need the config server, whose address comes with
 * the hidden start-up settings; none is known, so no config is ever held and reports go to the
 * log.
 */
public class ReportManager {

    private static final String TAG = "ReportManager";
    private static final ReportManager instance = new ReportManager();

    private JSONObject settings;

    public static ReportManager getInstance() {
        return instance;
    }

    public void configure(JSONObject settings) {
        this.settings = settings;
    }

    /** Nothing to set up while there is no server to talk to. */
    public void init(Context context) {
    }

    /** The config with this id, once fetched; null while none is held. */
    public <T extends JsonModel> T getConfig(int configId, Class<T> type) {
        return null;
    }

    public void fetchConfig(int configId) {
        Log.w(TAG, "config " + configId + " not fetched: no config server address in " + settings);
    }

    public void send(int serverId) {
        Log.i(TAG, "ab test " + serverId);
    }

    /** Reports are written at once: nothing waits to be flushed. */
    public void flush() {
    }
}
