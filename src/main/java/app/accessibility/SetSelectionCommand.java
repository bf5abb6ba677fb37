/*
 * Argument type for the set-selection action (id 131072), registered as its commandClass.
 */
package app.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class SetSelectionCommand extends AccessibilityViewCommand.CommandArguments {
}
