/*
 * Turns screen taps into camera focus and metering requests and reports progress to a
 * FocusListener. onTouchEvent takes a single-finger down and waits 100 ms on the handler. It then
 * builds area rectangles through buildFocusAreas, calcFocusRect and the inverse of
 * buildFocusMatrix, and calls focusAt. focusAt cancels any running focus, then either runs
 * autoFocus or, with callbacks disabled, reports success after 200 ms. Both entry points share the
 * focusing flag and lastFocusTime: while a touch focus is pending, new requests are dropped for
 * 3000 ms.
 */
package com.almevio.module.camera.controller;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseEventTracker;
import unnamed.FocusListener;

public class FocusController {
    /**
     * Bound to the Looper of the constructing thread; both the delayed tap handling and the
     * simulated success run there, and removeCallbacksAndMessages(null) drops both.
     */
    private Handler handler = new Handler();
    private FocusListener focusListener;
    private CameraHost host;
    /**
     * Set only by a touch-driven focusAt that reached autoFocus; cleared by the focus result, the
     * simulated success, a thrown exception or a multi-finger touch.
     */
    private boolean focusing;
    private long lastFocusTime;
    /**
     * False makes focusAt skip autoFocus and report success after a fixed 200 ms delay.
     */
    private boolean callbackEnabled;

    public FocusController(@NonNull CameraHost host, @NonNull FocusListener listener) {
        this.host = host;
        focusListener = listener;
    }

