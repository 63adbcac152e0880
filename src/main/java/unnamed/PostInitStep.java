package unnamed;

import android.content.Context;

/** The start-up step after the core modules; what the maker ran here is not in the tree. */
public class PostInitStep {
    public static void run(Context context) {
    }
}
