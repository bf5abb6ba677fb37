package app.bluetooth;

import android.content.DialogInterface;

import com.solvetor.lbb.Activity_Main;

import app.preference.ListDialogFragment;

/**
 * Kind 0 cancels the dialog. Kind 1 runs sweepStopTask on a new thread and unchecks the sweep switch.
 * Any other kind hands the tapped row to a ListDialogFragment.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind; public final Object owner;
    public DialogClickListener(int kind, Object owner) {this.kind = kind; this.owner = owner;}
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0: { dialog.cancel(); break; }
        case 1: { new Thread(((Activity_Main)owner).sweepStopTask).start(); dialog.dismiss(); ((Activity_Main)owner).sweepSwitch.setChecked(false); break; }
        // The row is stored first and then handled as a confirm.
        default: { ListDialogFragment fragment=(ListDialogFragment)owner; fragment.clickedIndex = which; fragment.onClick(dialog, DialogInterface.BUTTON_POSITIVE); dialog.dismiss(); }
        }
    }
}
