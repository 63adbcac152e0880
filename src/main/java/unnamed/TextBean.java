/*
 * Describes a text item that keeps its lines and their natural size, measured once at a fixed text
 * size, so that historyView can give its frame the text's shape. At draw time the text size is
 * scaled so that the widest line fills the frame's width. setText and setTypeface measure again,
 * while setTextColor only changes the paint. draw turns the canvas about the frame's centre and
 * applies the item's scale around the text only, then restores that scale before the outline and
 * handles, so the frame turns with the text but is never scaled or mirrored.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A text item of an additive view. Its lines are drawn centred and sized to fill the width of the
 * item; the item keeps the shape of the text as measured at TEXT_SIZE.
 */
public class TextBean extends mosaicBar {

    /**
     * The size that measure works at: naturalWidth and naturalHeight are pixels at this size, and
     * draw scales the letters from it.
     */
    private static final float TEXT_SIZE = 64f;

    /**
     * Shared by measure and draw, which both set its text size, so measure resets it to TEXT_SIZE
     * each time.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private String[] lines;
    /**
     * Width of the widest line at TEXT_SIZE, kept at least 1 so that the division in draw stays
     * finite.
     */
    private float naturalWidth;
    private float naturalHeight;

    public TextBean(String text) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xccFFFFFF);
        outlinePaint.setStrokeWidth(2);
        // Measured last, after the paint is set up, so the natural size uses the centred paint;
        // text must not be null, since measure splits it.
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        measure();
    }

    public void setTypeface(Typeface typeface) {
        // A new typeface changes line widths and spacing, so the natural size is measured again;
        // the frame itself is not resized here.
        textPaint.setTypeface(typeface);
        measure();
    }

    public void setTextColor(int color) {
        // The size does not depend on colour, so nothing is measured; draw later overrides the
        // colour's alpha with the opacity.
        textPaint.setColor(color);
    }

    private void measure() {
        // Limit -1 keeps trailing empty strings: "ab\n" gives two lines, the second empty, and it
        // still takes a line of height.
        lines = text.split("\n", -1);
        textPaint.setTextSize(TEXT_SIZE);
        // Starts at 1, not 0, so that an empty text still has a width to divide by.
        naturalWidth = 1;
        for (String line : lines) {
            naturalWidth = Math.max(naturalWidth, textPaint.measureText(line));
        }
        // Height is the font spacing times the number of lines, e.g. a spacing of 75 and 2 lines
        // give 150.
        naturalHeight = textPaint.getFontSpacing() * lines.length;
    }

    float getNaturalWidth() {
        return naturalWidth;
    }

    float getNaturalHeight() {
        return naturalHeight;
    }

    /**
     * The largest width, as a fraction of the screen width, at which the letters are twice
     * TEXT_SIZE; it grows with the length of the text.
     */
    @Override
    public float getMaxScale() {
        // For a 720 px display and a text 180 px wide at TEXT_SIZE, this gives 0.5: a frame 360 px
        // wide, where the letters are drawn at 64 * 360 / 180 = 128.
        return naturalWidth * 2 / Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public float getMinScale() {
        return 0.05f;
    }

    /** Text has no side handles. */
    @Override
    public boolean hasLeftHandle() {
        return false;
    }

    @Override
    public boolean hasRightHandle() {
        return false;
    }

    @Override
    public boolean hasTopHandle() {
        return false;
    }

    @Override
    public boolean hasBottomHandle() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Rect viewRect, RectF clip, boolean drawOutline) {
        // A copy of the frame, moved from the items' coordinates to the view's origin, where the
        // canvas draws.
        RectF rect = new RectF(getBaseRect());
        rect.offset(-viewRect.left, -viewRect.top);
        int save = canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.rotate(getRotation(), rect.centerX(), rect.centerY());
        // A second save lets the scale, which mirrors the text when negative, be undone before the
        // outline is drawn, while the rotation stays.
        int textSave = canvas.save();
        canvas.scale(getScaleX(), getScaleY(), rect.centerX(), rect.centerY());
        // A frame twice naturalWidth gives letters at 128.
        float size = TEXT_SIZE * rect.width() / naturalWidth;
        textPaint.setTextSize(size);
        // An opacity of 0..1 becomes an alpha of 0..255.
        textPaint.setAlpha((int) (getOpacity() * 255));
        float lineHeight = textPaint.getFontSpacing();
        // The block of lines is centred on the frame's centre, and the negative ascent moves the
        // first baseline down from the block's top. For example, centre 500, spacing 75 and 2
        // lines put the top at 425.
        float baseline = rect.centerY() - lineHeight * lines.length / 2 - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, rect.centerX(), baseline, textPaint);
            baseline += lineHeight;
        }
        canvas.restoreToCount(textSave);
        if (drawOutline) {
            RectF delete = getDeleteHandle();
            RectF drag = getDragHandle();
            // The outline runs between the centres of the delete and drag handles, which are the
            // opposite corners of the frame laid out by historyView.
            canvas.drawRect(delete.centerX() - viewRect.left, delete.centerY() - viewRect.top,
                    drag.centerX() - viewRect.left, drag.centerY() - viewRect.top, outlinePaint);
            drawHandle(canvas, delete, viewRect, 0xFFFF6671);
            drawHandle(canvas, getOpacityHandle(), viewRect, 0xFF9E9E9E);
            drawHandle(canvas, getFlipHandle(), viewRect, 0xFF4A90E2);
            drawHandle(canvas, drag, viewRect, 0xFFFFFFFF);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Each handle is a circle at the centre of its rect, with a radius of a third of the rect's
     * width. Only the corner handles are drawn, because text has no side handles.
     */
    private void drawHandle(Canvas canvas, RectF handle, Rect viewRect, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(handle.centerX() - viewRect.left, handle.centerY() - viewRect.top,
                handle.width() / 3, handlePaint);
    }
}
