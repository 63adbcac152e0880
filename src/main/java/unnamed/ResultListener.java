/*
 * Single-method callback that receives one Result object.
 */
package unnamed;

public interface ResultListener {
    void onResult(Result result);
}
