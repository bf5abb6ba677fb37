/*
 * Argument type for the set-text action (id 2097152), registered as its commandClass.
 */
package app.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class SetTextCommand extends AccessibilityViewCommand.CommandArguments {
}
