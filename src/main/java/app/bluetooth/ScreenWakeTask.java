/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on the worker activity's window: kind 0 keeps the display on
 * while the window is visible, and any other kind, not just 1, clears the flag again.
 */
package app.bluetooth;

import android.view.WindowManager;

public final class ScreenWakeTask implements Runnable {
    public final int kind;
    public final BluetoothWorker worker;

    public ScreenWakeTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.worker = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            // Keep the screen on
            worker.activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;
        }
        default: {
            // Reset the screen-on flag (see above)
            worker.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        }
        return;
    }
}
