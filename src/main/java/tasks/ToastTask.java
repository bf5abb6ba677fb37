package tasks;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; posted to the UI thread.
 */
public final class ToastTask implements Runnable {
    public final Context context; public final String text;
    public ToastTask(Context context, String text) {this.context = context; this.text = text;}
    public final void run() {
        Toast.makeText(this.context, this.text, Toast.LENGTH_SHORT).show();
    }
}
