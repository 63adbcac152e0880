/*
 * Runs one JSON POST request, encrypted by Crypto, with a time-limited response cache in front of
 * it. execute() submits the task to TaskExecutor. Its run() validates parameters through the
 * subclass, tries the memory and file cache, and only on a miss builds the request in
 * sendRequest(). OkHttp then calls onResponse or onFailure, which decrypt and check the reply,
 * cache it, and pass parsed results or numbered errors to the listener. Subclasses supply
 * validation, cache name and key, log tag, extra root fields and parsing.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ryan.drawable.StringDecoder;
import com.ully.android.AppUtils;
import com.ully.android.ClientInfo;
import com.ully.android.DeviceUtils;
import com.ully.android.FileStore;
import com.ully.android.RequestHelper;
import com.ully.android.AdDebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachedHttpTask<T> implements Runnable, Callback {
    String url;
    String backupUrl;
    Bundle params;
    /**
     * When false, writeCache returns at once, so replies are not stored, though existing cached
     * data can still be read.
     */
    boolean cacheWriteEnabled = true;
    /**
     * Controls the retry in dispatchError, OkHttp's own retryOnConnectionFailure, and whether
     * getUrl may switch to backupUrl.
     */
    boolean retryOnFailure = true;
    /**
     * Defaults to 0, so no retry happens unless it is raised.
     */
    int maxRetries;
    /**
     * Eight hours in milliseconds (28,800,000); zero or less skips the cache read in run().
     */
    long cacheMaxAge = 1000L * 60 * 60 * 8;
    /**
     * Number of retries already made; it is only incremented, never reset, so a reused task keeps
     * its count.
     */
    private int retryCount;
    /**
     * Timeouts in milliseconds; 0 or less keeps the 30-second default set in sendRequest.
     */
    long connectTimeout;
    long writeTimeout;
    long readTimeout;

    Interceptor interceptor;
    CachedHttpTask.Listener<T> listener;
    RequestConfig config;

    public CachedHttpTask() {
        init();
    }

    /**
     * Clones the common parameters so the per-request puts in sendRequest do not change the shared
     * Bundle (Bundle.clone is a shallow copy).
     */
    private void init() {
        config = NetworkManager.getInstance().getConfig();
        this.params = (Bundle) config.getCommonParams().clone();
    }

    public CachedHttpTask setListener(CachedHttpTask.Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 执行网络请求的入口方法
     */
    public void execute() {
        TaskExecutor.getInstance().execute(this);
    }

    /**
     * Example with maxRetries 2: the first failure sets retryCount to 1 and re-executes the whole
     * task, the second sets it to 2, and the third reaches the listener. A re-run goes through
     * run() again, so a cache hit can still answer it.
     */
    void dispatchError(int errCode, String message) {
        // 失败时允许重试
        if (this.retryOnFailure && this.retryCount < this.maxRetries) {
            this.retryCount++;
            execute();
            return;
        }
        if (this.listener != null) {
            this.listener.onError(errCode, message);
        }
    }

    void dispatchResult(T result, boolean isCache) {
        if (this.listener != null) {
            this.listener.onSuccess(result, isCache);
        }
    }

    /**
     * The first attempt uses url; retries use backupUrl when it is set, otherwise url again.
     */
    private String getUrl() {
        if (!(this.retryOnFailure && this.retryCount > 0)) {
            return this.url;
        }

        return TextUtils.isEmpty(this.backupUrl) ? this.url : this.backupUrl;
    }

    @Override
    public void run() {
        // Invalid parameters end with code 4, which still passes through the retry check in
        // dispatchError.
        if (!isParamsValid()) {
            new IllegalArgumentException(StringDecoder.decode("")).printStackTrace();
            dispatchError(4, StringDecoder.decode(""));
            return;
        }

        // A cache hit is reported as success with fromCache true, and no network call is made.
        if (this.cacheMaxAge > 0) {
            T t = loadCache(this.cacheMaxAge);
            if (t != null) {
                dispatchResult(t, true);
                return;
            }
        }

        sendRequest();
    }

    private void sendRequest() {
        Context ctx = NetworkManager.getInstance().context;
        int versionCode = AppUtils.getVersionCode(ctx, System.currentTimeMillis());

        // A failure here is only logged; the request goes on with whatever params were already
        // set.
        try {
            this.params.putInt(StringDecoder.decode(""), versionCode);
            // 设置支持的语种信息
            Locale locale = ctx.getResources().getConfiguration().locale;
            this.params.putString(StringDecoder.decode(""), locale.getLanguage());
            this.params.putString(StringDecoder.decode(""), DeviceUtils.getDeviceId(ctx));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject root = new JSONObject();
        JSONObject p = new JSONObject();
        // Each Bundle value is copied into the params object; a value that JSONObject rejects is
        // skipped.
        for (String key : this.params.keySet()) {
            try {
                p.put(key, this.params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Client info goes inside the params object, which is then nested under the root next
            // to the fields from appendParams.
            p.put(StringDecoder.decode(""), ClientInfo.build(ctx));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            appendParams(root);
            root.put(StringDecoder.decode(""), p);
            log(StringDecoder.decode(""), root);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBody = root.toString();
        log(StringDecoder.decode("") + postBody);
        try {
            postBody = Crypto.encrypt(postBody, StringDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Headers are derived from the final body string, so this has to follow encryption.
        Headers headers = RequestHelper.buildHeaders(postBody, true);
        RequestBody body = RequestHelper.buildBody(postBody);
        Request.Builder builder = new Request.Builder();

        String url = getUrl();
        // An empty URL goes straight to the listener with code 1 and does not pass through
        // dispatchError's retry.
        if (TextUtils.isEmpty(url)) {
            if (this.listener != null) {
                this.listener.onError(1, StringDecoder.decode(""));
            }
            return;
        }

        builder.url(url)
                .addHeader(StringDecoder.decode(""), StringDecoder.decode(""))
                .headers(headers);

        Request request = builder.post(body).build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(this.retryOnFailure);
        if (this.interceptor != null) {
            clientBuilder.addInterceptor(this.interceptor);
        }

        // Example: a readTimeout of 5000 replaces the 30-second read default with 5 seconds.
        if (connectTimeout > 0) {
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (writeTimeout > 0) {
            clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }

        // The call is asynchronous; its outcome arrives on this object's onFailure or onResponse.
        FirebasePerfOkHttpClient.enqueue(clientBuilder.build().newCall(request), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // Network failures use code 1 and go through the retry check.
        dispatchError(1, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        result = result.replace(StringDecoder.decode(""), "");

        try {
            // If decryption throws, result keeps the undecrypted text and is parsed as it is.
            result = Crypto.decrypt(result, StringDecoder.decode(""));
            log(StringDecoder.decode(""), result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        log(StringDecoder.decode(""), TextUtils.isEmpty(result) ? StringDecoder.decode("") : result);
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);

                String retCode = json.optString(StringDecoder.decode(""));

                // Only a result code that matches, ignoring case, counts as success; any other
                // code gives error 3.
                if (StringDecoder.decode("").equalsIgnoreCase(retCode)) {
                    // 写入缓存
                    writeCache(json);

                    T r = parseResponse(json);
                    if (r != null) {
                        log(StringDecoder.decode(""));
                        dispatchResult(r, false);
                    } else {
                        log(StringDecoder.decode(""));
                        dispatchError(2, StringDecoder.decode(""));
                    }
                } else {
                    log(StringDecoder.decode(""));
                    dispatchError(3, StringDecoder.decode(""));
                }
            } else {
                // Empty replies and JSON parse failures both give code 2.
                log(StringDecoder.decode(""));
                dispatchError(2, StringDecoder.decode(""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log(StringDecoder.decode(""), e.getMessage());
            dispatchError(2, e.getMessage());
        }
    }

    /**
     * An empty storage directory or an empty subclass cache name returns an empty path, which
     * turns off file caching.
     */
    String getCachePath() {
        String path = StoragePaths.ObbPaths.getObbSubdirPath(NetworkManager.getInstance().context);
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        String cacheName = getCacheName();
        if (TextUtils.isEmpty(cacheName)) {
            return "";
        }
        return path + cacheName + File.separator;
    }

    /**
     * Reads the memory cache first; on a miss it reads the file and puts the result into memory,
     * even when that result is empty. Example: with a maxAge of 28,800,000 ms, a stored time
     * 10,800,000 ms old passes. optLong gives 0 for a missing field, which makes the age the whole
     * current time, so such an entry is rejected.
     */
    private T loadCache(long maxAge) {
        String key = getCacheKey();
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String cache = getCache(key);
        if (TextUtils.isEmpty(cache)) {
            String path = getCachePath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            cache = FileStore.readString(path, key, true);
            putCache(key, cache);
        }
        if (TextUtils.isEmpty(cache)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(cache);
            long cacheTime = json.optLong(StringDecoder.decode(""));
            long now = System.currentTimeMillis();
            // Math.abs also accepts a stored time that lies up to maxAge in the future.
            if (Math.abs(now - cacheTime) < maxAge) {
                return parseResponse(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Memory entries are kept per concrete subclass, so two task types may use the same key
     * without clashing.
     */
    protected String getCache(String key) {
        return config.getCache(this.getClass(), key);
    }

    protected void putCache(String key, String value) {
        config.putCache(this.getClass(), key, value);
    }

    /**
     * Stamps the JSON with the current time, then stores it in memory and on disk; nothing is
     * stored when the path or key is empty.
     */
    private void writeCache(JSONObject result) {
        if (!this.cacheWriteEnabled) {
            return;
        }

        try {
            result.put(StringDecoder.decode(""), System.currentTimeMillis());

            String key = getCacheKey();
            String value = result.toString();
            String path = getCachePath();
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(key)) {
                return;
            }
            putCache(key, value);
            FileStore.writeString(path, key, value, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getTag() is placed ahead of the caller's arguments in the format array; nothing is formatted
     * unless AdDebugLog is enabled.
     */
    void log(String msg, Object... args) {
        if (AdDebugLog.isEnabled() && args != null) {
            Object[] formatArgs = new Object[args.length + 1];
            formatArgs[0] = getTag();
            System.arraycopy(args, 0, formatArgs, 1, args.length);
            AdDebugLog.log(StringDecoder.decode(""), String.format(StringDecoder.decode("") + msg, formatArgs));
        }
    }

    /**
     * Returning false stops run() with error code 4 before any cache or network access.
     */
    public abstract boolean isParamsValid();

    public abstract String getCacheName();

    /**
     * An empty key disables both reading and writing the cache.
     */
    public abstract String getCacheKey();

    public abstract String getTag();

    public abstract void appendParams(JSONObject root) throws JSONException;

    /**
     * Used for live and cached JSON alike; a null return for a live reply becomes error 2.
     */
    public abstract T parseResponse(JSONObject root);

    /**
     * Error codes passed to onError: 1 for a network failure or empty URL, 2 for an empty or
     * unparsable reply, 3 for an unexpected result code, 4 for invalid parameters.
     */
    public interface Listener<T> {
        public void onSuccess(T result, boolean fromCache);

        public void onError(int code, String errMsg);
    }
}
