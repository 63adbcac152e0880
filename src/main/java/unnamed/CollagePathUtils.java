/*
 * Builds android Path outlines for collage areas, either as straight-edged closed polygons or with
 * each vertex replaced by a cubic curve. buildPolygonPath fills a caller's Path after resetting
 * it, and createPolygonPath does the same into a new Path that it returns. Both walk the area's
 * vertices in index order, starting and ending at the midpoint of the edge from vertex 0 to vertex
 * 1. Each rounded vertex goes through addRoundedCorner, which uses computeCornerPoint to find
 * where the curve leaves one adjoining edge and joins the other, capping each cut at that edge's
 * length.
 */
package unnamed;

import android.graphics.Path;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollagePoint;
import com.app.OneApplication;
import com.quaberio.utils.AngleUtils;
import com.quaberio.utils.DensityUtils;
import com.quaberio.utils.Line;

public class CollagePathUtils {

    /**
     * Full corner radius in pixels for radiusPercent 100, converted from 75 dp with the
     * application context when the class loads; radiusPercent scales it linearly.
     */
    public static final int ROUND_RADIUS = DensityUtils.dpToPx(OneApplication.getContext(), 75);

    public static final int MARGIN = DensityUtils.dpToPx(OneApplication.getContext(), 30);

    /**
     * Returns a new point, so callers may change the result without touching either input.
     */
    private static CollagePoint midPoint(CollagePoint start, CollagePoint end) {
        float midX = (start.x + end.x) / 2;
        float midY = (start.y + end.y) / 2;

        return new CollagePoint(midX, midY);
    }

    public static void addRoundedCorner(
            Path path,
            float prevX,
            float prevY,
            float currentX,
            float currentY,
            float nextX,
            float nextY,
            int radiusPercent) {
        // Vectors from the corner to the previous and next points; the corner becomes the origin
        // for the geometry below.
        float x1 = prevX - currentX;
        float y1 = prevY - currentY;
        float x2 = nextX - currentX;
        float y2 = nextY - currentY;
        // ROUND_RADIUS * radiusPercent is formed as an int and turned to float before dividing by
        // 100, so 40 percent yields exactly 0.4 of the radius instead of a truncated value.
        float radius = ROUND_RADIUS * radiusPercent * 1.0f / 100;
        float length1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        float length2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
        // computeCornerPoint reads these values as quadrant numbers, which restore the signs that
        // the slope alone cannot give.
        int angle1 = AngleUtils.angleOf(x1, y1);
        int angle2 = AngleUtils.angleOf(x2, y2);
        // The lines get y negated so slope and quadrant work on a y-up axis; the negations of p1.y
        // and p2.y below turn the results back to screen coordinates.
        Line l1 = new Line(x1, -y1, 0, -0f);
        Line l2 = new Line(x2, -y2, 0, -0f);

        // The cut along each edge is capped at that edge's length; with a 30 px radius and a 20 px
        // edge the cut is 20 px, so it never passes the neighbouring point.
        CollagePoint p1 = computeCornerPoint(l1, angle1, Math.min(length1, radius));
        p1.x += currentX;
        p1.y = -p1.y + currentY;

        CollagePoint p2 = computeCornerPoint(l2, angle2, Math.min(length2, radius));
        p2.x += currentX;
        p2.y = -p2.y + currentY;

        // The first control point equals the start, so the cubic bends toward the corner without
        // touching it and ends on the next edge at p2; the final lineTo leaves the path at nextX,
        // nextY.
        path.lineTo(p1.x, p1.y);
        path.cubicTo(p1.x, p1.y,
                currentX, currentY,
                p2.x, p2.y);
        path.lineTo(nextX, nextY);
    }

    /**
     * Returns a point at distance length from the origin along line l, first placed in the
     * positive quadrant from the absolute slope angle, then sign-mirrored by angle.
     */
    private static CollagePoint computeCornerPoint(
            Line l,
            int angle,
            float length) {
        CollagePoint point = new CollagePoint(0, 0);
        // Axis-parallel lines are handled separately because a vertical line has no finite slope;
        // both cases still start positive and rely on the mirroring below for direction.
        if (l.isHorizontal()) {
            point.x = length;
            point.y = 0;
        } else if (l.isVertical()) {
            point.x = 0;
            point.y = length;
        } else {
            float k = l.getSlope();
            // Converting to degrees and back leaves |atan(k)| in radians; for example slope -1
            // with length 10 gives a 45° angle and (7.07, 7.07) before mirroring.
            double angleV = Math.abs(Math.toDegrees(Math.atan(k)));
            float a = (float) Math.toRadians(angleV);
            point.x = (float) (length * Math.cos(a));
            point.y = (float) (length * Math.sin(a));
        }

        // mirror the point into the quadrant given by angle
        if (angle == 2) {
            point.x = -point.x;
        } else if (angle == 3) {
            point.x = -point.x;
            point.y = -point.y;
        } else if (angle == 4) {
            point.y = -point.y;
        }
        // Angle values other than 2, 3 and 4 leave the point in the positive quadrant; angle 3
        // turns (7.07, 7.07) into (-7.07, -7.07).
        return point;
    }

