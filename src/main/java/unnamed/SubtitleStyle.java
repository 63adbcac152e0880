/*
 * One subtitle style rule that pairs selector parts (id, tag name, class name and a set of class
 * names) with text attributes, and scores how well the rule matches an element. Bold, italic,
 * underline and line-through use -1 for unset, 0 for off and 1 for on. Colors carry separate flags
 * so an unset color can be told apart from a stored one.
 */
package unnamed;

import android.text.Layout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class SubtitleStyle {
    private int backgroundColor;
    private List<String> classNames;
    private String className;
    private String fontFamily;
    private String id;
    private int italic;
    private int bold;
    private int underline;
    private int lineThrough;
    private int fontColor;
    private boolean hasFontColor;
    private boolean hasBackgroundColor;
    private int fontSizeUnit;
    private float fontSize;
    private Layout.Alignment textAlignment;
    private String tagName;

    /**
     * Font size and stored color values are left as they are. Clearing the has-color flags is what
     * makes the colors count as unset.
     */
    public void reset() {
        this.id = "";
        this.tagName = "";
        this.classNames = Collections.emptyList();
        this.className = "";
        this.fontFamily = null;
        this.hasFontColor = false;
        this.hasBackgroundColor = false;
        this.italic = -1;
        this.bold = -1;
        this.underline = -1;
        this.lineThrough = -1;
        this.fontSizeUnit = -1;
        this.textAlignment = null;
    }

    public SubtitleStyle() {
        reset();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setClassNames(String[] classNames) {
        this.classNames = Arrays.asList(classNames);
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int matchScore(String id, String tagName, String[] classNames, String className) {
        int score = 0;
        // A rule with no selector parts only matches elements whose tagName is empty, scoring 1;
        // every other element scores 0.
        if (!this.id.isEmpty() || !this.tagName.isEmpty() || !this.classNames.isEmpty() || !this.className.isEmpty()) {
            // Weights are 1073741824 for id, 2 for tag name, 4 for className and 4 for each
            // required class. A mismatch on any part the rule sets yields -1, which ends in a
            // score of 0.
            int idScore = matchPart(0, this.id, id, 1073741824);
            int tagScore = matchPart(idScore, this.tagName, tagName, 2);
            int classNameScore = matchPart(tagScore, this.className, className, 4);
            if (classNameScore == -1) {
                score = 0;
            } else {
                // Every class of the rule must be among the element's classNames, which must not
                // be null. For example, a rule with tag p and classes a and b scores 2 + 2 * 4 =
                // 10 against tag p with classes a, b and c; if b is missing, the score is 0.
                if (Arrays.asList(classNames).containsAll(this.classNames)) {
                    score = classNameScore + (this.classNames.size() * 4);
                }
            }
        } else if (tagName.isEmpty()) {
            score = 1;
        }
        return score;
    }

    public int getDecorationFlags() {
        // Returns -1 only when both are unset. Otherwise bit 1 is underline and bit 2 is
        // line-through, so both on gives 3, and underline off with line-through unset gives 0.
        if (this.underline == -1 && this.lineThrough == -1) {
            return -1;
        }
        return (this.underline == 1 ? 1 : 0) | (this.lineThrough == 1 ? 2 : 0);
    }

    public boolean isItalic() {
        return this.italic == 1;
    }

    public boolean isBold() {
        return this.bold == 1;
    }

    public SubtitleStyle setBold(boolean bold) {
        this.bold = bold ? 1 : 0;
        return this;
    }

    public SubtitleStyle setUnderline(boolean underline) {
        this.underline = underline ? 1 : 0;
        return this;
    }

    public SubtitleStyle setLineThrough(boolean lineThrough) {
        this.lineThrough = lineThrough ? 1 : 0;
        return this;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public SubtitleStyle setFontFamily(String fontFamily) {
        // The name is stored lower-cased with ExoPlayer's locale-independent toLowerInvariant, so
        // mixed-case input is kept in one form.
        this.fontFamily = com.google.android.exoplayer2.util.Util.toLowerInvariant(fontFamily);
        return this;
    }

    public int getFontColor() {
        // Throws IllegalStateException until setFontColor runs, so call hasFontColorSet first.
        // getBackgroundColor follows the same rule.
        if (this.hasFontColor) {
            return this.fontColor;
        }
        throw new IllegalStateException("Font color not defined");
    }

    public SubtitleStyle setFontColor(int fontColor) {
        this.fontColor = fontColor;
        this.hasFontColor = true;
        return this;
    }

    public boolean hasFontColorSet() {
        return this.hasFontColor;
    }

    public int getBackgroundColor() {
        if (this.hasBackgroundColor) {
            return this.backgroundColor;
        }
        throw new IllegalStateException("Background color not defined.");
    }

    public SubtitleStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.hasBackgroundColor = true;
        return this;
    }

    public boolean hasBackgroundColorSet() {
        return this.hasBackgroundColor;
    }

    public Layout.Alignment getTextAlignment() {
        return this.textAlignment;
    }

    public int getFontSizeUnit() {
        return this.fontSizeUnit;
    }

    public float getFontSize() {
        return this.fontSize;
    }

    private static int matchPart(int score, String value, String selectorAttribute, int scoreIncrement) {
        // An empty rule value does not constrain the element and passes the score through. A score
        // of -1 stays -1, so one mismatch ends the match.
        if (!value.isEmpty() && score != -1) {
            return value.equals(selectorAttribute) ? score + scoreIncrement : -1;
        }
        return score;
    }
}
