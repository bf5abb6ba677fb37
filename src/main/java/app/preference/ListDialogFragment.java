package app.preference;

import android.content.DialogInterface;

/**
 * A list dialog that takes the tapped row before its confirm; no screen of the app opens one.
 */
public abstract class ListDialogFragment implements DialogInterface.OnClickListener {
    public int clickedIndex;
}
