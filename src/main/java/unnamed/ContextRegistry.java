package unnamed;

import android.content.Context;

/** Holds the application context for the modules started with the app. */
public class ContextRegistry {
    private static final ContextRegistry instance = new ContextRegistry();
    private Context context;

    public static ContextRegistry getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
