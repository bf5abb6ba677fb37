package pages;

/**
 * Marks the activity that hosts the main pages.
 */
public interface MainCallbacks {
}
