/*
 * Callback that reports a load result for a tid, together with a context.
 */
package unnamed;

import android.content.Context;

public interface LoadListener {
    void onLoad(Context context, String tid, LoadResult result);
}
