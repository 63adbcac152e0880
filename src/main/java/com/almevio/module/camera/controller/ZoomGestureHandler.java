/*
 * Maps a pinch gesture to camera zoom steps taken from the controller's zoom-ratio list.
 * onScaleBegin records the finger span and zoom index as a baseline. Each onScale multiplies the
 * baseline ratio by how far the span has changed and picks the first step at or above the result.
 * setZoom clamps the step, applies it through the CameraController, and notifies the ZoomListener
 * only after a successful apply.
 */
package com.almevio.module.camera.controller;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.List;

/**
 * 缩放手势
 */

public class ZoomGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Index into zoomRatios, not a ratio value; changed only by a successful setZoom.
     */
    private int currentZoom = 0;
    private int maxZoom;
    private ScaleGestureDetector scaleDetector;
    /**
     * startSpan and startZoom are a baseline reset at each gesture start, so every pinch scales
     * from the zoom it began at.
     */
    private float startSpan = 1F;
    private int startZoom = 0;
    /**
     * Suppresses repeat setZoom calls while a pinch stays within the same step.
     */
    private int lastAppliedZoom = 0;
    private List<Integer> zoomRatios;
    private CameraController zoomController;
    private ZoomListener zoomListener;

    public ZoomGestureHandler(Context context, CameraController zoomController) {
        this.zoomController = zoomController;
        this.zoomRatios = zoomController.getZoomRatios();
        this.maxZoom = zoomController.getMaxZoom();
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public boolean handleTouch(MotionEvent event) {
        Log.d("Test", "Scale");
        return scaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        int zoomLevel = computeZoomLevel(startZoom, startSpan, detector.getCurrentSpan());
        if (zoomLevel != -1 && lastAppliedZoom != zoomLevel) {
            setZoom(zoomLevel);
            // Recorded even when setZoom returned early, so the same step is not retried during
            // this gesture.
            lastAppliedZoom = zoomLevel;
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (zoomController == null || zoomRatios == null || !zoomController.isZoomSupported()) {
            return false;
        }
        // Returning false when zoom is unsupported means no onScale calls follow for this gesture.
        startSpan = detector.getCurrentSpan();
        startZoom = currentZoom;
        lastAppliedZoom = startZoom;
        return true;//只能返回true ,否则没有onScale
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private int computeZoomLevel(int startZoom, float startSpan, float currentSpan) {
        // -1 means no step can be chosen; onScale then does nothing.
        if (!zoomController.isZoomSupported() || zoomRatios.size() <= startZoom) {
            return -1;
        }
        // With ratios [100, 120, 150, 200], start index 1 and the span grown 1.5 times, 1.5 * 120
        // = 180, and the loop stops at 200, index 3.
        int newZoom = (int) (currentSpan / startSpan * zoomRatios.get(startZoom));
        int zoomLevel;
        int ratioSize = zoomRatios.size();
        for (zoomLevel = 0; zoomLevel < ratioSize; ++zoomLevel) {
            if (newZoom <= zoomRatios.get(zoomLevel)) break;
        }
        // A target past the largest ratio clamps to the last index.
        if (zoomLevel >= ratioSize) {
            zoomLevel = ratioSize - 1;
        }
        return zoomLevel;
    }

    /**
     * Clamped to 0..maxZoom. currentZoom and the listener are updated only when applyZoom succeeds.
     */
    public synchronized void setZoom(int zoom) {
        if (zoom < 0) {
            zoom = 0;
        }
        if (zoom > this.maxZoom) {
            zoom = this.maxZoom;
        }

        // Requests equal to the current step, after clamping, do nothing and send no notification.
        if (zoom == currentZoom) return;
        if (zoomController == null) return;
        if (!zoomController.isZoomSupported()) return;
        try {
            // If applyZoom throws, currentZoom stays as it was and the listener is not called.
            zoomController.applyZoom(zoom);
        } catch (Exception ignore) {
            return;
        }
        currentZoom = zoom;
        if (zoomListener != null) zoomListener.onZoomChanged(maxZoom, zoom);

    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    public interface ZoomListener {
        void onZoomChanged(int maxZoom, int zoom);
    }
}
