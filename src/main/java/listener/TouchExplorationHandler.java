package listener;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import app.accessibility.TouchExplorationListener;

/**
 * The touch-exploration listener of a text field helper (owner); the change is applied through
 * TouchExplorationListener.
 */
public final class TouchExplorationHandler implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final Object owner;
    public TouchExplorationHandler(Object owner) {this.owner = owner;}

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        new TouchExplorationListener(this).onTouchExplorationStateChanged(enabled);
    }
}
