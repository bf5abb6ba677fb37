/*
 * Argument type for the set-progress action, registered as that action's commandClass.
 */
package app.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class SetProgressCommand extends AccessibilityViewCommand.CommandArguments {
}
