package app.bluetooth;

/**
 * Runnable for the sweep dialog. Kind 0 opens it, 1 refreshes the message, 2 retitles it, and any
 * other kind closes it and unchecks the sweep switch.
 */
public final class ProgressDialogTask implements Runnable {
    // kind selects which update of the sweep dialog is run
    public final int kind;
    public final BluetoothWorker holder;

    public ProgressDialogTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.holder = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            // Sweep started: set "Sweeping" progress-dialog title
            holder.activity.emptyDialog.setTitle("Sweeping");
            // Clears the message left from the previous sweep before the dialog is shown.
            holder.activity.emptyDialog.setMessage("");
            holder.activity.emptyDialog.show();
            break;
        }
        case 1:
        {
            // Sweep progress: set dialog-message text to lastStatus field
            holder.activity.emptyDialog.setMessage(holder.activity.lastStatus);
            break;
        }
        case 2:
        {
            // The title shows the current mode name held in lastModeName.
            holder.activity.emptyDialog.setTitle(holder.activity.lastModeName);
            break;
        }
        default: {
            // Sweep completed: reset the sweep switch, dismiss dialog
            holder.activity.sweepSwitch.setChecked(false);
            holder.activity.emptyDialog.dismiss();
        }
        }
        return;
    }
}
