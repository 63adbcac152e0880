/*
 * Callback for a success or failure state change and for a reset.
 */
package unnamed;

public interface StateListener {
    void onStateChanged(boolean success);

    void onReset();
}
