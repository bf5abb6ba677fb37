package app.accessibility;

import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

import listener.TouchExplorationHandler;
import widget.TextFieldHelper;

/**
 * Forwards touch-exploration changes to a TouchExplorationStateChangeListener. Equality and hash follow
 * the delegate, so two wrappers of one delegate count as the same listener when added or removed.
 */
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityManagerCompat.TouchExplorationStateChangeListener delegate;

    public TouchExplorationListener(AccessibilityManagerCompat.TouchExplorationStateChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TouchExplorationListener)) {
            return false;
        }
        TouchExplorationListener that = (TouchExplorationListener) o;
        return this.delegate.equals(that.delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The delegate must be a TouchExplorationHandler whose owner is a TextFieldHelper, or
        // these casts throw.
        TextFieldHelper helper = (TextFieldHelper) ((TouchExplorationHandler) this.delegate).owner;
        TextView textView = helper.textView;
        // Only a text view without an input type is affected; a null text view is skipped.
        if (textView != null && textView.getInputType() == InputType.TYPE_NULL) {
            // The view is hidden from accessibility while touch exploration is on, and exposed again after
            int importance = enabled ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES;
            View view = helper.targetView;
            ViewCompat.setImportantForAccessibility(view, importance);
        }
    }
}
