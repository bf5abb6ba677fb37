/*
 * Lifecycle states a session moves through, including result, timeout and failure.
 */
package programmer;

public enum ReaderState {
  STARTING,
  WAITING,
  READING,
  RESULT_READY,
  TIMEOUT_OCCURRED,
  STOPPING,
  STOPPED,
  FAIL
}
