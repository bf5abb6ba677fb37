/*
 * Delivers a byte already stored in the session's shared result. Poll returns that byte, empties
 * the slot and marks the task as waiting. Each later step keeps the session in WAITING until reset
 * clears that mark.
 */
package programmer;

public final class SendReadTask extends AbstractReadTask {
  public final PortReader target;
  public boolean waiting = false;

  public SendReadTask(PortReader session, PortReader guard, ReaderState state) {
    super(session, guard, state);
    target = session;
  }

  /**
   * @return the byte received while waiting
   */
  public final int poll() {
    int received = target.result;

    FrameParser.dumpByte((byte) received);

    // Clearing result under the guard lock makes a second poll return -2 unless a new byte is
    // stored first.
    synchronized (guard) {
      target.result = -2;
    }
    PortReader.setState(target, ReaderState.WAITING);
    synchronized (this) {
      waiting = true;
    }
    ready = true;
    return received;
  }

  public final void reset() {
    waiting = false;
    done = true;
    handedOff = false;

  }

  public final void step() {
    super.step();

    if (handedOff) {
      return;
    }

    if (waiting) {
      PortReader.setState(target, ReaderState.WAITING);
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
