/*
 * Holds a subtitle span's style, in which every field can be unset. cascadeFrom copies only unset
 * fields from an ancestor and never overwrites a set one. If it is called on the nearest ancestor
 * first and the farthest last, the nearest set value wins. Bold and italic are kept as three-state
 * ints and combined into a Typeface style by getStyle.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Layout;

/**
 * Style of a subtitle span. A value this style leaves unset (-1, null, no colour) is taken from
 * the styles cascaded into it.
 */
final class SpanStyle {
    private static final int UNSET = -1;

    private String fontFamily;
    private int fontColor;
    /**
     * Colours need a separate flag because any int, including 0, is a valid colour, so no sentinel
     * value is free to mean unset.
     */
    private boolean hasFontColor;
    private int backgroundColor;
    private boolean hasBackgroundColor;
    /**
     * These three-state fields use UNSET for unset and 1 for on; the getters test only for 1, so
     * any other set value reads as off.
     */
    private int linethrough = UNSET;
    private int underline = UNSET;
    private int bold = UNSET;
    private int italic = UNSET;
    private int fontSizeUnit = UNSET;
    private float fontSize;
    private Layout.Alignment textAlign;

    /**
     * Returns -1 when neither bold nor italic is set, else a Typeface style.
     */
    public int getStyle() {
        if (bold == UNSET && italic == UNSET) {
            return UNSET;
        }
        // Example: bold 1 with italic UNSET gives BOLD | NORMAL = BOLD; bold 0 with italic 1 gives
        // ITALIC.
        return (bold == 1 ? Typeface.BOLD : Typeface.NORMAL) | (italic == 1 ? Typeface.ITALIC : Typeface.NORMAL);
    }

    public boolean isLinethrough() {
        return linethrough == 1;
    }

    public boolean isUnderline() {
        return underline == 1;
    }

    public boolean hasFontColor() {
        return hasFontColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public boolean hasBackgroundColor() {
        return hasBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public int getFontSizeUnit() {
        return fontSizeUnit;
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Fills every value this style leaves unset from {@code ancestor} (null is ignored).
     */
    public SpanStyle cascadeFrom(SpanStyle ancestor) {
        if (ancestor != null) {
            if (!hasFontColor && ancestor.hasFontColor) {
                fontColor = ancestor.fontColor;
                hasFontColor = true;
            }
            if (!hasBackgroundColor && ancestor.hasBackgroundColor) {
                backgroundColor = ancestor.backgroundColor;
                hasBackgroundColor = true;
            }
            if (fontFamily == null) {
                fontFamily = ancestor.fontFamily;
            }
            if (linethrough == UNSET) {
                linethrough = ancestor.linethrough;
            }
            if (underline == UNSET) {
                underline = ancestor.underline;
            }
            if (bold == UNSET) {
                bold = ancestor.bold;
            }
            if (italic == UNSET) {
                italic = ancestor.italic;
            }
            // Unit and size move together: while the unit is unset, any size held here is replaced
            // by the ancestor's size.
            if (fontSizeUnit == UNSET) {
                fontSizeUnit = ancestor.fontSizeUnit;
                fontSize = ancestor.fontSize;
            }
            if (textAlign == null) {
                textAlign = ancestor.textAlign;
            }
        }
        // Returns this so that cascades over several ancestors can be chained.
        return this;
    }
}
