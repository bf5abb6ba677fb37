/*
 * Reads one byte from the session's input within a time window. Reset clears the shared result and
 * records the start time. Each step then either times out, stores a byte and signals RESULT_READY,
 * or reports FAIL on end of stream or an IOException.
 */
package programmer;

import java.io.IOException;

public final class TimedReadTask extends AbstractReadTask {
  public final PortReader target;
  public long startTime;

  public TimedReadTask(PortReader session, PortReader guard, ReaderState state) {
    super(session, guard, state);
    startTime  = -1;
    target     = session;
  }

  public final void reset() {
    synchronized (guard) {
      target.result = -2;
    }
    startTime = System.currentTimeMillis();
    ready = done = true;
    handedOff = false;
  }

  public final void step() {
    super.step();

    if (handedOff) {
      return;
    }

    try {
      long currentTime = System.currentTimeMillis();

      // More than 450 ms after reset, each step sets TIMEOUT_OCCURRED without reading; for
      // example, reset at t and a step at t+451 times out.
      if (currentTime - startTime > 450L) {
        PortReader.setState(target, ReaderState.TIMEOUT_OCCURRED);
      } else {
        if (target.input.available() > 0) {
          int read = target.input.read();
          ReaderState next;

          // A -1 marks end of stream; it is still stored in result, so a reader sees it together
          // with the FAIL state.
          if (read == -1) {
            synchronized (guard) {
              target.result = read;
            }
            next = ReaderState.FAIL;
          } else {
            synchronized (guard) {
              target.result = read;
            }
            next = ReaderState.RESULT_READY;
          }

          PortReader.setState(target, next);
        }
      }
    } catch (IOException e) {
      target.error = e;
      PortReader.setState(target, ReaderState.FAIL);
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
