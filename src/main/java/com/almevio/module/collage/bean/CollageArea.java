package com.almevio.module.collage.bean;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollagePathUtils;

/**
 * One cell of a collage: a polygon of points given as fractions of the collage box, clockwise on
 * screen. Its points are live objects; dragging a shared edge moves them in place.
 */
public class CollageArea {

    private final List<CollagePoint> points = new ArrayList<>();

    /**
     * @param xy x0, y0, x1, y1, ... as fractions of the collage box
     */
    public CollageArea(float... xy) {
        for (int i = 0; i + 1 < xy.length; i += 2) {
            points.add(new CollagePoint(xy[i], xy[i + 1]));
        }
    }

    public CollageArea(CollageArea src) {
        for (CollagePoint p : src.points) {
            points.add(new CollagePoint(p));
        }
    }

    public int getPointCount() {
        return points.size();
    }

    public CollagePoint getPoint(int i) {
        return points.get(i);
    }

    /**
     * Point i in pixels of a w x h box, with the polygon shrunk by the gap: edges on the border of
     * the box move in by the whole gap, edges shared with another cell by half of it, so every gap
     * has the same width. The gap is a percentage of CollagePathUtils.MARGIN; 0 gives the plain
     * scaled point.
     */
    public CollagePoint getPoint(int i, float w, float h, int inset) {
        int n = points.size();
        CollagePoint p = points.get(i);
        if (inset == 0 || n < 3) {
            return new CollagePoint(p.x * w, p.y * h);
        }
        float gap = CollagePathUtils.MARGIN * inset / 100f;
        float area = 0;
        for (int k = 0; k < n; k++) {
            CollagePoint a = points.get(k);
            CollagePoint b = points.get((k + 1) % n);
            area += a.x * w * b.y * h - b.x * w * a.y * h;
        }
        float side = area >= 0 ? 1 : -1;
        CollagePoint prev = points.get((i - 1 + n) % n);
        CollagePoint next = points.get((i + 1) % n);
        float[] l1 = offsetLine(prev, p, w, h, gap, side);
        float[] l2 = offsetLine(p, next, w, h, gap, side);
        float cross = l1[2] * l2[3] - l1[3] * l2[2];
        if (Math.abs(cross) < 1e-6f) {
            return new CollagePoint(l2[0], l2[1]);
        }
        float t = ((l2[0] - l1[0]) * l2[3] - (l2[1] - l1[1]) * l2[2]) / cross;
        return new CollagePoint(l1[0] + t * l1[2], l1[1] + t * l1[3]);
    }

    public CollagePoint getScaledPoint(int i, float w, float h, int inset) {
        return getPoint(i, w, h, inset);
    }

    /**
     * The edge a -> b in pixels, moved inwards: {start x, start y, direction x, direction y}.
     */
    private static float[] offsetLine(CollagePoint a, CollagePoint b, float w, float h, float gap, float side) {
        float ax = a.x * w, ay = a.y * h;
        float dx = b.x * w - ax, dy = b.y * h - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        boolean border = (a.x == b.x && (a.x == 0f || a.x == 1f)) || (a.y == b.y && (a.y == 0f || a.y == 1f));
        float d = border ? gap : gap / 2;
        if (len == 0) {
            return new float[]{ax, ay, 0, 0};
        }
        return new float[]{ax - dy / len * d * side, ay + dx / len * d * side, dx, dy};
    }

    /**
     * The bounding box of the current points, as fractions of the collage box.
     */
    public RectF getRect() {
        RectF rect = new RectF(1, 1, 0, 0);
        for (CollagePoint p : points) {
            rect.left = Math.min(rect.left, p.x);
            rect.top = Math.min(rect.top, p.y);
            rect.right = Math.max(rect.right, p.x);
            rect.bottom = Math.max(rect.bottom, p.y);
        }
        return rect;
    }
}
