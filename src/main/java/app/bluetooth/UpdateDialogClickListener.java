/*
 * Handles button clicks in the firmware update dialogs, with mode choosing the action. Mode 2
 * stores the checked device's address and opens a document picker for the firmware file; the
 * result returns to the activity with request code 0. Mode 4 resets the progress, shows the
 * progress dialog and starts the progress and upload threads. Every other mode dismisses the
 * dialog and finishes the activity.
 */
package app.bluetooth;

import android.content.DialogInterface;
import android.content.Intent;

import com.solvetor.lbb.Activity_FirmwareUpdate;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity_FirmwareUpdate activity;

    public UpdateDialogClickListener(Activity_FirmwareUpdate activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 1:
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 2:
                // Remember the chosen device, then let the user pick the firmware file
                dialogInterface.dismiss();
                // The checked list position indexes deviceAddresses, so the list rows and the
                // stored addresses must be kept in the same order.
                activity.deviceAddress = activity.deviceAddresses.get(activity.deviceListView.getCheckedItemPosition());
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/octet-stream");
                activity.startActivityForResult(Intent.createChooser(intent, "Select file"), 0);
                return;
            case 3:
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 4:
                activity.progressBar.setProgress(0);
                activity.statusView.setText("Connecting...");
                dialogInterface.dismiss();
                activity.progressDialog.show();
                // Fresh Thread objects are made on each click because a Thread can't be started
                // twice; the progress task waits for the upload task to set uploading before it
                // starts polling.
                activity.progressThread = new Thread(activity.progressTask);
                activity.uploadThread = new Thread(activity.uploadTask);
                activity.progressThread.start();
                activity.uploadThread.start();
                return;
            default:
                dialogInterface.dismiss();
                activity.finish();
                return;
        }
    }
}
