package unnamed;

import com.ryan.drawable.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one data tree (by type) from the loader's server and parses it into ElementData. A
 * built request starts at once; execute() fetches again.
 */
public class DataRequest extends CachedHttpTask<ElementData> {
    private final DataLoader loader;
    private final int type;

    private DataRequest(Builder builder, Listener<ElementData> listener) {
        loader = builder.loader;
        type = builder.type;
        connectTimeout = builder.connectTimeout;
        writeTimeout = builder.writeTimeout;
        readTimeout = builder.readTimeout;
        setListener(listener);
    }

    @Override
    public void run() {
        // The loader's base URL may have been set again since the request was built.
        url = loader.baseUrl;
        super.run();
    }

    @Override
    public boolean isParamsValid() {
        return type > 0;
    }

    @Override
    public String getCacheName() {
        return "element_data";
    }

    @Override
    public String getCacheKey() {
        return String.valueOf(type);
    }

    @Override
    public String getTag() {
        return "DataRequest";
    }

    @Override
    public void appendParams(JSONObject root) throws JSONException {
        root.put(StringDecoder.decode(""), type);
        root.put(StringDecoder.decode(""), loader.appId);
    }

    @Override
    public ElementData parseResponse(JSONObject root) {
        return JsonBundleParser.parseElement(root);
    }

    public static class Builder {
        private final DataLoader loader;
        private long connectTimeout;
        private long writeTimeout;
        private long readTimeout;
        private int type;

        Builder(DataLoader loader) {
            this.loader = loader;
        }

        public Builder setConnectTimeout(long ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder setWriteTimeout(long ms) {
            writeTimeout = ms;
            return this;
        }

        public Builder setReadTimeout(long ms) {
            readTimeout = ms;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Makes the request and starts it; the listener hears the result.
         */
        public DataRequest build(Listener<ElementData> listener) {
            DataRequest request = new DataRequest(this, listener);
            request.execute();
            return request;
        }
    }
}
