package app.bluetooth;

import android.view.View;

import com.solvetor.lbb.Activity_FirmwareUpdate;
import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.R;

import androidx.core.content.ContextCompat;

/**
 * Applies flag to widgets. Kinds 0-3 expect o to be an Activity_Main. Any other kind expects a
 * UpdateWorkerThread whose activity is an Activity_FirmwareUpdate.
 */
public final class ViewStateTask implements Runnable {
    public final int kind; public final Object o;
    public final boolean flag;
    public ViewStateTask(Object o, boolean flag, int kind) {this.kind = kind; this.o = o; this.flag = flag;}
    public final void run() {
        switch (kind) {
        case 0: ((Activity_Main)o).toolbarSwitch.setChecked(flag);   // toolbar switch checked state
                break;
        case 1: ((Activity_Main)o).toolbarSwitch.setEnabled(flag);   // toolbar switch enabled state
                break;
        case 2: { ((Activity_Main)o).optionsMenu.getItem(0).setEnabled(flag); } // first menu item enabled state
                break;
        // flag true hides the tab indicator (colour 0 is transparent), shows the progress bar, and
        // disables refresh and find. false restores the indicator colour and re-enables both.
        case 3: { if (flag)
                   {
                       ((Activity_Main)o).tabLayout.setSelectedTabIndicatorColor(0);
                       ((Activity_Main)o).progressBar.setVisibility(View.VISIBLE);
                       ((Activity_Main)o).findViewById(R.id.bt_swipe_refresh).setEnabled(false);
                       ((Activity_Main)o).findViewById(R.id.bt_find_devices).setEnabled(false);
                   }
                   else
                   {
                       ((Activity_Main)o).tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(((Activity_Main)o), R.color.tab_indicator));
                       ((Activity_Main)o).progressBar.setVisibility(View.GONE);
                       ((Activity_Main)o).findViewById(R.id.bt_swipe_refresh).setEnabled(true);
                       ((Activity_Main)o).findViewById(R.id.bt_find_devices).setEnabled(true);
                   }
        break; }
        // flag picks the success dialog or the failure dialog.
        default: { if (flag) ((Activity_FirmwareUpdate) ((UpdateWorkerThread)o).activity).successDialog.show(); else ((Activity_FirmwareUpdate) ((UpdateWorkerThread)o).activity).failureDialog.show(); break; }
        }
    }
}
