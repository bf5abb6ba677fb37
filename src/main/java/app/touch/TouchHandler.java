package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the logging graph: keeps the pager from taking the gesture as a page swipe, and leaves
 * the event to the graph, so its points can still be tapped.
 */
public final class TouchHandler implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        return false;
    }
}
