package unnamed;

/**
 * Where an item goes on its view: its centre as fractions of the view, its rotation in degrees
 * and its width as a fraction of the view width.
 */
public class TextPosition {

    final float centerX;
    final float centerY;
    final float rotation;
    final float scale;

    public TextPosition(float centerX, float centerY, float rotation, float scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.rotation = rotation;
        this.scale = scale;
    }
}
