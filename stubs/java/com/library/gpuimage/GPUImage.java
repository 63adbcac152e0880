// Stand-in for the GPU renderer's GPUImage (com.library.gpuimage, the maker's fork of GPUImage for
// Android): no GL. It holds the picture and the filter, drives the camera preview it is given and
// keeps its last frame, and every rendering hands the picture or frame back unchanged.
package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {
    public enum ScaleType {
        CENTER_INSIDE
    }

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private Camera camera;
    private byte[] frame;
    private Camera.Size frameSize;
    private final Matrix frameTurn = new Matrix();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    /**
     * Nothing is drawn on the view. With no renderer behind it, the view gets no GL thread, so it
     * is taken off its own surface's callbacks, which would hand the surface to that thread.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        view.getHolder().removeCallback(view);
    }

    /**
     * Takes the camera's preview frames (NV21), as the renderer does, and starts its preview. A
     * frame is only kept; it is turned into a picture when one is taken.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        frameTurn.setRotate(degrees);
        frameTurn.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                frame = data;
                frameSize = cam.getParameters().getPreviewSize();
            }
        });
        camera.startPreview();
    }

    /** BT.601 YUV to RGB. */
    private static Bitmap frameBitmap(byte[] data, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = width * height + y / 2 * width + (x & ~1);
                float l = 1.164f * ((data[y * width + x] & 0xff) - 16);
                int v = (data[i] & 0xff) - 128, u = (data[i + 1] & 0xff) - 128;
                pixels[y * width + x] = Color.rgb(clamp(l + 1.596f * v), clamp(l - 0.813f * v - 0.391f * u), clamp(l + 2.018f * u));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Hands back the held picture; with a camera set up and no picture, the last preview frame,
     * turned as set up, unchanged.
     */
    public void takePicture(final PictureCallback callback) {
        if (image != null || camera == null) {
            callback.onPictureTaken(image);
            return;
        }
        Bitmap bitmap = frameBitmap(frame, frameSize.width, frameSize.height);
        callback.onPictureTaken(Bitmap.createBitmap(bitmap, 0, 0, frameSize.width, frameSize.height, frameTurn, true));
    }

    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        return bitmap;
    }
}
