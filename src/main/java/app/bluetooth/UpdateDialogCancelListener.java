/*
 * Closes the firmware update activity when a dialog is cancelled. The mode is stored, but both
 * switch branches finish the activity, so every mode behaves the same.
 */
package app.bluetooth;

import android.content.DialogInterface;

import com.solvetor.lbb.Activity_FirmwareUpdate;

public final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Activity_FirmwareUpdate activity;

    public UpdateDialogCancelListener(Activity_FirmwareUpdate activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
