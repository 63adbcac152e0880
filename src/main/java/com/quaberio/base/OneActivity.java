package com.quaberio.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import unnamed.ActivityStack;
import unnamed.PageTimer;

public class OneActivity extends AppCompatActivity {

    /** When set, subclasses skip their lifecycle work. Nothing sets it: it stays false. */
    protected boolean blocked;

    protected boolean destroyed;

    /** Times the page while it is in front, under getPageName(). */
    protected PageTimer pageTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        pageTracker = new PageTimer(getPageName());
        ActivityStack.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageTracker.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageTracker.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
        destroyed = true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** The page's name for analytics; null for a page that is not tracked. */
    public String getPageName() {
        return null;
    }

    /** Where leaving the page goes, for analytics. */
    public String getExitAction() {
        return null;
    }
}
