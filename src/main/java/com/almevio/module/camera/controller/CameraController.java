package com.almevio.module.camera.controller;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One opened android.hardware.Camera. Every call goes straight to the device, so callers keep all
 * of them on one thread (CameraView's camera-op thread).
 */
public class CameraController {

    private final int cameraId;
    private final Camera camera;
    private final Camera.CameraInfo info = new Camera.CameraInfo();
    private int displayOrientation;

    /**
     * Opens the camera. A missing or busy camera throws a RuntimeException.
     */
    public CameraController(int cameraId) {
        this.cameraId = cameraId;
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);
    }

    /**
     * Turns the preview for the given display rotation (degrees) and picks the preview size whose
     * width over height (as seen in portrait) is nearest to previewRatio, then the largest picture
     * size of that aspect.
     */
    public void configure(int displayRotation, float previewRatio) {
        if (isFrontFacing()) {
            displayOrientation = (360 - (info.orientation + displayRotation) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - displayRotation + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters params = camera.getParameters();
        Camera.Size preview = nearest(params.getSupportedPreviewSizes(), previewRatio);
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
            Camera.Size picture = nearest(params.getSupportedPictureSizes(), preview.height * 1.0F / preview.width);
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
        }
        camera.setParameters(params);
    }

    /**
     * Sizes are landscape (width > height), so the portrait ratio is height / width. Among the
     * sizes nearest to the ratio the largest wins.
     */
    private static Camera.Size nearest(List<Camera.Size> sizes, float ratio) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs(size.height * 1.0F / size.width - ratio);
            if (best == null || diff < bestDiff - 0.01F
                    || (Math.abs(diff - bestDiff) <= 0.01F && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    public List<String> getSupportedFocusModes() {
        return camera.getParameters().getSupportedFocusModes();
    }

    public void setFocusMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(mode);
        camera.setParameters(params);
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * The sensor's orientation in degrees, as the camera reports it.
     */
    public int getOrientation() {
        return info.orientation;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * mode is one of Camera.Parameters' flash modes ("off", "on", "auto", "torch"); a mode the
     * camera does not offer is left unset.
     */
    public void setFlashMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    public void cancelFocus() {
        camera.cancelAutoFocus();
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    /**
     * The rotation in degrees written into the next JPEG.
     */
    public void setRotation(int rotation) {
        Camera.Parameters params = camera.getParameters();
        params.setRotation(rotation);
        camera.setParameters(params);
    }

    public boolean isFrontFacing() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public CameraSize getPictureSize() {
        Camera.Size size = camera.getParameters().getPictureSize();
        CameraSize result = new CameraSize();
        result.width = size.width;
        result.height = size.height;
        return result;
    }

    /**
     * Takes one JPEG; the callback gets its bytes. The shutter sound follows sound where the
     * device lets it be turned off.
     */
    public void takePicture(Camera.ShutterCallback shutter, final PictureCallback callback, boolean sound) {
        if (Build.VERSION.SDK_INT >= 17 && info.canDisableShutterSound) {
            camera.enableShutterSound(sound);
        }
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                callback.onPictureTaken(data);
            }
        });
    }

    public int getCameraId() {
        return cameraId;
    }

    public void release() {
        camera.release();
    }

    public List<Integer> getZoomRatios() {
        return camera.getParameters().getZoomRatios();
    }

    public int getMaxZoom() {
        return camera.getParameters().getMaxZoom();
    }

    public boolean isZoomSupported() {
        return camera.getParameters().isZoomSupported();
    }

    public void applyZoom(int zoom) {
        Camera.Parameters params = camera.getParameters();
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Areas are in the camera's -1000..1000 space. Each list is applied only where the camera
     * accepts areas of that kind.
     */
    public void setFocusAreas(List<FocusArea> focus, List<FocusArea> metering) {
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(toAreas(focus));
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(toAreas(metering));
        }
        camera.setParameters(params);
    }

    private static List<Camera.Area> toAreas(List<FocusArea> areas) {
        if (areas == null) {
            return null;
        }
        List<Camera.Area> result = new ArrayList<>();
        for (FocusArea area : areas) {
            result.add(new Camera.Area(area.rect, area.weight));
        }
        return result;
    }

    public void autoFocus(final FocusCallback callback) {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera cam) {
                callback.onFocusResult(success);
            }
        });
    }

    public static class CameraSize {
        public int width;
        public int height;
    }

    public static class FocusArea {
        public final Rect rect;
        public final int weight;

        public FocusArea(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public interface FocusCallback {
        void onFocusResult(boolean success);
    }
}
