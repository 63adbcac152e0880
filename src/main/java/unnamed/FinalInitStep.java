package unnamed;

import android.content.Context;

/** The last start-up step; what the maker ran here is not in the tree. */
public class FinalInitStep {
    public static void run(Context context) {
    }
}
