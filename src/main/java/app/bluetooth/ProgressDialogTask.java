package app.bluetooth;

/**
 * Runnable for the sweep dialog. Kind 0 opens it, 1 refreshes the message, 2 retitles it, and any
 * other kind closes it and unchecks the sweep switch.
 */
public final class ProgressDialogTask implements Runnable {
    // kind selects which update of the sweep dialog is run
    public final int kind;
    public final BluetoothWorker worker;

    public ProgressDialogTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.worker = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            // Sweep started: set "Sweeping" progress-dialog title
            worker.activity.sweepDialog.setTitle("Sweeping");
            // Clears the message left from the previous sweep before the dialog is shown.
            worker.activity.sweepDialog.setMessage("");
            worker.activity.sweepDialog.show();
            break;
        }
        case 1:
        {
            // Sweep progress: set dialog-message text to lastStatus field
            worker.activity.sweepDialog.setMessage(worker.activity.lastStatus);
            break;
        }
        case 2:
        {
            // The title shows the current mode name held in lastModeName.
            worker.activity.sweepDialog.setTitle(worker.activity.lastModeName);
            break;
        }
        default: {
            // Sweep completed: reset the sweep switch, dismiss dialog
            worker.activity.sweepSwitch.setChecked(false);
            worker.activity.sweepDialog.dismiss();
        }
        }
        return;
    }
}
