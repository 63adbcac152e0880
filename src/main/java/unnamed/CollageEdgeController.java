/*
 * Lets a user drag the edges that areas of a collage template share, by moving the areas' corner
 * points in place. computeChangePoints looks at one selected area and returns, in a scaled w by h
 * space, a midpoint handle with a drag orientation for each of its edges that matches an edge of
 * another area. To drag, call dragHandlers first: one EdgeSegment per area picks the edge under
 * the touch point for the given orientation. Then call moveHandlers, which shifts those edges
 * toward the point and slides each end corner along its neighbouring edge. If any segment rejects
 * its new corners, every segment's move is undone, and reset clears the picked edges.
 */
package unnamed;

import android.graphics.Point;
import android.support.annotation.NonNull;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageChangePoint;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollagePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 边控制器
 *
 */

public class CollageEdgeController {

    private CollageTemplate layout;
    /**
     * Set once in the constructor, so handlers keeps one segment per area as counted then.
     */
    private int polygonCount;

    /**
     * 调整控制组件集合
     */
    private List<EdgeSegment> handlers;
    /**
     * Copied from the template's flag; setEnabled changes only this field, not the template.
     */
    private boolean enabled;

    public CollageEdgeController(@NonNull CollageTemplate collageLayout) {
        layout = collageLayout;
        enabled = collageLayout.isEnabled();
        polygonCount = layout.getAreaCount();
        createHandlers();
    }

