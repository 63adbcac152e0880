/*
 * Sends four key-value property events through the analytics singleton. Shutdown flushes pending
 * reports first, then stops the tracker session and swallows any throwable from that call chain.
 */
package unnamed;

public class StatsReporter
  implements Task
{
  public void reportProperties()
  {
    Analytics.getInstance().logEvent(EventKeys.keys.first, EventValues.getFirst());
    Analytics.getInstance().logEvent(EventKeys.keys.second, EventValues.getSecond());
    Analytics.getInstance().logEvent(EventKeys.keys.third, EventValues.getThird());
    Analytics.getInstance().logEvent(EventKeys.keys.fourth, EventValues.getFourth());
  }
  
  public void shutdown()
  {
    ReportManager.getInstance().flush();
    try
    {
      Analytics.getInstance().getTracker().getSession().stop();
    }
    catch (Throwable ignored) {}
  }
}
