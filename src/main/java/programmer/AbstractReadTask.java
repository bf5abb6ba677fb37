package programmer;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class AbstractReadTask implements ReadTask {
  public final PortReader session;
  public final PortReader guard;
  public final ReaderState state;
  public volatile boolean done;
  public volatile boolean ready;
  public boolean handedOff;

  public AbstractReadTask(PortReader session, PortReader guard, ReaderState state) {
    this.session   = session;
    this.state     = state;
    this.guard     = guard;
    this.ready     = true;
    this.done      = false;
    this.handedOff = false;
  }

  /**
   * Return incoming byte if present, else -2 if no data available
   *
   * @return incoming byte, or -2 if no data present
   */
  public int poll() {
    return -2;
  }

  /**
   * Dump any data available in the input buffer
   */
  public void forget() {
    String msg = "%s.forget: Only call when timed out or waiting";
    throw new IllegalStateException(String.format(msg, state));
  }

  /**
   * Read a single byte
   *
   * @return read byte, or -2 if not in a reading state
   * @throws IOException
   * @throws TimeoutException
   */
  public int read() throws IOException, TimeoutException {
    return -2;
  }

  /**
   * Make progress on the reader
   */
  public void step() {
    if (done || handedOff) {
      // Switch to the session's next task if one is pending
      AbstractReadTask task = PortReader.nextTask(session);
      if (task != null) {
        session.currentTask = task;
        task.handedOff = false;
        handedOff = true;
        done = false;
        return;
      }
    } else {
      reset();
    }

    // Wait up to a second for a notify when not ready
    if (!ready) {
      synchronized (this) {
        try {
          wait(1000);
          ready = true;
        } catch (InterruptedException e) {
          ready = true;
        }
      }
    }
  }

  public abstract void reset();
}
