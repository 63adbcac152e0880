/*
 * Reports whether a network is available by passing the application context to a helper library's
 * check.
 */
package unnamed;

import com.app.OneApplication;
import com.ully.android.NetworkUtils;

public class NetworkUtil {
    public static boolean isOnline() {
        return NetworkUtils.isNetworkAvailable(OneApplication.getContext());
    }
}
