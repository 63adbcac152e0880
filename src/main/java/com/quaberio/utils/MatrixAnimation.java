package com.quaberio.utils;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that interpolates every value of a matrix from a start matrix
 * to an end matrix.
 */
public class MatrixAnimation extends Animation {
    /**
     * Matrix at the starting of animation
     */
    private Matrix startMatrix = new Matrix();
    /**
     * Matrix at the ending of animation
     */
    private Matrix endMatrix = new Matrix();
    /**
     * Array to hold starting matrix values when animation is applied
     */
    private float[] startValues = new float[9];
    /**
     * Array to hold ending matrix values when animation is applied
     */
    private float[] endValues = new float[9];
    /**
     * Array to hold current matrix values when animation is applied
     */
    private float[] currentValues = new float[9];

    /**
     * Both matrices are copied, so later changes to the caller's matrices do not affect the
     * animation.
     */
    public MatrixAnimation(Matrix startMatrix, Matrix endMatrix) {
        this.startMatrix.set(startMatrix);
        this.startMatrix.getValues(startValues);
        // currentValues starts out equal to the start values. Entries that match in the start and
        // end matrices keep that value, since they are never recomputed.
        this.startMatrix.getValues(currentValues);
        this.endMatrix.set(endMatrix);
        this.endMatrix.getValues(endValues);
    }

    /**
     * Set the start matrix
     */
    public void setStartMatrix(Matrix start) {
        startMatrix.set(start);
        startMatrix.getValues(startValues);
        // currentValues is reset here as well, so entries skipped during interpolation take the
        // new start values.
        startMatrix.getValues(currentValues);
    }

    /**
     * Set the end matrix
     */
    public void setEndMatrix(Matrix end) {
        endMatrix.set(end);
        endMatrix.getValues(endValues);
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation t) {
        if (t == null)
            return;
        // if interpolatedTime is 0.0, then it is start of the animation,
        // if interpolatedTime is 1, it is end of the animation
        for (int i = 0; i < 9; i++) {
            // transform the current
            if (startValues[i] != endValues[i]) {
                // This is linear interpolation. For example, a start of 1 and an end of 3 at time
                // 0.5 give 2.
                currentValues[i] = startValues[i] + (endValues[i] - startValues[i])
                        * interpolatedTime;
            }
        }
        // The transformation's matrix is overwritten, not concatenated with.
        t.getMatrix().setValues(currentValues);
    }

    /**
     * Both overrides return true because the interpolated matrix may scale and translate the view.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }

}
