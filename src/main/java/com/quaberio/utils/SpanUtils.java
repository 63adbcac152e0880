/*
 * Keeps one growing SpannableStringBuilder and remembers where the last appended piece begins. The
 * set methods attach spans from that start to the current end, so they must follow the append they
 * style.
 */
package com.quaberio.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/** Builds styled text piece by piece: each set... call styles the piece appended last. */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start index of the last appended piece; it is 0 before any append.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpans(new ForegroundColorSpan(color));
    }

    public SpanUtils setFontSize(int px) {
        return setSpans(new AbsoluteSizeSpan(px));
    }

    public SpanUtils setSpans(Object... spans) {
        for (Object span : spans) {
            // Example: after append("ab") and append("cd"), start is 2 and the span covers 2..4.
            // EXCLUSIVE_EXCLUSIVE keeps later appends out of the span.
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder create() {
        // Returns the same builder, so later appends also show up in the text already handed out.
        return builder;
    }
}
