/*
 * Fetches the shop data through a DataLoader request and passes each result to registered
 * listeners. The singleton builds the loader and one reusable request in its constructor, from the
 * application context and bootstrap config. refresh executes that request on a background thread.
 * onSuccess and onError move to the main thread, keep type-749 data as shopData, record a tracking
 * event and call every listener in turn.
 */
package com.almevio.module.store;

import android.annotation.SuppressLint;
import android.content.Context;

import com.app.OneApplication;
import com.quaberio.utils.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppBootstrap;
import unnamed.CachedHttpTask;
import unnamed.DataLoader;
import unnamed.DataRequest;
import unnamed.ElementData;
import unnamed.EventTracker;

public class ShopDataManager implements CachedHttpTask.Listener<ElementData> {

    @SuppressLint("StaticFieldLeak")
    private static ShopDataManager instance;


    private DataLoader dataLoader;
    private Context context;
    private DataRequest dataRequest;

    private ElementData shopData;
    /**
     * Copy-on-write, so callbacks can iterate on the main thread while listeners are added or
     * removed elsewhere without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CachedHttpTask.Listener<ElementData>> listeners = new CopyOnWriteArrayList<>();


    /**
     * Each timeout is 60000 ms, that is 60 seconds, for connect, write and read. The request is
     * built once with this manager as its callback and reused by every refresh.
     */
    private ShopDataManager() {
        context = OneApplication.getAppContext();
        this.dataLoader = DataLoader.create(context);
        this.dataLoader.setBaseUrl(AppBootstrap.getConfig().getBaseUrl());
        this.dataLoader.setAppId(AppBootstrap.getConfig().getAppId());
        // 749 is the type of the shop data
        this.dataRequest = dataLoader
                .newRequest()
                .setConnectTimeout(60000L)
                .setWriteTimeout(60000L)
                .setReadTimeout(60000L)
                .setType(749)
                .build(this);
    }

    public synchronized static ShopDataManager getInstance() {
        if (instance == null) {
            instance = new ShopDataManager();
        }

        return instance;
    }

    /**
     * Reapplies the current base URL and app id on a background thread and requests the data
     * again; the listeners hear the result.
     */
    public void refresh() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                applyLoaderConfig();
                dataRequest.execute();
            }
        });
    }

    /**
     * Reads the config again on every refresh, so changes made to the base URL or app id after
     * construction reach the loader.
     */
    private void applyLoaderConfig() {
        dataLoader.setBaseUrl(AppBootstrap.getConfig().getBaseUrl());
        dataLoader.setAppId(AppBootstrap.getConfig().getAppId());
    }

    /**
     * Null until the first successful result of type 749 arrives; it is written on the main
     * thread.
     */
    public ElementData getShopData() {
        return this.shopData;
    }

    /**
     * Null and duplicate listeners are ignored, so a listener registered twice is still called
     * once per result.
     */
    public synchronized void addListener(CachedHttpTask.Listener<ElementData> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(CachedHttpTask.Listener<ElementData> listener) {
        listeners.remove(listener);
    }


    @Override
    public void onSuccess(final ElementData data, final boolean fromCache) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only data of type 749 replaces the stored copy, but listeners below receive
                // every result regardless of type.
                if (data.getType() == 749) {
                    shopData = data;
                }

                // Cached results are not tracked; only results fetched from the network record the
                // success event.
                if (!fromCache) {
                    EventTracker.event("shop_data_success").send();
                }

                for (CachedHttpTask.Listener<ElementData> listener : listeners) {
                    listener.onSuccess(data, fromCache);
                }
            }
        });
    }

    @Override
    public void onError(final int code, final String msg) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null message is reported as "unknown"; the listeners still receive the
                // original, possibly null, message.
                EventTracker.event("shop_data_fail")
                        .param("eb_key1", msg == null ? "unknown" : msg)
                        .param("eb_key2", code)
                        .send();

                for (CachedHttpTask.Listener<ElementData> listener : listeners) {
                    listener.onError(code, msg);
                }
            }
        });
    }

}
