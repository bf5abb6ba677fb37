/*
 * Common contract for read tasks that drive and consume a session's input.
 */
package programmer;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface ReadTask {
  boolean start();
  boolean stop();
  void forget();
  int poll();
  int read() throws IOException, TimeoutException;
}
