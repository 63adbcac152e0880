package com.almevio.module.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

import com.almevio.module.collage.bean.CollageArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {

    @Test
    public void aSwappedInPhotoTakesTheFlipsItCameWithNotThoseOfTheCell() {
        RectF rect = new RectF(0, 0, 100, 100);
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        CollageView cell = new CollageView(RuntimeEnvironment.getApplication(), rect, path, rect, rect,
                new CollageArea(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), null);
        cell.setSourceBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        cell.flip(true);
        cell.rotate(90);

        // What the collage does on a swap: the other photo comes in with its own transform.
        cell.setSourceBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        cell.setRotationAndFlip(180, false, true);

        assertFalse(cell.isFlippedHorizontal());
        assertTrue(cell.isFlippedVertically());
        assertEquals(180, cell.getRotationDegree());
    }
}
