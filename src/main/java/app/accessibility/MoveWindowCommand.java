/*
 * Argument type for the move-window action, registered as that action's commandClass.
 */
package app.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class MoveWindowCommand extends AccessibilityViewCommand.CommandArguments {
}
