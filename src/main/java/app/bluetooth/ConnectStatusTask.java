package app.bluetooth;

import com.solvetor.lbb.R;
import com.solvetor.lbb.classes.Typewriter;

import app.typewriter.TypeTask;

public final class ConnectStatusTask implements Runnable {
    // Status / connect-flow UI Runnables - kind selects the branch, worker carries the activity.
    public final int kind; public final BluetoothWorker worker;
    public ConnectStatusTask(BluetoothWorker worker, int kind) {this.kind = kind; this.worker = worker;}
    public final void run() {
        switch (kind) {
        case 0:             // clear the typewriter, show "Connecting..."
            // Clearing first keeps text from an earlier attempt from staying above the new status.
            worker.activity.discoveryDialog.typewriter.setText("");
            worker.activity.discoveryDialog.typeLine("Connecting...");
            break;
        default:            // post-connect: switch toolbar item to "Connected", update dialog
            worker.activity.toolbarSwitch.setText(R.string.toolbar_switch_connected);
            Typewriter typewriter = worker.activity.discoveryDialog.typewriter;
            // Same queue-then-start pattern as ConnectFlowTask: typing starts only if the
            // typewriter is idle.
            typewriter.pendingActions.add(new TypeTask(typewriter, "Connecting...", 5L, typewriter.handler, 1));
            if (!typewriter.running) {
                typewriter.runNextItem();
            }
            worker.activity.discoveryDialog.typeLine("Connected..");
        }
    }
}
