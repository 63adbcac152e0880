/*
 * A crop view that dims the area outside the crop window by painting four non-overlapping
 * rectangles around it, using the window edges held in the shared Edge enum.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.image.imagecrop.CropImageView;
import com.image.imagecrop.wincrop.edge.Edge;

public class CropView extends CropImageView {

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawSurroundingArea(@NonNull Canvas canvas) {
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();
        // The top and bottom strips span the full width, while the left and right strips fill only
        // the band between t and b, so each corner is painted once.
        canvas.drawRect(0, 0, getWidth(), t, surroundingAreaPaint);
        canvas.drawRect(0, t, l, b, surroundingAreaPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), surroundingAreaPaint);
        canvas.drawRect(r, t, getWidth(), b, surroundingAreaPaint);
    }
}
