package unnamed;

import android.os.Bundle;

/**
 * The resource an element carries: its kind (56 filter, 1 sticker, 57 url, 58 template), its size
 * and its fields.
 */
public class NestedExtras {
    public int kind;
    public int size;
    public Bundle bundle;
}
