package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shown while a tuning query is on the wire.
 */
public final class WaitDialog extends AlertDialog {
    public WaitDialog(Context context) {
        super(context);
        this.setMessage("Please wait..");
    }
}
