/*
 * Checks the rotate-and-mirror view: quarter turns swap the width and height of the result, a turn
 * followed by its inverse cancels out, and a mirror made after a quarter turn sets the other flip
 * flag.
 */
package com.almevio.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotationViewTest {

    @Test
    public void quarterTurnsSwapTheSidesOfTheResultAndFullTurnsUndoThem() {
        RotationView view = new RotationView(RuntimeEnvironment.getApplication());
        // A 40x20 picture makes a quarter turn show as a 20x40 result.
        view.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));

        view.rotateRight();
        Bitmap turned = view.getRotateBitmap();
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(90f, view.getViewRotate(), 0f);

        // Turning back to 0 degrees leaves no change to report and restores the original width.
        view.rotateLeft();
        assertFalse(view.hasChanges());
        assertEquals(40, view.getRotateBitmap().getWidth());
    }

    @Test
    public void mirroringAfterAQuarterTurnMirrorsThePictureAcrossItsOtherAxis() {
        // The result is mirror first, then turn, as the collage applies it to a cell.
        RotationView view = new RotationView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));

        // A left turn is read back as 270 degrees, not -90.
        view.rotateLeft();
        // After a quarter turn, a horizontal mirror is recorded as a vertical flip of the picture.
        view.flipHorizontal();
        assertFalse(view.isFlipHorizontal());
        assertTrue(view.isFlipVertical());
        assertEquals(270f, view.getViewRotate(), 0f);

        // Reset also clears a free angle, not only quarter turns.
        view.setRotateAngle(10);
        view.reset();
        assertFalse(view.hasChanges());
    }
}
