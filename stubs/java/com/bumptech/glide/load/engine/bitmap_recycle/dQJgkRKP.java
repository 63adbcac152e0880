// Stand-in for a hidden start-up hook of the maker's (its code is not in the tree; the class only
// sits in Glide's package under a scrambled name): AppBootstrap calls it inside a catch-all; it does
// nothing.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

public class dQJgkRKP {
    public static void nTbBmpqX(Context context, Application application) {
    }

    public static void nTbBmpqX(JSONObject config) {
    }
}
