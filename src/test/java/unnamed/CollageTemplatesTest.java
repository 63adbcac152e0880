/*
 * Checks the geometry of every collage template for 1 to 12 photos, in coordinates from 0 to 1.
 * The first test checks counts: each list is non-empty, its first layout has one cell per photo,
 * and every layout reports isEnabled false. The second samples a 97 by 97 grid and requires each
 * point to lie in exactly one cell, using the ray-casting contains. The third requires every
 * corner value inside the box, exactly on the border or clearly away from it, and near-equal
 * corners to be identical.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollagePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageTemplatesTest {

    /**
     * Samples are offset by 0.37 and 0.61 of a step, so they miss round fractions where edges lie:
     * sx 48 gives 48.37 / 97, about 0.4987, not 0.5.
     */
    private static final int SAMPLES = 97;

    /** Point in polygon by ray casting; samples never lie on an edge. */
    private static boolean contains(CollageArea area, float x, float y) {
        boolean inside = false;
        int n = area.getPointCount();
        // j trails i by one and starts at the last vertex, so the closing edge from the last point
        // to the first is tested too.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            CollagePoint a = area.getPoint(i);
            CollagePoint b = area.getPoint(j);
            // An edge counts when it crosses the horizontal line through the point to the right of
            // x. Ends with equal y fail the first test, so a flat edge never reaches the division.
            // For the unit square and (0.5, 0.5), only the right edge, crossing at x 1, flips
            // inside, giving true.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Test
    public void everyCountFrom1To12HasLayoutsWhoseDefaultHoldsOneCellPerPhoto() {
        for (int count = 1; count <= 12; count++) {
            List<CollageTemplate> layouts = CollageTemplates.templatesByCount.get(count);
            assertFalse("count " + count, layouts.isEmpty());
            assertEquals("count " + count, count, layouts.get(0).getCellCount());
            for (CollageTemplate layout : layouts) {
                assertFalse("edges of collage layouts can be dragged", layout.isEnabled());
                // With one photo, only the first layout is held to one cell.
                if (count > 1) {
                    assertEquals("count " + count + " layout " + layout.id, count, layout.getCellCount());
                }
            }
        }
    }

    @Test
    public void cellsCoverTheBoxWithNoGapOrOverlap() {
        for (int count = 1; count <= 12; count++) {
            for (CollageTemplate layout : CollageTemplates.templatesByCount.get(count)) {
                for (int sx = 0; sx < SAMPLES; sx++) {
                    for (int sy = 0; sy < SAMPLES; sy++) {
                        float x = (sx + 0.37f) / SAMPLES;
                        float y = (sy + 0.61f) / SAMPLES;
                        int hits = 0;
                        for (int i = 0; i < layout.getCellCount(); i++) {
                            if (contains(layout.getCell(i), x, y)) {
                                hits++;
                            }
                        }
                        // Zero hits marks a gap, and two or more an overlap.
                        assertEquals("layout " + layout.id + " at " + x + "," + y, 1, hits);
                    }
                }
            }
        }
    }

    @Test
    public void outerEdgesAreExactAndSharedCornersIdentical() {
        for (int count = 1; count <= 12; count++) {
            for (CollageTemplate layout : CollageTemplates.templatesByCount.get(count)) {
                List<CollagePoint> points = new ArrayList<>();
                for (int i = 0; i < layout.getCellCount(); i++) {
                    for (int k = 0; k < layout.getCell(i).getPointCount(); k++) {
                        points.add(layout.getCell(i).getPoint(k));
                    }
                }
                for (CollagePoint p : points) {
                    for (float v : new float[]{p.x, p.y}) {
                        assertTrue("layout " + layout.id, v >= 0f && v <= 1f);
                        assertTrue("layout " + layout.id + " near-border value " + v,
                                v == 0f || v == 1f || (v > 0.001f && v < 0.999f));
                    }
                    for (CollagePoint q : points) {
                        boolean near = Math.abs(p.x - q.x) < 0.001f && Math.abs(p.y - q.y) < 0.001f;
                        // Corners closer than 0.001 on both axes must be exactly equal; each point
                        // also meets itself, which always passes.
                        assertTrue("layout " + layout.id, !near || (p.x == q.x && p.y == q.y));
                    }
                }
            }
        }
    }
}
