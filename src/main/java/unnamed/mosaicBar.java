package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * An item of an additive view that draws itself.
 */
public abstract class mosaicBar extends TransformableItem {

    /**
     * @param viewRect    the view, whose origin the item rects are relative to
     * @param clip        the area to draw in, or null
     * @param drawOutline draw the frame and handles of a selected item too
     */
    public abstract void draw(Canvas canvas, Rect viewRect, RectF clip, boolean drawOutline);
}
