// Stand-in for the self-served ("awk") ad SDK's result handler (com.awk.ad, the maker's, not in the
// tree): it handled the advertised package after a click; no such ad is ever served here.
package com.awk.ad;

import com.skrr.ness.data.AdRequest;

import unnamed.AdUnit;

public class ResultHandler {
    public static void handle(String packageName, AdRequest request, AdUnit unit) {
    }
}
