/*
 * Disconnects the main activity whenever the dialog it is attached to is cancelled; each kind
 * value takes the same disconnect path, so kind never changes the outcome.
 */
package app.bluetooth;

import android.content.DialogInterface;

import com.solvetor.lbb.Activity_Main;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final int kind; public final Activity_Main activity;
    public CancelDialogListener(Activity_Main activity, int kind) {this.kind = kind; this.activity = activity;}
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
        case 0: activity.disconnect();      // "cancel" -> disconnect
                break;
        default: activity.disconnect();     // "cancel" -> disconnect
        }
    }
}
