// Stand-in for the integral SDK's KitReceiver (com.orange.integral.kit, the maker's, not in the tree; its
// purpose is hidden): a plain receiver declared in the manifest, doing nothing.
package com.orange.integral.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
