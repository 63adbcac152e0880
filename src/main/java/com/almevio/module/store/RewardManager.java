/*
 * Shows rewarded ads through AppBootstrap and records, in one preference string, the packages a
 * watched ad unlocked. showRewardedAdFor stores the package and registers this object as callback;
 * onStateChanged then marks that package on a positive result and notifies every RewardListener.
 */
package com.almevio.module.store;

import android.app.Activity;

import com.app.OneApplication;
import com.quaberio.utils.PrefUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppBootstrap;
import unnamed.StateListener;

/**广告管理*/
public class RewardManager implements StateListener {

    private static RewardManager instance;
    private CopyOnWriteArrayList<RewardListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Overwritten by each showRewardedAdFor call and never cleared after the callback.
     */
    private String pkgName;

    public static synchronized RewardManager getInstance(){
        if(instance==null){
            instance = new RewardManager();
        }
        return instance;
    }

    public boolean isRewarded(String pkgName) {
        if (pkgName == null) return false;
        String pkgList = PrefUtil.getStringOrDefault(OneApplication.getInstance(), "REWARDED_PKG", "");
        // Plain substring test on the concatenated names: if "abcd" was stored, isRewarded("bc")
        // is also true.
        return pkgList.contains(pkgName);
    }

    private void markRewarded(String pkgName) {
        if (pkgName == null) return;
        if (!isRewarded(pkgName)) {
            String pkgList = PrefUtil.getStringOrDefault(OneApplication.getInstance(), "REWARDED_PKG", "");
            // Names are appended with no separator.
            pkgList += pkgName;
            PrefUtil.putString(OneApplication.getInstance(), "REWARDED_PKG", pkgList);
        }
    }

    public void showRewardedAd(Activity activity){
        // No callback is passed, so this call does not register this object for onStateChanged.
        AppBootstrap.getInstance().showAd(1010, activity);
    }

    public void showRewardedAdFor(Activity activity, String pkgName){
        this.pkgName = pkgName;
        AppBootstrap.getInstance().showAdWithCallback(1010, activity, this);
    }

    /**
     * The package from the latest showRewardedAdFor call is marked when the ad was watched. After
     * showRewardedAd alone it may be null, and then only listeners are told.
     */
    @Override
    public void onStateChanged(boolean result) {
        if (result) {
            markRewarded(pkgName);
        }
        for(RewardListener listener : listeners){
            listener.onRewarded(pkgName, result);
        }
    }

    public interface RewardListener{

        void onRewarded(String pkgName, boolean result);
    }

    public void addListener(RewardListener listener){
        // No null or duplicate check: a listener added twice is notified twice.
        listeners.add(listener);
    }

    public void removeListener(RewardListener listener){
        listeners.remove(listener);
    }

    @Override
    public void onReset() {
    }
}
