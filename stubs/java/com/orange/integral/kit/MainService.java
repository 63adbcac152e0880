// Stand-in for the integral SDK's MainService (com.orange.integral.kit, the maker's, not in the tree; its
// purpose is hidden): a plain service declared in the manifest, doing nothing.
package com.orange.integral.kit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
