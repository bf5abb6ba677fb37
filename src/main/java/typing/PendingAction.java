package typing;

/**
 * An entry of a typewriter's queue.
 */
public interface PendingAction {
}
