// Stand-in for LiveEventBus (com.jeremyliao:live-event-bus, not served here): a message bus by
// key, one LiveData per key; posted values reach the observers of that key on the main thread
// while their owner is started.
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

public final class LiveEventBus {
    private static final LiveEventBus INSTANCE = new LiveEventBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            bus.put(key, liveData);
        }
        return liveData;
    }
}
