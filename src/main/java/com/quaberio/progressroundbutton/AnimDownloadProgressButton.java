/*
 * Draws the whole button itself in onDraw and never calls the TextView's own drawing. The method
 * fills a round-ended shape with the second colour, then fills the part up to the progress with
 * the background colour while state is 1. It strokes the border in the background colour and then
 * centres the label. The label is drawn again in the cover colour, clipped to the progress part.
 * Each setter only stores its value and calls invalidate, so the order in which they are called
 * does not matter.
 */
package com.quaberio.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Rounded button with a download state. Idle (0) and applied (2): filled with the second
 * background colour, bordered with the background colour, text in the text colour. Downloading
 * (1): the part up to the progress (0-100) is filled with the background colour and the text over
 * it takes the cover colour.
 */
public class AnimDownloadProgressButton extends TextView {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float borderWidth;
    private int backgroundColor;
    private int backgroundSecondColor;
    private int textColor;
    private int textCoverColor;
    private int state;
    private float progress;

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The border is one density-independent pixel wide.
        borderWidth = getResources().getDisplayMetrics().density;
    }

    public void setProgressBtnBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressBtnBackgroundSecondColor(int color) {
        backgroundSecondColor = color;
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        // The colour is stored for onDraw and is not passed to TextView.
        textColor = color;
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        invalidate();
    }

    public Paint getTextPaint() {
        // This is the TextView's own paint, so changing its size or typeface changes the drawn
        // label.
        return getPaint();
    }

    /**
     * @param state 0 idle, 1 downloading, 2 applied
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * @param progress percent, 0 to 100
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float half = borderWidth / 2f;
        // Insetting by half the stroke keeps the border inside the view.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        // A radius of half the height gives fully round ends.
        final float radius = bounds.height() / 2f;

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundSecondColor);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        // The cover is measured on the full width. Width 300 at progress 40 gives 120, and
        // progress 150 is clamped to 300.
        final float coverRight = getWidth() * Math.max(0f, Math.min(100f, progress)) / 100f;
        if (state == 1) {
            canvas.save();
            // Clipping lets the same round shape be filled only up to the progress, so its round
            // left end is kept.
            canvas.clipRect(0, 0, coverRight, getHeight());
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
            canvas.restore();
        }
        // The border is drawn after the fills so that it stays on top.
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(borderWidth);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);

        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint textPaint = getPaint();
        final String label = text.toString();
        final float x = (getWidth() - textPaint.measureText(label)) / 2f;
        // Ascent is negative. With ascent -30, descent 10 and height 100, the baseline sits at 50
        // + 10 = 60, which centres the glyphs.
        final float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        textPaint.setColor(textColor);
        canvas.drawText(label, x, y, textPaint);
        if (state == 1) {
            canvas.save();
            // The cover text is drawn at the same position and clipped to the filled part, so the
            // label changes colour where the fill ends.
            canvas.clipRect(0, 0, coverRight, getHeight());
            textPaint.setColor(textCoverColor);
            canvas.drawText(label, x, y, textPaint);
            canvas.restore();
        }
    }
}
