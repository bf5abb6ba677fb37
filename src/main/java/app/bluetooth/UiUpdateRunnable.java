/*
 * UpdateWorkerThread posts this through runOnUiThread so that the firmware activity's views change
 * only on the UI thread. The mode picks the change: 0 shows "Connecting...", 1 shows
 * "Connected...", 2 shows "Uploading...", and any other value shows the error dialog, which the
 * worker triggers with 3 when connection or upload fails.
 */
package app.bluetooth;

import com.solvetor.lbb.Activity_FirmwareUpdate;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final UpdateWorkerThread worker;

    public UiUpdateRunnable(UpdateWorkerThread worker, int mode) {
        this.mode = mode;
        this.worker = worker;
    }

    @Override
    public final void run() {
        Activity_FirmwareUpdate activity = (Activity_FirmwareUpdate) this.worker.activity;
        switch (this.mode) {
            case 0:
                activity.statusView.setText("Connecting...");
                return;
            case 1:
                activity.statusView.setText("Connected...");
                return;
            case 2:
                activity.statusView.setText("Uploading...");
                return;
            default:
                activity.errorDialog.show();
                return;
        }
    }
}
