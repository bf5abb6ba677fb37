/*
 * Argument type for the scroll-to-position action, registered as that action's commandClass.
 */
package app.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class ScrollToPositionCommand extends AccessibilityViewCommand.CommandArguments {
}
