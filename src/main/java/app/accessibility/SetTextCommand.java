package app.accessibility;

import widget.ActionArguments;

/**
 * Names the argument type of the set-text action; it declares no members.
 */
public abstract class SetTextCommand extends ActionArguments {
}
