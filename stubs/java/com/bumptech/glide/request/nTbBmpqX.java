// Stand-in for the ad mediation SDK's AdMob settings (the maker's, not in the tree; it only sits in
// Glide's package under a scrambled name): dQJgkRKP tells AdmobAdLoader to use publisher (DFP) ads.
package com.bumptech.glide.request;

public class nTbBmpqX {
    public boolean dQJgkRKP;
}
