// Stand-in for the maker's hidden start-up module (its code is not in the tree): AppBootstrap calls
// it inside a catch-all; it does nothing.
package startup;

import android.app.Application;
import android.content.Context;

public class StartupModule {
    public static void start(Context context, Application application) {
    }
}
