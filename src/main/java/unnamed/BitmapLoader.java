/*
 * Both public entry points lead to one private load: the Callback form decodes at full size, and
 * the ImageView form passes a target size. The private load reads the bounds, picks a power-of-two
 * sample size, decodes, and reports success or failure on the main thread.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.quaberio.utils.ThreadUtils;

/**
 * Decodes a drawable of any Resources (a resource pack's too) off the main thread and hands the
 * bitmap over on the main thread.
 */
public class BitmapLoader {

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onLoadFailed();
    }

    public static void load(Callback callback, Resources resources, int resId) {
        // A width and height of 0 turn off the sampling loop, so the drawable decodes at full
        // size.
        load(callback, resources, resId, 0, 0);
    }

    /** Shows the drawable in view, decoded no smaller than width x height needs. */
    public static void load(final ImageView view, Resources resources, int resId, int width, int height) {
        load(new Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed() {
            }
        }, resources, resId, width, height);
    }

    private static void load(final Callback callback, final Resources resources, final int resId,
                             final int width, final int height) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This bounds-only pass fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, resId, options);
                int sample = 1;
                // Doubles the sample while the halved image still covers the target in both
                // dimensions. For example, 1000x800 toward 200x200 goes to 2, then to 4 (250x200),
                // and stops before 8 (125x100).
                while (width > 0 && height > 0
                        && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                final Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap, such as one from a resId that is not a decodable image,
                        // goes to onLoadFailed.
                        if (bitmap != null) {
                            callback.onLoaded(bitmap);
                        } else {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        });
    }
}