    private void createHandlers() {
        handlers = new ArrayList<>();

        // Handler k is built for area k, in the same order as layout.getArea.
        for (int k = 0; k < polygonCount; k++) {
            EdgeSegment es = new EdgeSegment(layout.getArea(k));
            handlers.add(es);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 得到边控制点
     */
    public List<CollageChangePoint> computeChangePoints(CollageArea selectedPolygon, float w, float h, int inset) {
        List<CollageChangePoint> touchPoints = new ArrayList<>();

        if (isEnabled() || selectedPolygon == null) {
            return touchPoints;
        }

        // 判断下是否有选中的多边形
        int selectedIndex = -1;
        for (int k = 0; k < polygonCount; k++) {
            if (selectedPolygon.equals(layout.getArea(k))) {
                selectedIndex = k;
                break;
            }
        }

        if (selectedIndex == -1) {
            return touchPoints;
        }

        // 遍历整个图形的多边形，(除了选中的那一个)
        // 计算和选中多边形有边重叠的情况
        for (int i = 0; i < polygonCount; i++) {
            if (i == selectedIndex) {
                continue;
            }

            CollageArea p = layout.getArea(i);
            int n = p.getPointCount();
            for (int j = 0; j < n; j++) {
                // Indices wrap around the polygon. With n = 4 and j = 3: k = 0 (next), t = 2
                // (previous), l = 1 (after next).
                int k = j + 1 >= n ? 0 : j + 1;
                int t = j - 1 < 0 ? n - 1 : j - 1;
                int l = k + 1 >= n ? 0 : k + 1;
                CollagePoint a1 = p.getPoint(j);
                CollagePoint b1 = p.getPoint(k);
                CollagePoint c1 = p.getPoint(t);
                CollagePoint d1 = p.getPoint(l);

                // 如果是上，下，左，右的边界则不需要处理，表示是没有相连的其他多边形
                if ((a1.x == b1.x && (b1.x == 0f || b1.x == 1f)) ||
                        (a1.y == b1.y && (b1.y == 0f || b1.y == 1f))) {
                    // The tests compare exactly against 0f and 1f, so a frame edge only a little
                    // off those values is still checked.
                    continue;
                }

                for (int x = 0; x < selectedPolygon.getPointCount(); x++) {
                    int y = x + 1 >= selectedPolygon.getPointCount() ? 0 : x + 1;
                    int z = x - 1 < 0 ? selectedPolygon.getPointCount() - 1 : x - 1;
                    int v = y + 1 >= selectedPolygon.getPointCount() ? 0 : y + 1;

                    CollagePoint a2 = selectedPolygon.getPoint(x);
                    CollagePoint b2 = selectedPolygon.getPoint(y);
                    CollagePoint c2 = selectedPolygon.getPoint(z);
                    CollagePoint d2 = selectedPolygon.getPoint(v);

                    boolean contains;
                    // When the vertices a1 and a2 coincide, isSameLine compares the edges that end
                    // at them, c1→a1 and c2→a2. Otherwise, when b1 coincides with a2, the
                    // neighbour quad is reversed so that pointC becomes d1, and its edge d1→b1 is
                    // compared with c2→a2.
                    if (a1.isSamePoint(a2)) {
                        contains = isSameLine(new EdgeQuad(a1, b1, c1, d1), new EdgeQuad(a2, b2, c2, d2));
                    } else {
                        contains = b1.isSamePoint(a2) &&
                                isSameLine(new EdgeQuad(b1, a1, d1, c1), new EdgeQuad(a2, b2, c2, d2));
                    }

                    if (contains) {
                        CollagePoint s1 = selectedPolygon.getScaledPoint(x, w, h, inset);
                        CollagePoint s2 = selectedPolygon.getScaledPoint(y, w, h, inset);
                        CollageChangePoint.Orientation or;
                        // Orientation follows the scaled edge. Constant x gives horizontal and
                        // constant y gives vertical. A slanted edge from (0,0) to (10,30) has
                        // slope 3, beyond ±1, so it gets horizontal. findEdge then accepts
                        // horizontal only for edges of constant x or steep slope, which moveEdge
                        // shifts along x.
                        if (s1.x == s2.x) {
                            or = CollageChangePoint.Orientation.horizontal;
                        } else if (s1.y == s2.y) {
                            or = CollageChangePoint.Orientation.vertical;
                        } else {
                            float k1 = (s1.y - s2.y) / (s1.x - s2.x);
                            or = k1 > 1 || k1 < -1 ?
                                    CollageChangePoint.Orientation.horizontal : CollageChangePoint.Orientation.vertical;
                        }
                        CollageChangePoint scp = new CollageChangePoint((s1.x + s2.x) / 2, (s1.y + s2.y) / 2, or);
                        touchPoints.add(scp);
                    }
                }
            }
        }
        return touchPoints;
    }

    /**
     * Compares only the directions of the segments pointC→pointA in both quads. If either segment
     * is vertical, the result is true only when both are. The same rule holds next for horizontal
     * segments. Otherwise the slopes must differ by less than .013. Slopes 0.5 and 0.51 give d =
     * 0.01, so the result is true.
     */
    private boolean isSameLine(EdgeQuad eq1, EdgeQuad eq2) {
        // 判断两条线是否是在同一条直线上
        if (eq1.pointC.x == eq1.pointA.x || eq2.pointC.x == eq2.pointA.x) {
            return eq1.pointC.x == eq1.pointA.x && eq2.pointC.x == eq2.pointA.x;
        }

        if (eq1.pointC.y == eq1.pointA.y || eq2.pointC.y == eq2.pointA.y) {
            return eq1.pointC.y == eq1.pointA.y && eq2.pointC.y == eq2.pointA.y;
        }

        float k0 = (eq1.pointC.y - eq1.pointA.y) / (eq1.pointC.x - eq1.pointA.x);
        float k1 = (eq2.pointC.y - eq2.pointA.y) / (eq2.pointC.x - eq2.pointA.x);
        float d = Math.abs(k0 - k1);
        return d < .013f;
    }

    /**
     * Must run before moveHandlers, because it sets the edge, offset and saved corners that
     * moveHandlers and restoreEdge work from.
     */
    public void dragHandlers(Point point, CollagePoint offset,
                             CollageChangePoint.Orientation orientation, float w, float h) {
        for (EdgeSegment es : handlers) {
            es.findEdge(point, offset, orientation, w, h);
        }
    }

    public void moveHandlers(Point point, float w, float h) {
        // rejected becomes true when at least one segment rejects its new position. Every segment
        // then restores its saved corners, so a drag changes all edges or none.
        boolean rejected = false;
        for (EdgeSegment es : handlers) {
            // The |= operator, unlike ||, lets every segment still compute and write its own move
            // after an earlier one rejects. The restore pass below then undoes all of them.
            rejected |= es.moveEdge(point, w, h);
        }
        if (rejected) {
            for (EdgeSegment es : handlers) {
                es.restoreEdge();
            }
        }
    }

    /**
     * After this, moveHandlers and restoreEdge do nothing until dragHandlers picks edges again.
     */
    public void reset() {
        for (EdgeSegment es : handlers) {
            es.reset();
        }
    }

    /**
     * 每一个多边形内部中的可以拖动效果的边的集合
     */
    private class EdgeSegment {

        private CollageArea polygon;
        /**
         * The value -1 means no edge is picked. endIndex is always the vertex after startIndex,
         * wrapping to 0.
         */
        private int startIndex = -1, endIndex = -1;
        private CollagePoint savedStart;
        private CollagePoint savedEnd;
        /**
         * The touch offset from the last successful findEdge, applied again to each point that
         * moveEdge receives.
         */
        private CollagePoint offset;
        private int pointCount;

        public EdgeSegment(CollageArea polygon) {
            this.polygon = polygon;
            pointCount = polygon.getPointCount();
        }

        /**
         * Turns the pixel point into the unit space of the polygon's corners. For example, w =
         * 1000, h = 800 and point (500, 240) give (0.5, 0.3). The first edge i→i+1 that
         * isPointOnEdge accepts is picked. Any earlier saved corners are dropped, so restoreEdge
         * cannot undo a move made before this call.
         */
        public void findEdge(Point point, CollagePoint offset,
                             CollageChangePoint.Orientation orientation, float w, float h) {
            Point pt = new Point(point);
            if (offset != null) {
                // The offset is cut down to whole pixels before it is added.
                pt.offset((int) offset.x, (int) offset.y);
            }
            CollagePoint fp = new CollagePoint((float) (pt.x * 1.0 / w), (float) (pt.y * 1.0 / h));
            int index = -1;
            boolean hit = false;
            for (int i = 0; i < pointCount; i++) {
                int k = i + 1 >= pointCount ? 0 : i + 1;
                CollagePoint a = polygon.getPoint(i);
                CollagePoint b = polygon.getPoint(k);
                if (isPointOnEdge(fp, orientation, a, b)) {
                    index = i;
                    hit = true;
                    break;
                }
            }

            if (hit) {
                startIndex = index;
                endIndex = index + 1 >= pointCount ? 0 : index + 1;
                this.offset = offset;
            } else {
                startIndex = -1;
                endIndex = -1;
                this.offset = null;
            }
            savedStart = null;
            savedEnd = null;
        }

        /**
         * The orientation rules out one kind of edge. Vertical gives false for an edge of constant
         * x. Horizontal gives false for an edge of constant y. Among slanted edges, vertical gives
         * false for slopes beyond ±1 and horizontal gives false for the rest.
         */
        private boolean isPointOnEdge(CollagePoint point, CollageChangePoint.Orientation orientation,
                                      CollagePoint start, CollagePoint end) {
            // 双方不同的条件下对方是需要互斥的
            if (start.x == end.x) {
                if (orientation == CollageChangePoint.Orientation.vertical) {
                    return false;
                }
                float d = Math.abs(point.x - start.x);
                return d < .013f;
            } else if (start.y == end.y) {
                if (orientation == CollageChangePoint.Orientation.horizontal) {
                    return false;
                }
                float d = Math.abs(point.y - start.y);
                return d < .013f;
            } else {
                // The distance is measured along y to the infinite line through start and end, so
                // a point past either corner can still count as on the edge.
                float k = (start.y - end.y) / (start.x - end.x);
                float b = start.y - start.x * k;
                if (k > 1 || k < -1) {
                    if (orientation == CollageChangePoint.Orientation.vertical) {
                        return false;
                    }
                } else {
                    if (orientation == CollageChangePoint.Orientation.horizontal) {
                        return false;
                    }
                }
                float y = k * point.x + b;
                float d = Math.abs(y - point.y);
                return d < .013f;
            }
        }

        /**
         * Returns true only when the new corners are rejected. With no picked edge it returns
         * false and changes nothing.
         */
        public boolean moveEdge(Point point, float w, float h) {
            Point pt = new Point(point);
            if (startIndex == -1 || endIndex == -1) {
                return false;
            }
            if (offset != null) {
                pt.offset((int) offset.x, (int) offset.y);
            }
            CollagePoint fp = new CollagePoint((float) (pt.x * 1.0 / w), (float) (pt.y * 1.0 / h));

            CollagePoint a = polygon.getPoint(startIndex);
            CollagePoint b = polygon.getPoint(endIndex);

            CollagePoint na = new CollagePoint(a);
            CollagePoint nb = new CollagePoint(b);
            // a1 is the vertex before the start corner and b1 the vertex after the end corner.
            // Each corner slides along the edge that joins it to one of these.
            int index0 = startIndex - 1 < 0 ? polygon.getPointCount() - 1 : startIndex - 1;
            CollagePoint a1 = polygon.getPoint(index0);
            int index1 = endIndex + 1 > polygon.getPointCount() - 1 ? 0 : endIndex + 1;
            CollagePoint b1 = polygon.getPoint(index1);

            // For an edge of constant x, both corners take x = fp.x. Each y is then found on the
            // line through the corner and its neighbour. Example: a = (0.5, 0), a1 = (0, 0), b =
            // (0.5, 1), b1 = (0, 1), fp.x = 0.6. This gives na = (0.6, 0) and nb = (0.6, 1).
            if (na.x == nb.x) {
                if (na.y == a1.y) {
                    na.x = fp.x;
                } else {
                    float k0 = (na.y - a1.y) / (na.x - a1.x);
                    float b0 = na.y - na.x * k0;
                    na.x = fp.x;
                    na.y = na.x * k0 + b0;
                }
                if (nb.y == b1.y) {
                    nb.x = fp.x;
                } else {
                    float k1 = (nb.y - b1.y) / (nb.x - b1.x);
                    float b1n = nb.y - nb.x * k1;
                    nb.x = fp.x;
                    nb.y = nb.x * k1 + b1n;
                }
            } else if (na.y == nb.y) {
                // This is the same as the case above with the axes swapped. Both corners take y =
                // fp.y, and each x comes from the corner's neighbouring line.
                if (na.x == a1.x) {
                    na.y = fp.y;
                } else {
                    float k0 = (na.y - a1.y) / (na.x - a1.x);
                    float b0 = na.y - na.x * k0;
                    na.y = fp.y;
                    na.x = (na.y - b0) / k0;
                }
                if (nb.x == b1.x) {
                    nb.y = fp.y;
                } else {
                    float k1 = (nb.y - b1.y) / (nb.x - b1.x);
                    float b1n = nb.y - nb.x * k1;
                    nb.y = fp.y;
                    nb.x = (nb.y - b1n) / k1;
                }
            } else {
                // For a slanted edge, the new edge is the parallel line with slope k0 through fp.
                // Each corner moves to where that line crosses the corner's neighbouring edge. A
                // vertical neighbour keeps x and a horizontal neighbour keeps y.
                float k0 = (na.y - nb.y) / (na.x - nb.x);
                float b0 = fp.y - fp.x * k0;
                if (na.x == a1.x) {
                    na.y = na.x * k0 + b0;
                } else if (na.y == a1.y) {
                    na.x = (na.y - b0) / k0;
                } else {
                    float k0n = (na.y - a1.y) / (na.x - a1.x);
                    float b0n = na.y - na.x * k0n;
                    // This is where the lines y = k0·x + b0 and y = k0n·x + b0n meet.
                    float x = (b0 - b0n) / (k0n - k0);
                    float y = k0n * x + b0n;
                    na.x = x;
                    na.y = y;
                }
                if (nb.x == b1.x) {
                    nb.y = nb.x * k0 + b0;
                } else if (nb.y == b1.y) {
                    nb.x = (nb.y - b0) / k0;
                } else {
                    float k1n = (nb.y - b1.y) / (nb.x - b1.x);
                    float b1n = nb.y - nb.x * k1n;
                    float x = (b0 - b1n) / (k1n - k0);
                    float y = k1n * x + b1n;
                    nb.x = x;
                    nb.y = y;
                }
            }
            // isRejected returns true when a corner is rejected. The move is kept only if
            // neither corner is rejected.
            boolean b2 = isRejected(na, a, a1);
            boolean b3 = isRejected(nb, b, b1);
            // The old corners are saved before the new ones are written in place, so that
            // restoreEdge can undo the move.
            if (!b2 && !b3) {
                savedStart = new CollagePoint(a);
                savedEnd = new CollagePoint(b);
                a.set(na);
                b.set(nb);
                return false;
            }
            // The saved corners are cleared, so a later restoreEdge leaves this segment's corners
            // alone; they were never written.
            savedStart = null;
            savedEnd = null;
            return true;
        }

        /**
         * Puts back only the corners saved by the last accepted moveEdge, even if another accepted
         * move came after it.
         */
        public void restoreEdge() {
            if (startIndex == -1 || endIndex == -1) {
                return;
            }

            if (savedStart != null) {
                polygon.getPoint(startIndex).set(savedStart);
            }
            if (savedEnd != null) {
                polygon.getPoint(endIndex).set(savedEnd);
            }
        }

        public void reset() {
            startIndex = -1;
            endIndex = -1;
            savedStart = null;
            savedEnd = null;
            offset = null;
        }

        /**
         * pt is the proposed corner, p1 the current corner and p2 the neighbouring vertex it
         * slides toward. The corner is rejected if it leaves the unit square or lies within the
         * box threshold of p2 on both axes. It is also rejected if, on an axis where p1 and p2
         * differ, it reaches or passes p2.
         */
        private boolean isRejected(CollagePoint pt, CollagePoint p1, CollagePoint p2) {
            boolean b = false;
            if (pt.x < 0 || pt.x > 1) {
                b = true;
            }
            if (pt.y < 0 || pt.y > 1) {
                b = true;
            }
            if ((Math.abs(pt.x - p2.x) < .06666667f + CollagePathUtils.MARGIN / 1080f &&
                    Math.abs(pt.y - p2.y) < .06666667f + CollagePathUtils.MARGIN / 1080f)) {
                b = true;
            }
            // Example: p1.x = 0.5 and p2.x = 0 allow only pt.x > 0, so pt.x = 0 is rejected.
            if (p1.x > p2.x) {
                b |= (pt.x <= p2.x);
            } else if (p1.x < p2.x) {
                b |= (pt.x >= p2.x);
            }
            if (p1.y > p2.y) {
                b |= (pt.y <= p2.y);
            } else if (p1.y < p2.y) {
                b |= (pt.y >= p2.y);
            }
            return b;
        }

    }

    /**
     * isSameLine reads only pointA and pointC. pointB and pointD are stored but never read.
     */
    private class EdgeQuad {

        CollagePoint pointA;
        CollagePoint pointB;
        CollagePoint pointC;
        CollagePoint pointD;

        public EdgeQuad(CollagePoint pointA, CollagePoint pointB, CollagePoint pointC, CollagePoint pointD) {
            this.pointA = pointA;
            this.pointB = pointB;
            this.pointC = pointC;
            this.pointD = pointD;
        }
    }
}
