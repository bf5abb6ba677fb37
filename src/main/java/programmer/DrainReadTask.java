/*
 * Watches the session's input stream and throws its contents away instead of returning bytes. Each
 * step first runs the base step, which may hand the session to a pending task or call reset. Reset
 * flushes any buffered input. Later steps set hasData once available() is positive, and from then
 * on poll moves the session to WAITING and returns -3.
 */
package programmer;

import java.io.IOException;

public final class DrainReadTask extends AbstractReadTask {
  public final PortReader target;
  public int lastAvailable;
  public volatile boolean reading;
  public volatile boolean hasData;

  public DrainReadTask(PortReader session, PortReader guard, ReaderState state) {
    super(session, guard, state);
    lastAvailable = -1;
    target = session;
  }

  /**
   * Returns -3 and sets WAITING once step has seen input, otherwise -2; no byte is consumed here,
   * and hasData stays set until reset.
   */
  public final int poll() {
    int result = -2;

    if (hasData) {
      PortReader.setState(target, ReaderState.WAITING);
      result = -3;
    }

    return result;
  }

  /**
   * Skips the count available() reports at call time; the reading flag rejects a nested call, and
   * an IOException is stored on the session, which moves to FAIL.
   */
  public final void forget() {
    if (reading) {
      throw new IllegalStateException("Can't start forget process while already reading or forgetting");
    }

    reading = true;
    try {
      int avail = target.input.available();
      target.input.skip(avail);
    } catch (IOException e) {
      target.error = e;
      PortReader.setState(target, ReaderState.FAIL);
    } finally {
      reading = false;
    }
  }

  // Shouldn't be reading in this state, ever
  public final int read() {
    throw new IllegalStateException("Reading not allowed while reading or forgetting!");
  }

  public final void reset() {
    // Clearing reading first keeps the forget call below from throwing.
    reading = hasData = handedOff = false;
    lastAvailable = -1;

    try {
      if (target.input.available() > 0) {
        forget();
      }
    } catch (IOException e) {
      target.error = e;
      PortReader.setState(target, ReaderState.FAIL);
    }

    // Being done makes the next base step look for a pending task instead of resetting again.
    ready = done = true;
  }

  public final void step() {
    super.step();

    if (handedOff) {
      return;
    }

    // Input is only checked when the task is neither forgetting nor already holding data.
    if (!reading && !hasData) {
      try {
        int avail = target.input.available();

        if (avail != lastAvailable) {
          lastAvailable = avail;
        }

        if (avail > 0) {
          hasData = true;
        }

      } catch (IOException e) {
        target.error = e;
        PortReader.setState(target, ReaderState.FAIL);
      }
    }
  }

  public final boolean start() {
    return true;
  }

  public final boolean stop() {
    PortReader.setState(target, ReaderState.STOPPING);
    return true;
  }

}
