/*
 * Callback with a single no-argument notification that an action completed.
 */
package unnamed;

public interface ActionListener {
    void onComplete();
}
