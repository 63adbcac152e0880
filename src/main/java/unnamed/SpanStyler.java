package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.util.Map;

/**
 * Utility methods for resolving and applying cascading styles to WebVTT spans.
 */
final class SpanStyler {

    /**
     * Cascades the styles named in {@code styles} onto {@code current}, creating a new style
     * when {@code current} is null and several styles are named.
     */
    public static SpanStyle resolveStyles(
            SpanStyle current, String[] styles, Map<String, SpanStyle> styleLookup) {
        if (current == null && styles == null) {
            return null;
        } else if (current == null && styles.length == 1) {
            // Optimise the case where we aren't cascading styles.
            return styleLookup.get(styles[0]);
        } else if (current == null && styles.length > 1) {
            SpanStyle cascaded = new SpanStyle();
            for (int tagStyleIndex = 0; tagStyleIndex < styles.length; tagStyleIndex++) {
                String tagStyle = styles[tagStyleIndex];
                cascaded.cascadeFrom(styleLookup.get(tagStyle));
            }
            return cascaded;
        } else if (current != null && styles != null && styles.length == 1) {
            return current.cascadeFrom(styleLookup.get(styles[0]));
        } else if (current != null && styles != null && styles.length > 1) {
            for (int tagStyleIndex = 0; tagStyleIndex < styles.length; tagStyleIndex++) {
                String tagStyle = styles[tagStyleIndex];
                current.cascadeFrom(styleLookup.get(tagStyle));
            }
            return current;
        } else {
            return current;
        }
    }

    public static void applySpans(
            SpannableStringBuilder text, int start, int end, SpanStyle style) {
        if (style.getStyle() != -1) {
            text.setSpan(
                    new StyleSpan(style.getStyle()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isLinethrough()) {
            text.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isUnderline()) {
            text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.hasFontColor()) {
            text.setSpan(
                    new ForegroundColorSpan(style.getFontColor()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.hasBackgroundColor()) {
            text.setSpan(
                    new BackgroundColorSpan(style.getBackgroundColor()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.getFontFamily() != null) {
            text.setSpan(
                    new TypefaceSpan(style.getFontFamily()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.getTextAlign() != null) {
            text.setSpan(
                    new AlignmentSpan.Standard(style.getTextAlign()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Font size unit: 1 = pixels, 2 = em, 3 = percent.
        switch (style.getFontSizeUnit()) {
            case 1:
                text.setSpan(
                        new AbsoluteSizeSpan((int) style.getFontSize(), true),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                text.setSpan(
                        new RelativeSizeSpan(style.getFontSize()),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                text.setSpan(
                        new RelativeSizeSpan(style.getFontSize() / 100),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }
    }

    /**
     * Appends a newline unless the text, ignoring trailing spaces, is empty or already ends
     * with one.
     */
    static void ensureTrailingNewline(SpannableStringBuilder text) {
        int position = text.length() - 1;
        while (position >= 0 && text.charAt(position) == ' ') {
            position--;
        }
        if (position >= 0 && text.charAt(position) != '\n') {
            text.append('\n');
        }
    }

    /**
     * Normalize whitespace in the way required by WebVTT.
     */
    static String normalizeWhitespace(String text) {
        return text.replaceAll("\r\n", "\n")
                .replaceAll(" *\n *", "\n")
                .replaceAll("\n", " ")
                .replaceAll("[ \t\\x0B\f\r]+", " "); // \v == \x0B
    }

}
