// Stand-in for Google Mobile Ads' RewardItem (play-services-ads, not served here): a type only.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
