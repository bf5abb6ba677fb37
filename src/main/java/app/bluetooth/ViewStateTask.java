package app.bluetooth;

import android.graphics.Color;
import android.view.View;

import com.solvetor.lbb.Activity_FirmwareUpdate;
import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.R;

import androidx.core.content.ContextCompat;

/**
 * Applies flag to widgets. Kinds 0-3 expect owner to be an Activity_Main. Any other kind expects a
 * UpdateWorkerThread whose activity is an Activity_FirmwareUpdate.
 */
public final class ViewStateTask implements Runnable {
    public final int kind; public final Object owner;
    public final boolean flag;
    public ViewStateTask(Object owner, boolean flag, int kind) {this.kind = kind; this.owner = owner; this.flag = flag;}
    public final void run() {
        switch (kind) {
        case 0: ((Activity_Main)owner).toolbarSwitch.setChecked(flag);   // toolbar switch checked state
                break;
        case 1: ((Activity_Main)owner).toolbarSwitch.setEnabled(flag);   // toolbar switch enabled state
                break;
        case 2: { ((Activity_Main)owner).optionsMenu.getItem(0).setEnabled(flag); } // first menu item enabled state
                break;
        // flag true hides the tab indicator (transparent), shows the progress bar, and
        // disables refresh and find. false restores the indicator colour and re-enables both.
        case 3: { if (flag)
                   {
                       ((Activity_Main)owner).tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
                       ((Activity_Main)owner).progressBar.setVisibility(View.VISIBLE);
                       ((Activity_Main)owner).findViewById(R.id.bt_swipe_refresh).setEnabled(false);
                       ((Activity_Main)owner).findViewById(R.id.bt_find_devices).setEnabled(false);
                   }
                   else
                   {
                       ((Activity_Main)owner).tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(((Activity_Main)owner), R.color.tab_indicator));
                       ((Activity_Main)owner).progressBar.setVisibility(View.GONE);
                       ((Activity_Main)owner).findViewById(R.id.bt_swipe_refresh).setEnabled(true);
                       ((Activity_Main)owner).findViewById(R.id.bt_find_devices).setEnabled(true);
                   }
        break; }
        // flag picks the success dialog or the failure dialog.
        default: { if (flag) ((Activity_FirmwareUpdate) ((UpdateWorkerThread)owner).activity).successDialog.show(); else ((Activity_FirmwareUpdate) ((UpdateWorkerThread)owner).activity).failureDialog.show(); break; }
        }
    }
}
