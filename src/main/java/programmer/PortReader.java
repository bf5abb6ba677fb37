package programmer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.concurrent.TimeoutException;

/**
 * Reads the serial link on its own thread. Each state has its task, and the thread steps the
 * current one: TimedReadTask reads a byte within its timeout, SendReadTask hands that byte over,
 * DrainReadTask watches for late data after a timeout, and an IdleTask serves the states that
 * read nothing. setState asks for a state; the current task hands over to its task at its next
 * step.
 */
public final class PortReader implements Runnable {
  public final InputStream input;
  public volatile AbstractReadTask currentTask;
  public volatile int result = -2;
  public volatile IOException error;
  public volatile boolean stopRequested = false;
  private volatile ReaderState requested;
  private final EnumMap<ReaderState, AbstractReadTask> tasks = new EnumMap<>(ReaderState.class);

  public PortReader(InputStream input) {
    this.input = input;
    for (ReaderState state : ReaderState.values()) {
      tasks.put(state, new IdleTask(this, state));
    }
    tasks.put(ReaderState.READING, new TimedReadTask(this, this, ReaderState.READING));
    tasks.put(ReaderState.RESULT_READY, new SendReadTask(this, this, ReaderState.RESULT_READY));
    tasks.put(ReaderState.TIMEOUT_OCCURRED, new DrainReadTask(this, this, ReaderState.TIMEOUT_OCCURRED));
    currentTask = tasks.get(ReaderState.STOPPED);
  }

  public static void setState(PortReader reader, ReaderState state) {
    reader.requested = state;
  }

  // The task of the state last asked for, or null when none is pending
  public static AbstractReadTask nextTask(PortReader reader) {
    ReaderState state = reader.requested;
    reader.requested = null;
    AbstractReadTask task = state == null ? null : reader.tasks.get(state);
    return task == reader.currentTask ? null : task;
  }

  public void run() {
    while (!stopRequested) {
      currentTask.step();
      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  public boolean isReady() {
    return currentTask.ready;
  }

  public boolean start() {
    return currentTask.start();
  }

  public boolean stop() {
    return currentTask.stop();
  }

  // Dump any data waiting in the input
  public void reset() {
    currentTask.forget();
  }

  /**
   * The task of STARTING, WAITING, STOPPING, STOPPED and FAIL. STOPPED starts into WAITING and
   * STOPPING ends in STOPPED; WAITING reads a byte by passing through READING.
   */
  static final class IdleTask extends AbstractReadTask {
    IdleTask(PortReader session, ReaderState state) {
      super(session, session, state);
    }

    public void reset() {
      ready = done = true;
      handedOff = false;
      if (state == ReaderState.STOPPING) {
        setState(session, ReaderState.STOPPED);
      } else if (state == ReaderState.STARTING) {
        setState(session, ReaderState.WAITING);
      }
    }

    public boolean start() {
      if (state == ReaderState.STOPPED) {
        setState(session, ReaderState.STARTING);
      }
      return true;
    }

    public boolean stop() {
      setState(session, ReaderState.STOPPING);
      return true;
    }

    public void forget() {
      if (state != ReaderState.WAITING) {
        super.forget();
      }
      try {
        session.input.skip(session.input.available());
      } catch (IOException e) {
        session.error = e;
        setState(session, ReaderState.FAIL);
      }
    }

    public int read() throws IOException, TimeoutException {
      if (state != ReaderState.WAITING) {
        return -2;
      }
      setState(session, ReaderState.READING);
      while (true) {
        AbstractReadTask task = session.currentTask;
        if (task.state == ReaderState.RESULT_READY) {
          return task.poll();
        }
        if (task.state == ReaderState.TIMEOUT_OCCURRED) {
          throw new TimeoutException("No reply within the read timeout");
        }
        if (task.state == ReaderState.FAIL) {
          if (session.error != null) {
            throw session.error;
          }
          return session.result;
        }
        try {
          Thread.sleep(1);
        } catch (InterruptedException e) {
          throw new IOException(e);
        }
      }
    }
  }
}
