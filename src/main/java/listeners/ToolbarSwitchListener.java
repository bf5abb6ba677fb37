package listeners;

import android.widget.CompoundButton;

import com.solvetor.lbb.Activity_Main;

import app.bluetooth.MainUiInitTask;

/**
 * The toolbar switch: checked connects to the checked device, unchecked disconnects. The link
 * state decides, so the switch set by code after a connect or disconnect starts nothing.
 */
public final class ToolbarSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity_Main activity;
    public ToolbarSwitchListener(Activity_Main activity) {this.activity = activity;}

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        boolean linked = activity.connected || activity.connecting;
        if (checked && !linked) {
            new MainUiInitTask(activity, 1).run();
        } else if (!checked && linked) {
            activity.disconnect();
        }
    }
}
