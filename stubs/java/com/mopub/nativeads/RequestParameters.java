// Stand-in for MoPub's RequestParameters (mopub-sdk, not served here): only the asset type the tree
// names; no asset is named in the tree.
package com.mopub.nativeads;

public class RequestParameters {
    public enum NativeAdAsset {
    }
}