    /**
     * Clears the path first, so any earlier contour is dropped. The rounded branch reads vertex 1
     * unconditionally and so needs at least two vertices.
     */
    public static void buildPolygonPath(Path path, CollageArea area, float width, float height, int radiusPercent, int inset) {
        path.reset();
        if (radiusPercent != 0) {
            int pointCount = area.getPointCount();

            CollagePoint firstPoint = area.getPoint(0, width, height, inset);
            CollagePoint preCenterPoint = area.getPoint(1, width, height, inset);
            // The outline starts mid-edge rather than at a vertex so that every vertex, vertex 0
            // included, can be drawn as a rounded corner.
            CollagePoint centerPoint = midPoint(firstPoint, preCenterPoint);
            path.moveTo(centerPoint.x, centerPoint.y);

            // With four vertices the loop rounds vertices 1 and 2, the next step rounds vertex 3
            // toward the midpoint of edge 3-0, and the last step rounds vertex 0 back to the
            // start.
            for (int i = 1; i < pointCount - 1; i++) {
                CollagePoint point = area.getPoint(i, width, height, inset);
                CollagePoint nextPoint = area.getPoint(i + 1, width, height, inset);
                CollagePoint nextCenterPoint = midPoint(point, nextPoint);
                addRoundedCorner(path,
                        centerPoint.x,
                        centerPoint.y,
                        point.x,
                        point.y,
                        nextCenterPoint.x,
                        nextCenterPoint.y,
                        radiusPercent);
                // set copies into centerPoint in place, so after the first pass it no longer holds
                // the starting midpoint.
                centerPoint.set(nextCenterPoint);
            }

            CollagePoint lastPoint = area.getPoint(pointCount - 1, width, height, inset);
            CollagePoint lastCenterPoint = midPoint(firstPoint, lastPoint);
            addRoundedCorner(path,
                    centerPoint.x,
                    centerPoint.y,
                    lastPoint.x,
                    lastPoint.y,
                    lastCenterPoint.x,
                    lastCenterPoint.y,
                    radiusPercent);
            centerPoint.set(lastCenterPoint);

            // The starting midpoint is recomputed because centerPoint was overwritten; ending here
            // returns the outline to its first point, and this branch adds no close().
            CollagePoint point = midPoint(firstPoint, preCenterPoint);
            addRoundedCorner(path,
                    centerPoint.x,
                    centerPoint.y,
                    firstPoint.x,
                    firstPoint.y,
                    point.x,
                    point.y,
                    radiusPercent);
        } else {

            // With radius 0 the vertices are joined by straight lines in index order and the
            // contour is closed.
            int pointCount = area.getPointCount();

            CollagePoint firstPoint = area.getPoint(0, width, height, inset);
            path.moveTo(firstPoint.x, firstPoint.y);

            for (int i = 1; i < pointCount; i++) {
                CollagePoint point = area.getPoint(i, width, height, inset);
                path.lineTo(point.x, point.y);
            }

            path.close();
        }
    }

    /**
     * Same construction as buildPolygonPath, but into a freshly allocated Path that is returned to
     * the caller.
     */
    public static Path createPolygonPath(CollageArea area,
                                         float width,
                                         float height,
                                         int radiusPercent,
                                         int inset) {
        Path path = new Path();
        if (radiusPercent != 0) {
            int pointCount = area.getPointCount();

            CollagePoint firstPoint = area.getPoint(0, width, height, inset);
            CollagePoint preCenterPoint = area.getPoint(1, width, height, inset);
            CollagePoint centerPoint = midPoint(firstPoint, preCenterPoint);
            path.moveTo(centerPoint.x, centerPoint.y);

            for (int i = 1; i < pointCount - 1; i++) {
                CollagePoint point = area.getPoint(i, width, height, inset);
                CollagePoint nextPoint = area.getPoint(i + 1, width, height, inset);
                CollagePoint nextCenterPoint = midPoint(point, nextPoint);
                addRoundedCorner(path,
                        centerPoint.x,
                        centerPoint.y,
                        point.x,
                        point.y,
                        nextCenterPoint.x,
                        nextCenterPoint.y,
                        radiusPercent);
                centerPoint.set(nextCenterPoint);
            }

            CollagePoint lastPoint = area.getPoint(pointCount - 1, width, height, inset);
            CollagePoint lastCenterPoint = midPoint(firstPoint, lastPoint);
            addRoundedCorner(path,
                    centerPoint.x,
                    centerPoint.y,
                    lastPoint.x,
                    lastPoint.y,
                    lastCenterPoint.x,
                    lastCenterPoint.y,
                    radiusPercent);
            centerPoint.set(lastCenterPoint);

            CollagePoint point = midPoint(firstPoint, preCenterPoint);
            addRoundedCorner(path,
                    centerPoint.x,
                    centerPoint.y,
                    firstPoint.x,
                    firstPoint.y,
                    point.x,
                    point.y,
                    radiusPercent);
        } else {

            int pointCount = area.getPointCount();

            CollagePoint firstPoint = area.getPoint(0, width, height, inset);
            path.moveTo(firstPoint.x, firstPoint.y);

            for (int i = 1; i < pointCount; i++) {
                CollagePoint point = area.getPoint(i, width, height, inset);
                path.lineTo(point.x, point.y);
            }

            path.close();
        }
        return path;
    }

}
