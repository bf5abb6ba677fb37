package app.accessibility;

import widget.ActionArguments;

/**
 * Names the argument type of the scroll-to-position action; it declares no members.
 */
public abstract class ScrollToPositionCommand extends ActionArguments {
}
