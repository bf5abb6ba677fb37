package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solvetor.lbb.R;
import com.solvetor.lbb.classes.Typewriter;

import app.typewriter.TypeTask;

/**
 * The connect dialog: its typewriter spells out each step of the connection.
 */
public final class DiscoveryDialog extends AlertDialog {
    public final Typewriter typewriter;

    public DiscoveryDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_connect, null);
        this.typewriter = view.findViewById(R.id.typewriter);
        this.setView(view);
    }

    // Queues the text to be typed; typing starts only if the typewriter is idle.
    public final void typeLine(String text) {
        this.typewriter.pendingActions.add(new TypeTask(this.typewriter, text, 5L, this.typewriter.handler, 0));
        if (!this.typewriter.running) {
            this.typewriter.runNextItem();
        }
    }
}
