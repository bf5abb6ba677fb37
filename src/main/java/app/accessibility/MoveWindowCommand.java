package app.accessibility;

import widget.ActionArguments;

/**
 * Names the argument type of the move-window action; it declares no members.
 */
public abstract class MoveWindowCommand extends ActionArguments {
}
