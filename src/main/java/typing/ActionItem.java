package typing;

/**
 * A queued typewriter entry that runs when its turn comes.
 */
public abstract class ActionItem implements PendingAction, Runnable {
}
