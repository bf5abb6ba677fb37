/*
 * Checks that polling a connected box fills the Dashboard and Logging pages. polls counts the
 * bt_data commands in the box double's log, which tells whether polling is still going, and text
 * reads a view's text by id. The tests cover good replies, a bad mode byte, a reply longer than
 * asked for, graph points and taps, and polling stopping with the link.
 */
package lbb;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.bluetooth.LoggingFragment;

import com.jjoe64.graphview.GraphView;
import com.solvetor.lbb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Live data on the Dashboard and Logging pages (issue 4). */
public class LiveDataTest extends AppTest {
    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    int polls() {
        return (int) box.commands.stream().filter("bt_data"::equals).count();
    }

    @Test
    public void pollingShowsEachReplyAndDropsAModeAboveSeven() throws Exception {
        connect();
        // A counter ending in a dash means no reply has arrived yet. Waiting for a second,
        // different value shows that polling repeats.
        waitFor("a reply on the Dashboard", () -> !main.dashboardFragment.counterView.getText().toString().endsWith("-"));
        String first = main.dashboardFragment.counterView.getText().toString();
        waitFor("a newer reply", () -> !main.dashboardFragment.counterView.getText().toString().equals(first));
        // Both pages must show the same mode and RPM from the box double's replies.
        assertEquals("Mode: Normal", main.dashboardFragment.modeView.getText().toString());
        assertEquals("Load: 500", main.dashboardFragment.loadView.getText().toString());
        assertEquals("Offset: 0", main.dashboardFragment.offsetView.getText().toString());
        assertEquals("Normal", text(R.id.logging_mode_value));
        assertEquals("60", text(R.id.logging_accel_value));
        assertEquals(main.dashboardFragment.rpmView.getText().toString(), "RPM: " + text(R.id.logging_rpm_value));

        // A mode byte above 7 stores nothing of its reply; polling goes on
        box.mode = 9;
        // More than three polls with mode 9 while modeName stays Normal show that the reply was
        // dropped without stopping polling. Mode 5 must then come through as Brake.
        int polled = polls();
        waitFor("polls of the bad mode", () -> polls() > polled + 3);
        assertEquals("Normal", main.modeName);
        box.mode = 5;
        waitFor("the next good reply", () -> "Brake".equals(main.modeName));
    }

    @Test
    public void aReplyLongerThanAskedForIsReadAndPollingGoesOn() throws Exception {
        // The version reply carries a fourth number. The first three must still be shown, and
        // later polls must keep producing new counter values, so the extra byte does not knock the
        // reading out of step.
        box.version = new int[] {3, 1, 0, 7};
        connect();
        waitFor("the version", () -> "LBB v3.1.0".equals(main.versionMenuItem.getTitle().toString()));
        int polled = polls();
        waitFor("polls after it", () -> polls() > polled + 3);
        String shown = main.dashboardFragment.counterView.getText().toString();
        waitFor("a newer reply", () -> !main.dashboardFragment.counterView.getText().toString().equals(shown));
    }

    @Test
    public void graphGetsAPointPerReplyAndTellsATappedPoint() throws Exception {
        // Selects page 2 without animation before connecting, then waits until the series reaches
        // X 3.
        main.viewPager.setCurrentItem(2, false);
        connect();
        waitFor("graph points", () -> LoggingFragment.dataSeries.getHighestValueX() >= 3);
        GraphView graph = LoggingFragment.graphView;
        // The viewport is fixed at 1000 on X and 100 on Y, and it cannot scroll.
        assertEquals(1000, graph.getViewport().getMaxX(false), 0);
        assertEquals(100, graph.getViewport().getMaxY(false), 0);
        assertFalse(graph.getViewport().isScrollable());

        // A drag across the graph stays with the graph, not the pager
        long t = SystemClock.uptimeMillis();
        // A horizontal drag from 20 to 300 pixels goes to the pager, yet the current page must
        // stay 2, because the graph keeps the gesture.
        main.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int x = 40; x <= 300; x += 20) main.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        main.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(2, main.viewPager.getCurrentItem());

        // A tap on a drawn point tells its values
        graph.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        double y = LoggingFragment.dataSeries.getValues(0, 0).next().getY();
        // The first point has X 0 and is tapped at the content's left edge. Y maps from 0 at the
        // bottom to 100 at the top, so for y 60 in a 200 pixel high area, py is the top plus 80.
        float px = graph.getGraphContentLeft(), py = (float) (graph.getGraphContentTop() + graph.getGraphContentHeight() * (1 - y / 100));
        t = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        java.util.List<String> points = new java.util.ArrayList<>();
        LoggingFragment.dataSeries.getValues(0, 1000).forEachRemaining(p -> points.add("Sample " + (int) p.getX() + ": " + (int) p.getY()));
        // The toast must read as Sample x: y for one of the series points.
        assertTrue(points.contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pollingStopsWithTheLinkAndTheValuesStay() throws Exception {
        connect();
        waitFor("a reply", () -> main.counterValue != null);
        // After switching off, 200 ms lets the last poll settle. The poll count and the shown
        // counter must then stay unchanged for another 500 ms.
        main.toolbarSwitch.performClick();
        idleFor(200);
        int polled = polls();
        String shown = main.dashboardFragment.counterView.getText().toString();
        idleFor(500);
        assertEquals(polled, polls());
        assertEquals(shown, main.dashboardFragment.counterView.getText().toString());
    }
}
