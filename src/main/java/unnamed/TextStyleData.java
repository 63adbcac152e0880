package unnamed;

class TextStyleData {
    boolean hasForegroundColor;
    /* package */ int foregroundColor;
    /* package */ int backgroundColor;
    /* package */ int fontSize;
    /* package */ int[] colorBytes;
    /* package */ boolean underline;
    /* package */ int fontStyle;
    /* package */ int textSizeValue;
    /* package */ int textSizeUnit;
    /* package */ int fontWeight;
    /* package */ int textAlign;
}
