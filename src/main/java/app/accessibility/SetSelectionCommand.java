package app.accessibility;

import widget.ActionArguments;

/**
 * Names the argument type of the set-selection action; it declares no members.
 */
public abstract class SetSelectionCommand extends ActionArguments {
}
