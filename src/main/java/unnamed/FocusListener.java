package unnamed;

/**
 * Told by FocusController when a focus starts at a point (-1, -1 for the centre), fails or
 * succeeds.
 */
public interface FocusListener {
    void onFocusStart(int x, int y);

    void onFocusFailed();

    void onFocusSuccess();
}
