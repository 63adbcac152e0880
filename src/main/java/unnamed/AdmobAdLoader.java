/*
 * Loads banner, native, interstitial and rewarded ads for one AdUnit through the Google Mobile Ads
 * SDK and reports each outcome through BaseAdLoader's notify methods. Every load method posts its
 * work to handler, so SDK objects are built and loaded on that handler's thread. A single
 * adListener, built in the constructor, turns SDK callbacks into notifyLoaded, notifyFailed,
 * notifyOpened, notifyClicked and notifyClosed. On a successful load, the matching holder is
 * stored in adHolder. usePublisherAds is set only in the constructor and chooses between the
 * doubleclick publisher classes and the plain AdMob classes for every load after that.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.skrr.ness.StringDecryptor;
import com.skrr.ness.data.AdStyle;
import com.skrr.ness.request.base.BaseAdLoader;
import com.ully.android.AdDebugLog;
import com.ully.android.SdkState;

public class AdmobAdLoader extends BaseAdLoader {
    /**
     * The banner and interstitial fields are written by the load methods and read later by
     * adListener.onAdLoaded to wrap the ad. Each new load replaces the previous object.
     */
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private PublisherInterstitialAd publisherInterstitialAd;
    private PublisherAdView publisherBannerAdView;
    /**
     * Defaults to false. The publisher classes are used only when the constructor sets it.
     */
    private boolean usePublisherAds;
    private AdListener adListener;

    public AdmobAdLoader(final AdUnit unit) {
        super();
        this.adUnit = unit;
        // usePublisherAds becomes true only if this config is non-null and its dQJgkRKP flag is
        // set. A null config leaves plain AdMob loading in place.
        com.bumptech.glide.request.nTbBmpqX adConfig = com.facebook.internal.nTbBmpqX.TMporIqe();
        if (adConfig != null && adConfig.dQJgkRKP) {
            usePublisherAds = true;
        }
        AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + usePublisherAds);
        // One listener serves banner, interstitial and native loads, so each callback branches on
        // the unit's style.
        adListener = new AdListener() {

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // For interstitials, a click is counted when the user leaves the app, because
                // onAdOpened already means the ad was shown.
                if (adUnit.getStyle().isAdmobInterstitial()) {
                    AdmobAdLoader.super.notifyClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdmobAdLoader.super.notifyClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The SDK error code is appended to the failure message. Native load failures also
                // arrive here, because loadNativeAd registers this listener.
                AdmobAdLoader.super.notifyFailed(StringDecryptor.decrypt("") + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // A banner or native ad "opening" means the user tapped it, so it is reported as a
                // click. An interstitial opening is reported as opened.
                if (adUnit.getStyle().isAdmobNative() || adUnit.getStyle().isAdmobBanner()) {
                    AdmobAdLoader.super.notifyClicked();
                } else if (adUnit.getStyle().isAdmobInterstitial()) {
                    AdmobAdLoader.super.notifyOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only banner and interstitial styles build a holder here. Native ads get their
                // holder in the per-format callbacks in loadNativeAd, so this method does nothing
                // for them. The view or ad it wraps is the one the matching load method stored
                // under the same usePublisherAds value.
                if (unit.getStyle() == AdStyle.admob_banner) {
                    if (usePublisherAds) {
                        adHolder = new BannerAdHolder(publisherBannerAdView);
                    } else {
                        adHolder = new AdBannerResource(bannerAdView);
                    }
                    AdmobAdLoader.super.notifyLoaded();
                } else if (unit.getStyle() == AdStyle.admob_interstitial) {
                    if (usePublisherAds) {
                        adHolder = new PublisherInterstitialHolder(publisherInterstitialAd);
                    } else {
                        adHolder = new AdmobInterstitialHolder(interstitialAd);
                    }
                    AdmobAdLoader.super.notifyLoaded();
                }
            }
        };
    }

    @Override
    protected boolean isReadyToLoad() {
        // When offline, the current AdStateTracker entry is cleared and false is returned.
        if (!NetworkUtil.isOnline()) {
            AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            AdStateTracker.setCurrent(null);
            return false;
        }
        // A false SdkState.ready blocks loading the same way. The placement is logged only when
        // debug logging is on.
        if (!SdkState.ready) {
            if (AdDebugLog.isEnabled()) {
                AdDebugLog.print(
                        StringDecryptor.decrypt(""),
                        StringDecryptor.decrypt("") + adContext.getPlacement(),
                        StringDecryptor.decrypt("")
                );
            }
            AdStateTracker.setCurrent(null);
            return false;
        }
        return true;
    }

    @Override
    protected void loadBannerAd() {
        // The view is created inside the posted runnable, not in the caller, so construction and
        // loadAd run on handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (usePublisherAds) {
                    AdSizeConfig adSizeConfig = adContext.getSizeConfig();
                    // Falls back to AdSize.BANNER when there is no size config or its size is
                    // null. The plain branch below uses the same rule.
                    AdSize adSize = adSizeConfig != null && adSizeConfig.size != null ? adSizeConfig.size : AdSize.BANNER;
                    publisherBannerAdView = new PublisherAdView(adContext.getContext());
                    publisherBannerAdView.setAdSizes(adSize);
                    publisherBannerAdView.setAdUnitId(adUnit.getUnitId());
                    publisherBannerAdView.setAdListener(adListener);
                    PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                    publisherBannerAdView.loadAd(request);
                } else {
                    AdSizeConfig adSizeConfig = adContext.getSizeConfig();
                    AdSize adSize = adSizeConfig != null && adSizeConfig.size != null ? adSizeConfig.size : AdSize.BANNER;
                    AdView bannerAdView = new AdView(adContext.getContext());
                    bannerAdView.setAdSize(adSize);
                    bannerAdView.setAdUnitId(adUnit.getUnitId());
                    // The field is assigned before loadAd, so onAdLoaded can find the view when it
                    // wraps it in an AdBannerResource.
                    AdmobAdLoader.this.bannerAdView = bannerAdView;
                    bannerAdView.setAdListener(adListener);
                    AdRequest request = new AdRequest.Builder().build();
                    bannerAdView.loadAd(request);
                }
            }
        });
    }

    @Override
    protected void loadNativeAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both app-install and content formats are registered. Whichever one the SDK
                // returns builds its own holder and calls notifyLoaded. Failures and clicks go
                // through adListener.
                AdLoader adLoader = new AdLoader.Builder(adContext.getContext(), adUnit.getUnitId())
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                adHolder = new AppInstallAdHolder(appInstallAd);
                                AdmobAdLoader.super.notifyLoaded();
                            }
                        })
                        .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd contentAd) {
                                adHolder = new ContentAdHolder(contentAd);
                                AdmobAdLoader.super.notifyLoaded();
                            }
                        })
                        .withAdListener(adListener)
                        .build();
                // The same AdLoader is used in both branches; only the request type follows
                // usePublisherAds.
                if (usePublisherAds) {
                    adLoader.loadAd(new PublisherAdRequest.Builder().build());
                } else {
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    @Override
    protected void loadInterstitialAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (usePublisherAds) {
                    publisherInterstitialAd = new PublisherInterstitialAd(adContext.getContext());
                    publisherInterstitialAd.setAdUnitId(adUnit.getUnitId());
                    publisherInterstitialAd.setAdListener(adListener);
                    PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                    publisherInterstitialAd.loadAd(request);
                } else {
                    InterstitialAd interstitialAd = new InterstitialAd(adContext.getContext());
                    interstitialAd.setAdUnitId(adUnit.getUnitId());
                    // Stored before loadAd so onAdLoaded can wrap it in an
                    // AdmobInterstitialHolder.
                    AdmobAdLoader.this.interstitialAd = interstitialAd;
                    interstitialAd.setAdListener(adListener);
                    AdRequest request = new AdRequest.Builder().build();
                    // A Throwable thrown by loadAd is reported through notifyFailed with its
                    // message instead of escaping the posted runnable.
                    try {
                        interstitialAd.loadAd(request);
                    } catch (Throwable throwable) {
                        AdmobAdLoader.super.notifyFailed(StringDecryptor.decrypt("") + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void loadRewardedAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rewarded loading needs an Activity context. Any other context type fails at once
                // with notifyFailed, before the SDK is touched.
                Activity activity = adContext.getContext() instanceof Activity
                        ? (Activity) adContext.getContext() : null;
                if (activity == null) {
                    if (AdDebugLog.isEnabled()) {
                        AdDebugLog.print(
                                StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt("") + adContext.getPlacement(),
                                StringDecryptor.decrypt("")
                        );
                    }
                    AdmobAdLoader.super.notifyFailed(StringDecryptor.decrypt(""));
                    return;
                }
                final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(adContext.getContext());
                // The listener is set on the SDK's rewarded instance on every load. The holder
                // wraps that same instance once onRewardedVideoAdLoaded fires.
                rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        adHolder = new RewardedAdHolder(rewardedAd);
                        AdmobAdLoader.super.notifyLoaded();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        AdmobAdLoader.super.notifyOpened();
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        AdmobAdLoader.super.notifyClosed();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // Reports the reward with false. The RewardItem's type and amount are not
                        // passed on.
                        AdmobAdLoader.super.notifyRewarded(false);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        AdmobAdLoader.super.notifyClicked();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        AdmobAdLoader.super.notifyFailed(StringDecryptor.decrypt("") + errorCode);
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });
                // Always a plain AdRequest, whatever usePublisherAds says.
                AdRequest request = new AdRequest.Builder().build();
                rewardedAd.loadAd(adUnit.getUnitId(), request);
            }
        });
    }
}
