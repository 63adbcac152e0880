package unnamed;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.Log;

/**
 * Representation of a WebVTT cue.
 */
final class WebvttCue extends com.google.android.exoplayer2.text.Cue {

    // Timing of the cue.
    public final long startTime;
    public final long endTime;

    public WebvttCue(CharSequence text) {
        this(0, 0, text);
    }

    public WebvttCue(long startTime, long endTime, CharSequence text) {
        this(
                startTime,
                endTime,
                text,
                /* textAlignment= */ null,
                /* line= */ Float.MIN_VALUE,
                /* lineType= */ Integer.MIN_VALUE,
                /* lineAnchor= */ Integer.MIN_VALUE,
                /* position= */ Float.MIN_VALUE,
                /* positionAnchor= */ Integer.MIN_VALUE,
                /* width= */ Float.MIN_VALUE);
    }

    public WebvttCue(
            long startTime,
            long endTime,
            CharSequence text,
            Layout.Alignment textAlignment,
            float line,
            int lineType,
            int lineAnchor,
            float position,
            int positionAnchor,
            float width) {
        super(
                text,
                textAlignment,
                line,
                lineType,
                lineAnchor,
                position,
                positionAnchor,
                width);

        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Returns whether both inherited layout values checked here are still unset
     * ({@code Float.MIN_VALUE}).
     */
    public boolean hasDefaultLine() {
        return line == Float.MIN_VALUE && position == Float.MIN_VALUE;
    }

    /**
     * A builder for {@link WebvttCue}s.
     */
    public static final class Builder {

        private long startTime;
        private long endTime;
        private SpannableStringBuilder text;
        private Layout.Alignment alignment;
        private float line;
        private int lineType;
        private int lineAnchor;
        private float textPosition;
        private int positionAnchor;
        private float width;

        public Builder() {
            reset();
        }

        public void reset() {
            startTime = 0;
            endTime = 0;
            text = null;
            alignment = null;
            line = Float.MIN_VALUE;
            lineType = Integer.MIN_VALUE;
            lineAnchor = Integer.MIN_VALUE;
            textPosition = Float.MIN_VALUE;
            positionAnchor = Integer.MIN_VALUE;
            width = Float.MIN_VALUE;
        }

        public WebvttCue build() {
            // Special case for a text position set without an anchor. Derive the anchor
            // from the alignment before constructing the cue.
            if (textPosition != Float.MIN_VALUE && positionAnchor == Integer.MIN_VALUE) {
                updatePositionAnchor();
            }

            return new WebvttCue(
                    startTime,
                    endTime,
                    text,
                    alignment,
                    line,
                    lineType,
                    lineAnchor,
                    textPosition,
                    positionAnchor,
                    width);
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setText(SpannableStringBuilder text) {
            this.text = text;
            return this;
        }

        public Builder setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setLine(float line) {
            this.line = line;
            return this;
        }

        public Builder setLineType(int lineType) {
            this.lineType = lineType;
            return this;
        }

        public Builder setLineAnchor(int lineAnchor) {
            this.lineAnchor = lineAnchor;
            return this;
        }

        public Builder setTextPosition(float textPosition) {
            this.textPosition = textPosition;
            return this;
        }

        public Builder setPositionAnchor(int positionAnchor) {
            this.positionAnchor = positionAnchor;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        private Builder updatePositionAnchor() {
            if (alignment == null) {
                positionAnchor = Integer.MIN_VALUE;
            } else {
                switch (alignment) {
                    case ALIGN_NORMAL:
                        positionAnchor = 0;
                        break;
                    case ALIGN_CENTER:
                        positionAnchor = 1;
                        break;
                    case ALIGN_OPPOSITE:
                        positionAnchor = 2;
                        break;
                    default:
                        Log.w("WebvttCueBuilder", "Unrecognized alignment: " + alignment);
                        positionAnchor = 0;
                        break;
                }
            }

            return this;
        }
    }

}
