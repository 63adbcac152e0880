package unnamed;

import android.graphics.Bitmap;

/**
 * A sticker on an additive view: a picture that can be moved, turned, resized, stretched,
 * mirrored and faded.
 */
public class mosaicView extends TransformableItem {

    private final Bitmap bitmap;
    private final String name;

    public mosaicView(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    @Override
    public float getMinScale() {
        return 0.05f;
    }

    @Override
    public float getMaxScale() {
        return 1.5f;
    }
}
