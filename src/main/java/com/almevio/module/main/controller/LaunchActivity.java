/*
 * Splash screen that plays a bundled video, or shows a static logo below Lollipop or when playback
 * fails. After three seconds it either shows the ad for placement 1001 or opens HomeActivity. When
 * the ad is shown, adListener waits for it to close, detaches itself and then opens home. onStart
 * schedules the delayed step and onStop cancels it, so leaving early postpones it until onStart
 * runs again.
 */
package com.almevio.module.main.controller;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.almevio.camera.R;
import com.quaberio.base.OneActivity;
import com.quaberio.video.FixedTextureVideoView;
import com.quaberio.video.MediaController;

import org.greenrobot.eventbus.nTbBmpqX;

import unnamed.AdData;
import unnamed.AdPlacementListener;
import unnamed.AdListenerAdapter;
import unnamed.AppBootstrap;

public class LaunchActivity extends OneActivity implements MediaPlayer.OnErrorListener {
    private FixedTextureVideoView videoView;
    private Handler handler = new Handler();
    private MediaController mediaController;
    /**
     * Removes itself from placement 1001 before opening home, so a later close for that placement
     * cannot start HomeActivity a second time.
     */
    private AdPlacementListener adListener = new AdListenerAdapter() {
        @Override
        public void onAdClose(nTbBmpqX event, AdData ad) {
            super.onAdClose(event, ad);
            AppBootstrap.getInstance().removeAdListener(1001, this);
            openHome();
        }
    };

    private View logo;

    private View logoTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (blocked) {
            return;
        }
        setContentView(R.layout.activity_splash);
        videoView = findViewById(R.id.video_view);
        logo = findViewById(R.id.logo);
        logoTitle = findViewById(R.id.logo_title);
        mediaController = new MediaController(videoView);
        // Loading starts at creation, three seconds before the showAd check that onStart
        // schedules.
        AppBootstrap.getInstance().loadAd(1001);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (blocked) {
            return;
        }
        // Drops any earlier pending step so a stop-and-start cycle leaves exactly one scheduled.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {

            // show the splash ad if possible, otherwise go straight to the home screen
            @Override
            public void run() {
                // Home opens at once when getIntegral() reports disabled or showAd returns false;
                // otherwise it waits for adListener's onAdClose.
                if (AppBootstrap.getIntegral().isEnabled()) {
                    if (AppBootstrap.getInstance().showAd(1001, LaunchActivity.this)) {
                        AppBootstrap.getInstance().addAdListener(1001, adListener);
                    } else {
                        openHome();
                    }
                } else {
                    openHome();
                }
            }
        }, 3000);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            logo.setVisibility(View.VISIBLE);
            logoTitle.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnErrorListener(this);
            logo.setVisibility(View.GONE);
            logoTitle.setVisibility(View.GONE);

            videoView.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(false);
                        }
                    }
            );

            // Builds an android.resource URI from the package name and the raw splash resource id.
            mediaController.play("android.resource://" + getPackageName() + '/' + R.raw.splash);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            logo.setVisibility(View.VISIBLE);
            logoTitle.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * finish takes the splash off the back stack, so Back from home does not return here.
     */
    public void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (blocked) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (mediaController != null) {
            mediaController.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (blocked) {
            return true;
        }
        // Back is consumed so the key cannot close the splash before the delayed step decides
        // where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (blocked) {
            return;
        }
        super.onBackPressed();
    }
}
