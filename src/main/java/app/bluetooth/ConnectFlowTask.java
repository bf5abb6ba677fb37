package app.bluetooth;

import android.view.View;

import com.solvetor.lbb.classes.Typewriter;

import app.typewriter.TypeTask;

public final class ConnectFlowTask implements Runnable {
    // Same pattern as ConnectStatusTask: kind selects the branch.
    public final int kind;
    public final BluetoothWorker worker;

    public ConnectFlowTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.worker = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            Typewriter typewriter = worker.activity.discoveryDialog.typewriter;
            // The line is queued first. Typing is started only when the typewriter is idle, so a
            // run in progress is not started a second time.
            typewriter.pendingActions.add(new TypeTask(typewriter, "Connected..", 5L, typewriter.handler, 1));
            if (!typewriter.running) {
                typewriter.runNextItem();
            }
            worker.activity.discoveryDialog.typeLine("Waiting for LBB reset..");
            break;
        }
        default: {
            // Swap UI once connected: hide the connect-fragment container, show the tabs-
            // layout and the view-pager (remove the connect-fragment from the fragment-manager).
            worker.activity.fragmentContainer.setVisibility(View.GONE);
            worker.activity.tabLayout.setVisibility(View.VISIBLE);
            // Kind 0 only posts status text. Every other kind hides the connect container, drops
            // the connect fragment through a transaction, and shows the tabs and pager.
            worker.activity.getSupportFragmentManager().beginTransaction().hide(worker.activity.bluetoothFragment).commit();
            worker.activity.viewPager.setVisibility(View.VISIBLE);
        }
        }
        return;
    }
}
