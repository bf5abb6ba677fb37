package app.accessibility;

import widget.ActionArguments;

/**
 * Names the argument type of the set-progress action; it declares no members.
 */
public abstract class SetProgressCommand extends ActionArguments {
}
