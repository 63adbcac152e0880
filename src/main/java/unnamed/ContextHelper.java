/*
 * Returns the given context unchanged; the string argument is never read.
 */
package unnamed;

import android.content.Context;

public class ContextHelper {

    public static Context resolveContext(Context current, String css) {
        return current;
    }
}
