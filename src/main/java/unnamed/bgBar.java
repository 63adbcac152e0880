package unnamed;

/**
 * The camera's photo modes in the order the mode button steps through them: 0 = 4:3, 1 = square,
 * 2 = full view. The first one is the mode the camera starts in.
 */
public class bgBar {
    public static final int[] MODES = {0, 1, 2};
}
