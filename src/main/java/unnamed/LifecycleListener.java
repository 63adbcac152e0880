/*
 * Contract for start, stop and destroy lifecycle notifications.
 */
package unnamed;

public abstract interface LifecycleListener
{
  public abstract void onDestroy();
  
  public abstract void onStart();
  
  public abstract void onStop();
}
