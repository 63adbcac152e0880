/*
 * Checks how a CollageArea maps its fractional corners onto a pixel box, with and without the gap
 * between cells, and that its rect follows corners moved afterwards.
 */
package com.almevio.module.collage.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CollagePathUtils;

@RunWith(RobolectricTestRunner.class)
public class CollageAreaTest {

    @Test
    public void gapMovesBorderEdgesByTheWholeGapAndSharedEdgesByHalf() {
        // The left half of the box, clockwise: its right edge is shared with the right half.
        CollageArea left = new CollageArea(0f, 0f, 0.5f, 0f, 0.5f, 1f, 0f, 1f);
        float gap = CollagePathUtils.MARGIN;

        // Corner 1 is (0.5, 0), which a 1000 by 800 box scales to (500, 0); the expected x loses
        // half of MARGIN and y gains all of it.
        CollagePoint topRight = left.getPoint(1, 1000, 800, 100);
        CollagePoint bottomLeft = left.getPoint(3, 1000, 800, 100);

        assertEquals(500 - gap / 2, topRight.x, 0.01f);
        assertEquals(gap, topRight.y, 0.01f);
        assertEquals(gap, bottomLeft.x, 0.01f);
        assertEquals(800 - gap, bottomLeft.y, 0.01f);
    }

    @Test
    public void noGapScalesThePointsAndTheRectFollowsMovedPoints() {
        CollageArea area = new CollageArea(0f, 0f, 0.5f, 0f, 0.5f, 1f, 0f, 1f);

        CollagePoint p = area.getPoint(2, 1000, 800, 0);
        // p still holds 500 after the stored corners move to 0.7, so the sized getPoint hands back
        // a separate point, while getRect reads the moved corners.
        area.getPoint(1).x = 0.7f;
        area.getPoint(2).x = 0.7f;

        assertEquals(500f, p.x, 0f);
        assertEquals(800f, p.y, 0f);
        assertEquals(0.7f, area.getRect().right, 0f);
    }
}
