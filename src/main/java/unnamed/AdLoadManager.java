/*
 * Runs a waterfall for one ad request. loadAd takes the unit configuration from the cache or
 * fetches it. tryLoadNext then tries units one by one, skipping unsupported or blocked styles and
 * styles with no loader, until one loads or all have been tried. As the fetch's DataCallback,
 * onResult saves and walks a fresh entry, while onFailure falls back to a second cache read.
 * currentRequest and currentUnit are shared by all callbacks, so a new loadAd replaces the request
 * that pending callbacks use.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.skrr.ness.core.DefaultAdReporter;
import com.skrr.ness.data.AdRequest;
import com.skrr.ness.data.config.ConfigCache;
import com.skrr.ness.request.base.BaseAdLoader;

/**
 * 功能描述:控制器
 */

public class AdLoadManager implements DataCallback<AdRequest> {
    private AdCache adCache;
    private AdRequest currentRequest;
    private AdEventReporter reporter;
    private AdUnit currentUnit;

    public AdLoadManager(Context context) {
        ConfigCache.init(context);
        adCache = new UnitsDataCache();
        reporter = new DefaultAdReporter();
    }

    /**
     * 入口
     */
    public void loadAd(AdRequest request) {
        currentRequest = request;
        // A non-null entry skips the fetch; onFailure reads the cache again with false as the
        // second argument.
        final AdCacheEntry dataCache = adCache.readUnitsFromCache(request, true);
        if (dataCache != null) {
            // An empty config ends the request with NO_CONFIG and onAdEmpty without fetching
            // anything.
            if (dataCache.isConfigEmpty()) {
                reporter.reportError(currentRequest, AdLoadError.NO_CONFIG, null);
                currentRequest.getListener().onAdEmpty();
                com.ully.android.AdDebugLog.logInfo("LoadManager", "上次拿到控制信息为空，可能后台已经下架，一段时间内不再请求..");
            } else {
                com.ully.android.AdDebugLog.logInfo("LoadManager", "使用缓存..");
                tryLoadNext(dataCache);
            }
        } else {
            com.ully.android.AdDebugLog.logInfo("LoadManager", "请求新数据..");

            adCache.loadUnits(request.getContext(), request, this);
        }
    }

    /**
     * 加载下一个广告单元ID
     */

    private void tryLoadNext(final AdCacheEntry cacheEntry) {
        // Stops the recursion that each skipped or failed unit triggers, ending the request with
        // onAdEmpty and NO_FILL.
        if (cacheEntry.isAllTried()) {
            //全部都尝试过了，没有一个成功的
            currentRequest.getListener().onAdEmpty();
            reporter.reportError(currentRequest, AdLoadError.NO_FILL, null);
            com.ully.android.AdDebugLog.logWarn("LoadManager", "全部广告id轮询完了，无广告回调");
            return;
        }
        //取出一个broadUnit
        final AdUnit unit = adCache.getConfig(cacheEntry);
        if (unit == null) {
            currentRequest.getListener().onAdEmpty();
            return;
        }
        if (currentRequest == null) {
            currentRequest.getListener().onAdEmpty();
            return;
        }

        currentUnit = unit;
        final BaseAdLoader loader;
        // The unit is skipped when its style is missing from the supported list or present in the
        // blocked one.
        if (!adCache.containsStyle(currentRequest.getSupportedStyles(), unit.getStyle()) ||
                adCache.containsStyle(currentRequest.getBlockedStyles(), unit.getStyle())) {
            // 客户端不支持当前样式,跳过
            com.ully.android.AdDebugLog.logInfo("LoadManager", "客户端不支持的广告样式:" + unit.getAdId());
            tryLoadNext(cacheEntry);
            return;
        }

        // 尝试加载

        com.ully.android.AdDebugLog.logInfo("LoadManager", "开始加载支持的下一个广告id:" + unit.getAdId() + "  unitID:" + unit.getUnitId());

        // Styles without a branch, and the branch that assigns null, reach the null check below
        // and are skipped.
        if (unit.getStyle().isFbAd()) {
            loader = new FbAdLoader(unit);
        } else if (unit.getStyle().isAdmobAd()) {
            loader = new AdmobAdLoader(unit);
        } else if (unit.getStyle().isMopubAd()) {
            loader = new MopubAdLoader(unit);
        } else if (unit.getStyle().isMtg()) {
            loader = new MtgAdLoader(unit);
        } else if (unit.getStyle().isApplovin()) {
            loader = new ApplovinAdLoader(unit);
        } else if (unit.getStyle().isVungle()) {
            loader = new VungleAdLoader(unit);
        } else if (unit.getStyle().isUnityAd()) {

            loader = new UnityAdLoader(unit);

        } else if (unit.getStyle().isUPLTVRewardsVedio()) {
            loader = null;
        } else if (unit.getStyle().isAwkAd()) {
            loader = new ResourceDownloadTask(unit);
        } else {
            loader = null;
        }
        if (loader == null) {
            tryLoadNext(cacheEntry);
            return;
        }
        // Success only reports and stops the walk. A failure tries the next unit first and reports
        // the error only when it is non-null.
        loader.load(currentRequest, new AdLoaderListener() {
            @Override
            public void onLoaded() {
                reporter.reportSuccess(currentRequest, unit);
            }

            @Override
            public void onFailed(AdLoadError error) {
                tryLoadNext(cacheEntry);
                if (error != null) {
                    reporter.reportError(currentRequest, error, unit);
                }
            }
        });
        return;
    }


    @Override
    public void onResult(AdRequest request, @NonNull AdCacheEntry cacheEntry) {
        // The fetched entry is cached before the walk starts on it.
        adCache.saveUnitsToCache(request, cacheEntry);
        tryLoadNext(cacheEntry);
    }

    @Override
    public void onFailure(String message, AdLoadError error) {
        com.ully.android.AdDebugLog.logInfo("LoadManager", "控制信息获取失败-->" + message);
        // currentUnit is still null here unless an earlier walk on this manager set it. With no
        // cached entry either, the request ends empty.
        reporter.reportError(currentRequest, error, currentUnit);
        com.ully.android.AdDebugLog.logWarn("LoadManager", "网络数据为空，尝试使用本地缓存....");
        AdCacheEntry cacheEntry = adCache.readUnitsFromCache(currentRequest, false);
        if (cacheEntry != null) tryLoadNext(cacheEntry);
        else currentRequest.getListener().onAdEmpty();
    }
}
