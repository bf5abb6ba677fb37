package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog the main screen holds and dismisses on disconnect; nothing shows it.
 */
public final class ConnectingDialog extends AlertDialog {
    public ConnectingDialog(Context context) {
        super(context);
    }
}
