/*
 * Reports whether a load succeeded or failed, passing its TimeRecord either way.
 */
package unnamed;

public interface LoadListener3 {
    void onLoadSucceeded(TimeRecord timeRecord);
    void onLoadFailed(TimeRecord timeRecord);
}
