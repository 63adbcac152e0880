package com.almevio.module.edit.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.image.imagecrop.wincrop.edge.Edge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void fixedRatioFrameCropsThatRatioOfThePicture() {
        // an 800x600 picture shown at half size (400x300) in a 400x400 view, from y = 50
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

        // free: a tenth in from each side
        Bitmap free = view.getCroppedImage();
        assertEquals(640, free.getWidth());
        assertEquals(480, free.getHeight());

        // 1:1 (as CropBarView sets it): the largest centred square
        view.setAspectRatio(1, 1);
        view.setFixedAspectRatio(true);
        assertEquals(50, Edge.LEFT.getCoordinate(), 0.01f);
        assertEquals(600, view.getCroppedImage().getWidth());
        assertEquals(600, view.getCroppedImage().getHeight());

        // dragging the bottom-right corner in keeps the square, the top-left corner stays
        drag(view, 350, 350, 250, 330);
        assertEquals(50, Edge.LEFT.getCoordinate(), 0.01f);
        assertEquals(50, Edge.TOP.getCoordinate(), 0.01f);
        assertEquals(Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate(),
                Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate(), 0.01f);
        Bitmap square = view.getCroppedImage();
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(560, square.getWidth());

        // moving the frame far out stops at the picture's edge
        drag(view, 200, 200, -500, 900);
        assertEquals(0, Edge.LEFT.getCoordinate(), 0.01f);
        assertEquals(350, Edge.BOTTOM.getCoordinate(), 0.01f);
    }
}
