// Stand-in for the ad mediation SDK's settings lookup (the maker's, not in the tree; it only sits in
// Facebook's package under a scrambled name): the settings came from the maker's ad server, which is
// not known, so there are none and AdmobAdLoader keeps plain AdMob ads.
package com.facebook.internal;

public class nTbBmpqX {
    public static com.bumptech.glide.request.nTbBmpqX TMporIqe() {
        return null;
    }
}
