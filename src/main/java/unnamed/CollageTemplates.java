/*
 * Builds, once when the class loads, the collage templates for each photo count from 1 to 12. The
 * static block fills them in order, so the first template of each count is its default. rows and
 * cols make equal grids, and Builder takes hand-placed cells. add numbers each template and
 * attaches one style per cell, or none. A one-photo template may hold several cells that repeat
 * the photo mirrored.
 */
package unnamed;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollageStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collage templates for 1 to 12 photos, the first of each list being the default. Points are
 * fractions of the collage box; the outer edges lie exactly on 0 or 1, and cells meeting at a corner
 * hold the same values there.
 */
public class CollageTemplates {

    /**
     * Keys are photo counts; each list keeps the order of the add calls, so index 0 is the default
     * layout for that count.
     */
    public static final Map<Integer, List<CollageTemplate>> templatesByCount = new HashMap<>();

    static {
        // One style object per flip combination, shared by every cell that uses it.
        CollageStyle flipH = new CollageStyle(0, true, false);
        CollageStyle flipV = new CollageStyle(0, false, true);
        CollageStyle flipHV = new CollageStyle(0, true, true);
        add(1, rows(1));
        // In a one-photo template the extra cells repeat the photo; styles go to cells in the
        // order rows or cols made them, and a null leaves that cell plain.
        add(1, rows(1, 1).setStyles(null, flipV));
        add(1, cols(1, 1).setStyles(null, flipH));
        // rows(2, 2) orders its cells top-left, top-right, bottom-left, bottom-right, so they get
        // no flip, flipH, flipV and flipHV.
        add(1, rows(2, 2).setStyles(null, flipH, flipV, flipHV));

        add(2, cols(1, 1));
        add(2, rows(1, 1));
        // Points are x,y pairs clockwise from the top left: cell 0's right edge runs from (0.6, 0)
        // to (0.4, 1), and cell 1 starts from that same edge.
        add(2, new Builder()
                .area(0f, 0f, 0.6f, 0f, 0.4f, 1f, 0f, 1f)
                .area(0.6f, 0f, 1f, 0f, 1f, 1f, 0.4f, 1f));
        // The same diagonal split turned on its side: the shared edge runs from (0, 0.6) on the
        // left to (1, 0.4) on the right.
        add(2, new Builder()
                .area(0f, 0f, 1f, 0f, 1f, 0.4f, 0f, 0.6f)
                .area(0f, 0.6f, 1f, 0.4f, 1f, 1f, 0f, 1f));

        add(3, cols(1, 2));
        add(3, rows(1, 2));
        add(3, rows(2, 1));
        add(3, cols(2, 1));
        add(3, cols(1, 1, 1));
        add(3, rows(1, 1, 1));
        // The slanted edge from (0.6, 0) to (0.4, 1) crosses y = 0.5 at x = 0.5, so both
        // right-hand cells start their dividing edge at (0.5, 0.5).
        add(3, new Builder()
                .area(0f, 0f, 0.6f, 0f, 0.4f, 1f, 0f, 1f)
                .area(0.6f, 0f, 1f, 0f, 1f, 0.5f, 0.5f, 0.5f)
                .area(0.5f, 0.5f, 1f, 0.5f, 1f, 1f, 0.4f, 1f));

        add(4, rows(2, 2));
        add(4, rows(1, 3));
        add(4, rows(3, 1));
        add(4, cols(1, 3));
        add(4, cols(3, 1));
        add(4, rows(1, 2, 1));

        add(5, rows(2, 3));
        add(5, rows(3, 2));
        add(5, cols(2, 3));
        add(5, rows(2, 1, 2));
        add(5, cols(3, 2));

        add(6, rows(3, 3));
        add(6, rows(2, 2, 2));
        add(6, rows(1, 2, 3));
        add(6, cols(1, 2, 3));

        add(7, rows(2, 3, 2));
        add(7, rows(3, 1, 3));
        add(7, cols(2, 3, 2));
        add(7, rows(1, 3, 3));

        add(8, rows(2, 2, 2, 2));
        add(8, rows(3, 2, 3));
        add(8, cols(3, 2, 3));
        add(8, rows(4, 4));

        add(9, rows(3, 3, 3));
        add(9, rows(2, 2, 2, 3));
        add(9, rows(4, 1, 4));
        add(9, cols(2, 3, 4));

        add(10, rows(3, 4, 3));
        add(10, rows(2, 3, 3, 2));
        add(10, rows(5, 5));
        add(10, cols(3, 4, 3));

        add(11, rows(4, 3, 4));
        add(11, rows(3, 3, 2, 3));
        add(11, cols(4, 3, 4));

        add(12, rows(3, 3, 3, 3));
        add(12, rows(4, 4, 4));
        add(12, rows(2, 4, 4, 2));
    }

    /**
     * Ids are count * 100 plus the position in the list, so the third two-photo template gets 202.
     * Styles shorter than the cell list leave the remaining cells with null.
     */
    private static void add(int count, Builder builder) {
        List<CollageTemplate> list = templatesByCount.get(count);
        if (list == null) {
            list = new ArrayList<>();
            templatesByCount.put(count, list);
        }
        CollageTemplate layout = new CollageTemplate(count * 100 + list.size());
        for (int i = 0; i < builder.areas.size(); i++) {
            layout.addArea(builder.areas.get(i), i < builder.styles.length ? builder.styles[i] : null);
        }
        list.add(layout);
    }

    /**
     * Rows of equal height; row i holds counts[i] cells of equal width.
     */
    private static Builder rows(int... counts) {
        // Example: rows(1, 2) gives one full-width cell over y 0..0.5, then cells x 0..0.5 and
        // 0.5..1 over y 0.5..1. Neighbouring rows and cells get their shared edge from the same
        // division, so the floats match exactly, and the last edge is exactly 1.
        Builder builder = new Builder();
        for (int i = 0; i < counts.length; i++) {
            float top = (float) i / counts.length;
            float bottom = (float) (i + 1) / counts.length;
            for (int j = 0; j < counts[i]; j++) {
                float left = (float) j / counts[i];
                float right = (float) (j + 1) / counts[i];
                builder.area(left, top, right, top, right, bottom, left, bottom);
            }
        }
        return builder;
    }

    /**
     * Columns of equal width; column i holds counts[i] cells of equal height.
     */
    private static Builder cols(int... counts) {
        // Cells are ordered column by column, each from top to bottom; for example, cols(1, 2)
        // gives the full-height left cell first.
        Builder builder = new Builder();
        for (int i = 0; i < counts.length; i++) {
            float left = (float) i / counts.length;
            float right = (float) (i + 1) / counts.length;
            for (int j = 0; j < counts[i]; j++) {
                float top = (float) j / counts[i];
                float bottom = (float) (j + 1) / counts[i];
                builder.area(left, top, right, top, right, bottom, left, bottom);
            }
        }
        return builder;
    }

    /**
     * styles starts empty, so a template built without setStyles gets null for every cell.
     */
    private static class Builder {
        final List<CollageArea> areas = new ArrayList<>();
        CollageStyle[] styles = {};

        /**
         * Every call here passes four corners as x,y pairs, clockwise from the top left.
         */
        Builder area(float... xy) {
            areas.add(new CollageArea(xy));
            return this;
        }

        /**
         * Replaces any earlier styles and may contain nulls for plain cells.
         */
        Builder setStyles(CollageStyle... styles) {
            this.styles = styles;
            return this;
        }
    }
}
