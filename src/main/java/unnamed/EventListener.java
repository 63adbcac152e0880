/*
 * Two no-argument callbacks, one for readiness and one for an error.
 */
package unnamed;

public interface EventListener {
    void onReady();
    void onError();
}
