package com.quaberio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import unnamed.LocalTemplate;

public class BitmapUtils {

    /**
     * Decodes a JPEG, halved as often as needed to keep its longer side within twice the
     * screen's (views cannot draw larger bitmaps); null when it cannot be decoded.
     */
    public static Bitmap decode(Context context, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, 2 * screenLongSide(context));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Loads a picture for editing, rotated by degree. One photo keeps the screen's size; photos
     * shown photoCount together share it. Null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int degree, int photoCount) {
        int maxSide = (int) (screenLongSide(context) / Math.sqrt(Math.max(1, photoCount)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            decodeStream(context, uri, options);
            options.inSampleSize = sampleSize(options, maxSide);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decodeStream(context, uri, options);
            return bitmap == null || degree == 0 ? bitmap : transform(bitmap, degree, false, false);
        } catch (IOException e) {
            return null;
        }
    }

    /** The source rotated by degrees and then flipped; null when there is no memory for it. */
    public static Bitmap transform(Bitmap src, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        try {
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Sets out to the smallest rect of the bitmap's aspect, centred on bounds, that covers bounds:
     * drawn there, the bitmap's centred part of bounds' aspect fills bounds.
     */
    public static void fitBitmapInRect(Bitmap bitmap, RectF bounds, RectF out) {
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        out.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
    }

    /** The template's background drawn at the given size: the frame laid over the photos. */
    public static Bitmap createBackground(String path, LocalTemplate template, int width, int height) {
        Drawable background = template.getResources().getDrawable(template.getBackgroundRes());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, width, height);
        background.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxSide) {
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (side / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    private static int screenLongSide(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }
}
