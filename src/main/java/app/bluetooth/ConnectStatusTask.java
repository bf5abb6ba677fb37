package app.bluetooth;

import com.solvetor.lbb.R;
import com.solvetor.lbb.classes.Typewriter;

import app.typewriter.TypeTask;

public final class ConnectStatusTask implements Runnable {
    // Status / connect-flow UI Runnables - kind selects the branch, holder carries the worker.
    public final int kind; public final BluetoothWorker holder;
    public ConnectStatusTask(BluetoothWorker worker, int kind) {this.kind = kind; this.holder = worker;}
    public final void run() {
        switch (kind) {
        case 0:             // clear the typewriter, show "Connecting..."
            // Clearing first keeps text from an earlier attempt from staying above the new status.
            holder.activity.discoveryDialog.typewriter.setText("");
            holder.activity.discoveryDialog.typeLine("Connecting...");
            break;
        default:            // post-connect: switch toolbar item to "Connected", update dialog
            holder.activity.toolbarSwitch.setText(R.string.toolbar_switch_connected);
            Typewriter typewriter = holder.activity.discoveryDialog.typewriter;
            // Same queue-then-start pattern as ConnectFlowTask: typing starts only if the
            // typewriter is idle.
            typewriter.pendingActions.add(new TypeTask(typewriter, "Connecting...", 5L, typewriter.handler, 1));
            if (!typewriter.running) {
                typewriter.runNextItem();
            }
            holder.activity.discoveryDialog.typeLine("Connected..");
        }
    }
}
