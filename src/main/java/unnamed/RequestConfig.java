package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * What every request shares: the common parameters and the in-memory copy of each task class's
 * cached replies.
 */
public class RequestConfig {
    private final Bundle commonParams = new Bundle();
    private final Map<String, String> cache = new HashMap<>();

    public Bundle getCommonParams() {
        return commonParams;
    }

    public synchronized String getCache(Class<?> taskClass, String key) {
        return cache.get(taskClass.getName() + "/" + key);
    }

    public synchronized void putCache(Class<?> taskClass, String key, String value) {
        cache.put(taskClass.getName() + "/" + key, value);
    }
}
