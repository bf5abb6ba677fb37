package app.bluetooth;

import android.app.Activity;
import android.content.DialogInterface;

import com.solvetor.lbb.Activity_FirmwareUpdate;

/**
 * Cancelling the dialog always finishes the activity. Both branches do the same, so mode does not
 * change the outcome.
 */
public final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Activity_FirmwareUpdate activity;

    public UpdateDialogCancelListener(Activity_FirmwareUpdate activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.mode;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
