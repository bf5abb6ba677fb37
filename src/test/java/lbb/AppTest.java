package lbb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import box.LbbBox;
import box.Start;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.LBB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user does, from the splash, with a fresh box behind a bonded LBB. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LbbBox box;
    protected BluetoothDevice lbb;
    protected ActivityController<Activity_Main> controller;
    protected Activity_Main main;

    @Before
    public void startApp() throws Exception {
        box = LbbBox.box = new LbbBox();
        LBB.savedDeviceFound = LBB.connected = false;
        lbb = Start.pairLbb();
        beforeLaunch();
        controller = Start.launch();
        main = controller.get();
    }

    protected void beforeLaunch() {}

    @After
    public void stopApp() {
        main.disconnect();
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until the condition holds, as the UI does while workers run. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            step();
        }
        step();
    }

    protected void idleFor(long millis) throws InterruptedException {
        for (long i = 0; i < millis / 5; i++) step();
    }

    // Lets 5 ms pass, both for the workers and for what the UI has posted
    private static void step() throws InterruptedException {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    /** Connects with the toolbar switch and waits for the version check. */
    protected void connect() throws InterruptedException {
        box.commands.clear();
        main.toolbarSwitch.performClick();
        waitFor("connection and version check", () -> box.commands.contains("version"));
        idleFor(100);
    }

    /**
     * Drags a finger down the layout, as a swipe to refresh. The layout tells its listener when
     * its spinner animation ends, which takes drawing frames that Robolectric does not draw, so
     * that last call is made here.
     */
    protected void swipeDown(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 625; y += 20) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 625, 0));
        assertTrue("swipe taken as a refresh", layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        step();
    }

    protected void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        step0();
    }

    protected static void step0() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
