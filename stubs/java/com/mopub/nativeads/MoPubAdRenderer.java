// Stand-in for MoPub's MoPubAdRenderer (mopub-sdk, not served here): a type only.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
