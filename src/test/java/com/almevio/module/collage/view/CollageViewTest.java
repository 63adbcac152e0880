/*
 * Exercises how a CollageView cell keeps a photo's turn and flips when the photo is swapped, when
 * the cell is laid out again and when the state is written back through setRotationAndFlip. Most
 * tests build a square cell with the cell helper and compare the draw matrix, read as nine numbers
 * by values, before and after one operation. The last test inflates the rotate dialog and checks
 * the angle its bar hands to the RotationView.
 */
package com.almevio.module.collage.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageStyle;
import com.almevio.module.edit.view.RotationView;
import com.quaberio.muiltitouch.RotateGestureDetector;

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
        // The cell starts mirrored and turned a quarter, so any flip or turn that survived the
        // swap would show in the checked state.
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

    /**
     * Builds a cell whose path and rects all equal rect over the whole unit box, and loads a 60 by
     * 40 photo whose sides differ, so a quarter turn changes its shape in the cell.
     */
    private static CollageView cell(RectF rect, CollageStyle style) {
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        CollageView cell = new CollageView(RuntimeEnvironment.getApplication(), rect, path, rect, rect,
                new CollageArea(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), style);
        cell.setSourceBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        return cell;
    }

    /**
     * Copies the nine entries of the 3 by 3 matrix so two matrices can be compared with a
     * tolerance.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void aRelayoutKeepsTheTurnAndFlipsOfTheCellsStyle() {
        RectF rect = new RectF(0, 0, 100, 100);
        CollageStyle style = new CollageStyle(90, true, false);
        CollageView cell = cell(rect, style);
        float[] laidOut = values(cell.getDrawMatrix());

        // What an edge drag or a border change does to every cell.
        cell.updateCollage(rect, cell.getPath(), rect, rect, cell.getCollage(), style);

        assertArrayEquals(laidOut, values(cell.getDrawMatrix()), 0.001f);
    }

    @Test
    public void setRotationAndFlipSetsTheStateOnAnAlreadyTurnedCell() {
        CollageView cell = cell(new RectF(0, 0, 100, 100), new CollageStyle(90, true, false));
        cell.setRotationAndFlip(90, false, true);
        float[] once = values(cell.getDrawMatrix());

        // A second identical call must leave the matrix as it was, so the call sets the state
        // outright instead of adding another 90 degrees and flip on top.
        cell.setRotationAndFlip(90, false, true);

        assertArrayEquals(once, values(cell.getDrawMatrix()), 0.001f);
        assertEquals(90, cell.getRotationDegree());
        assertTrue(cell.isFlippedVertically());
    }

    @Test
    public void aTurnedMirroredAndTurnedPhotoLooksTheSameWhenItsStateIsSetAgain() {
        CollageView cell = cell(new RectF(0, 0, 100, 100), null);
        // A turn, a mirror and another turn in that order; the read-back angle and flags alone
        // must rebuild the same matrix.
        cell.rotate(30);
        cell.flip(true);
        cell.rotate(90);
        float[] shown = values(cell.getDrawMatrix());

        // What a swap does with the state it read from the other cell.
        cell.setRotationAndFlip(cell.getRotationDegree(), cell.isFlippedHorizontal(), cell.isFlippedVertically());

        assertArrayEquals(shown, values(cell.getDrawMatrix()), 0.001f);
    }

    @Test
    public void aSlowTwistTurnsThePhotoByTheSumOfItsSteps() {
        CollageView cell = cell(new RectF(0, 0, 100, 100), null);
        RotateGestureDetector halfDegree = new RotateGestureDetector(null, null) {
            @Override
            public float getRotationDegreesDelta() {
                return -0.5f;
            }
        };
        // Twenty steps of -0.5 add up to -10, and the expected angle of 10 shows that the
        // half-degree steps are not lost and that the detector's sign is reversed.
        for (int i = 0; i < 20; i++) {
            cell.onRotate(halfDegree);
        }
        assertEquals(10, cell.getRotationDegree());
    }

    @Test
    public void theRotateBarStillTurnsThePhotoAfterAReset() {
        View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_picture_rotate, null);
        CollageRotateBarView bar = dialog.findViewById(R.id.collage_rotation_bar);
        RotationView rotation = dialog.findViewById(R.id.collage_rotation_view);
        bar.setRotationView(rotation);

        // After a reset, clicking item 1 is expected to set the view to 90 degrees.
        bar.onReset();
        bar.onItemClick(null, 1);

        assertEquals(90, rotation.getViewRotate(), 0f);
    }
}
