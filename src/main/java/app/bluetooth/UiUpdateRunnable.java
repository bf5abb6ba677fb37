package app.bluetooth;

import com.solvetor.lbb.Activity_FirmwareUpdate;

/**
 * Posted to the UI thread by UpdateWorkerThread; the worker's activity must be an
 * Activity_FirmwareUpdate. Modes 0, 1 and 2 set the status text, and any other mode (the worker
 * uses 3) shows the error dialog.
 */
public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final UpdateWorkerThread worker;

    public UiUpdateRunnable(UpdateWorkerThread updateWorkerThread, int i) {
        this.mode = i;
        this.worker = updateWorkerThread;
    }

    @Override
    public final void run() {
        int i = this.mode;
        UpdateWorkerThread updateWorkerThread = this.worker;
        switch (i) {
            case 0:
                ((Activity_FirmwareUpdate) updateWorkerThread.activity).statusView.setText("Connecting...");
                return;
            case 1:
                ((Activity_FirmwareUpdate) updateWorkerThread.activity).statusView.setText("Connected...");
                return;
            case 2:
                ((Activity_FirmwareUpdate) updateWorkerThread.activity).statusView.setText("Uploading...");
                return;
            default:
                ((Activity_FirmwareUpdate) updateWorkerThread.activity).errorDialog.show();
                return;
        }
    }
}
