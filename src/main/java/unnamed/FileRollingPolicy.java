package unnamed;

import java.io.IOException;

public interface FileRollingPolicy {

  /**
   * Executes any rollover logic required. If this was achieved without throwing an exception
   * then rollOver should return true if and only if the appender is required to perform the rollOver
   * by resetting its streams.
   */
  boolean rollFileOver() throws IOException;

  /**
   * Stop any timer based actions associated with the rolling policy so
   * that the timer thread can unload cleanly.
   */
  void cancelTimeBasedFileRollOver();
}
