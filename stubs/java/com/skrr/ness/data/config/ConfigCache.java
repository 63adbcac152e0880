// Stand-in for the ad mediation SDK's config cache (com.skrr.ness, the maker's SDK, not in the tree):
// holds nothing.
package com.skrr.ness.data.config;

import android.content.Context;

public class ConfigCache {
    public static void init(Context context) {
    }
}