    /**
     * (-1, -1) asks for a centre focus: it is not tracked as an event, sets the fixed centre area
     * itself and never raises the focusing flag.
     */
    public void focusAt(final int x, final int y) {
        // A pending touch focus blocks new requests for 3 seconds; after that the guard lapses
        // even if no result has arrived.
        if (focusing) {
            long delta = Math.abs(System.currentTimeMillis() - lastFocusTime);
            if (delta < 3000) {
                return;
            }
        }
        if (x != -1 && y != -1) {
            BaseEventTracker.event("camera_focus_c").send();
        }
        final CameraController ctrl = host.getCameraController();
        if (ctrl != null) {
            // A centre request never interrupts a touch focus that is still in progress.
            if (x == -1 && y == -1 && focusing) {
                return;
            }
            focusListener.onFocusStart(x, y);
            try {
                ctrl.cancelAutoFocus();

                // (-1, -1) focuses on the centre of the camera's area space
                if (x == -1 && y == -1) {
                    // Area coordinates run from -1000 to 1000 on both axes (see buildFocusMatrix),
                    // so this 400-unit square covers the middle fifth of each dimension; it serves
                    // as both focus and metering area with weight 1000.
                    Rect rect = new Rect();
                    rect.left = -200;
                    rect.top = -200;
                    rect.right = 200;
                    rect.bottom = 200;
                    List<CameraController.FocusArea> areas = new ArrayList<>();
                    areas.add(new CameraController.FocusArea(rect, 1000));
                    ctrl.setFocusAreas(areas, areas);
                }

                // The early return skips the focusing and lastFocusTime updates below, so with
                // callbacks disabled the 3-second guard does not engage.
                if (!callbackEnabled) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusing = false;
                            focusListener.onFocusSuccess();
                        }
                    }, 200);
                    return;
                } else {
                    ctrl.autoFocus(new CameraController.FocusCallback() {
                        @Override
                        public void onFocusResult(boolean success) {
                            focusing = false;
                            if (success) {
                                focusListener.onFocusSuccess();
                            } else {
                                focusListener.onFocusFailed();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception from the controller ends the attempt: the listener hears a failure
                // and the flag is cleared so the next tap is accepted.
                focusListener.onFocusFailed();
                focusing = false;
                return;
            }
            if (x != -1 && y != -1) {
                focusing = true;
            }
            // Stamped only after autoFocus was dispatched without throwing; the 3-second guard
            // measures from here.
            lastFocusTime = System.currentTimeMillis();
        }
    }

    public boolean isFocusing() {
        return focusing;
    }

    /**
     * Consumes only a single-finger ACTION_DOWN and returns true once the delayed focus is
     * scheduled.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        Log.d("Test", "Do Focus");
        if (focusing) {
            long delta = Math.abs(System.currentTimeMillis() - lastFocusTime);
            if (delta < 3000) {
                return false;
            }
        }
        int action = event.getAction();
        // A second finger cancels any scheduled tap focus and clears the flag, so the gesture is
        // not read as a tap.
        if (event.getPointerCount() > 1) {
            handler.removeCallbacksAndMessages(null);
            focusing = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final CameraController ctrl = host.getCameraController();
        if (ctrl == null) {
            return false;
        }
        // Taps within 100 ms of each other replace one another; only the last schedules a focus.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int x = (int) event.getX();
                int y = (int) event.getY();
                try {
                    // The focus square uses the base size and the metering square is 1.5 times
                    // larger, both centred on the tap; if building or setting them throws, focusAt
                    // still runs with whatever areas the camera already had.
                    ArrayList<CameraController.FocusArea> focusAreas = buildFocusAreas(x, y, 1f);
                    ArrayList<CameraController.FocusArea> meteringAreas = buildFocusAreas(x, y, 1.5f);
                    ctrl.setFocusAreas(focusAreas, meteringAreas);
                } catch (Exception e) {
                    // ignore exception
                }
                focusAt(x, y);
            }
        }, 100);
        return true;
    }

    private ArrayList<CameraController.FocusArea> buildFocusAreas(float x, float y, float multiple) {
        Matrix invertMatrix = new Matrix();
        buildFocusMatrix().invert(invertMatrix);
        Rect focusRect = calcFocusRect((int) x, (int) y, multiple, host.getPreviewWidth(), host.getPreviewHeight(), invertMatrix);
        ArrayList<CameraController.FocusArea> focusAreas = new ArrayList<>();
        focusAreas.add(new CameraController.FocusArea(focusRect, 1));
        return focusAreas;
    }

    /**
     * Maps camera area coordinates (-1000..1000) to preview pixels: mirror x for the front camera,
     * rotate by the display orientation, scale 2000 units to the preview size, then move the
     * origin to the centre. Example: width 1080, back camera, orientation 0, x = 1000 maps to 1000
     * * 0.54 + 540 = 1080. With no controller it returns the identity, so tap rectangles stay in
     * pixels.
     */
    private synchronized Matrix buildFocusMatrix() {
        Matrix matrix = new Matrix();
        CameraController ctrl = host.getCameraController();
        if (ctrl == null) {
            return matrix;
        }
        matrix.reset();
        matrix.setScale(ctrl.isFrontFacing() ? -1 : 1, 1);
        matrix.postRotate(ctrl.getDisplayOrientation());
        int width = host.getPreviewWidth();
        int height = host.getPreviewHeight();
        matrix.postScale(width / 2000.0f, height / 2000.0f);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }

    /**
     * Example for a 1080x1920 preview, back camera, orientation 0, multiple 1: size is 1920 / 8 =
     * 240, a tap at (540, 960) gives the pixel rect (420, 840, 660, 1080), and the inverse matrix
     * maps it to (-222, -125, 222, 125).
     */
    private Rect calcFocusRect(int x, int y, float multiple, int previewWidth, int previewHeight, Matrix invertMatrix) {
        int size = (int) (getFocusSize(previewWidth, previewHeight) * multiple);
        // Clamping keeps the square inside the preview: a tap at x = 50 gives 50 - 120 = -70,
        // clamped to 0. If size exceeds a dimension, the upper bound goes negative and is
        // returned.
        int left = clamp(x - (size / 2), 0, (previewWidth - size));
        int top = clamp(y - (size / 2), 0, (previewHeight - size));
        RectF rectF = new RectF(left, top, left + size, top + size);
        Rect rect = new Rect();
        invertMatrix.mapRect(rectF);
        toRect(rectF, rect);
        return rect;
    }

    /**
     * Each edge is rounded on its own, so the width can differ by one unit from the rounded float
     * width.
     */
    private void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * One eighth of the longer side, so the square depends only on the preview size.
     */
    private static int getFocusSize(int width, int height) {
        return Math.max(width, height) / 8;
    }

    public void setCallbackEnabled(boolean callbackEnabled) {
        this.callbackEnabled = callbackEnabled;
    }

    /**
     * The upper bound is tested first, so when min > max the result is max.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Supplies the controller, which may be null and then makes touch and focus calls do nothing,
     * and the preview size in pixels that the square size and the area mapping depend on.
     */
    public interface CameraHost {
        CameraController getCameraController();
        int getPreviewWidth();
        int getPreviewHeight();
    }
}
