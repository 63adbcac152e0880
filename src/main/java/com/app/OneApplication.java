/*
 * Keeps the single Application object in a static field for code that has no Context at hand; all
 * three getters return that same object. onCreate then starts the app's services in a fixed order:
 * the bootstrap calls, the database, and then the filter, sticker and template loaders.
 */
package com.app;

import android.app.Application;
import android.content.Context;

import com.almevio.db.DbHelper;

import unnamed.AppBootstrap;
import unnamed.FilterRepository;
import unnamed.StickerPackManager;
import unnamed.TemplatePackManager;

public class OneApplication extends Application {

    private static OneApplication instance;

    public static OneApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate: static initialisers of views and settings read it.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.initialize(this, this);
        AppBootstrap.initializeIntegral(this);
        // The database is initialised before the three loaders below are started.
        DbHelper.init(this);
        FilterRepository.initAsync();
        StickerPackManager.initInBackground();
        TemplatePackManager.initInBackground();
    }
}
