// Stand-in for the GPU renderer's GPUImage (com.library.gpuimage, the maker's fork of GPUImage for
// Android): no GL. It holds the picture and the filter, drives the camera preview it is given, and
// every rendering hands the picture back unchanged.
package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        camera.startPreview();
    }

    /**
     * Hands back the held picture; with a camera set up and no picture, the camera's picture (its
     * JPEG frame decoded), unchanged.
     */
    public void takePicture(final PictureCallback callback) {
        if (image != null || camera == null) {
            callback.onPictureTaken(image);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                callback.onPictureTaken(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        });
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
