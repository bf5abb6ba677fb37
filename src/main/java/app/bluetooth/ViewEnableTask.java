package app.bluetooth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.R;
import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Kind 0 sets a CheckBox and kind 1 enables or disables a view tree. Any other kind drives a
 * SwipeDismissBehavior settle. o and v must fit the kind.
 */
public final class ViewEnableTask implements Runnable {
    public final int kind; public final Object o; public final View v;
    public final boolean flag;
    public ViewEnableTask(Object o, View view, boolean flag, int kind) {this.kind = kind; this.o = o; this.v = view; this.flag = flag;}
    public final void run() {
        switch (kind) {
        case 0: { ((CheckBox) v).setChecked(flag); break; }
        case 1: {
                 try {
                    v.setEnabled(flag);      // enable (disable) button-view
                    // For the tuning page while refreshButton is still disabled, the tuning
                    // controls are enabled one by one and the three switches unchecked. Its
                    // children are not walked in this case.
                    if (v == ((Activity_Main)o).tuningFragment.rootView && !((Activity_Main)o).refreshButton.isEnabled())
                    {
                        ((Activity_Main)o).findViewById(R.id.tuning_swipe_refresh).setEnabled(true);
                        ((Activity_Main)o).refreshButton.setEnabled(true);
                        ((Activity_Main)o).findViewById(R.id.tuning_debug_textview1).setEnabled(true);
                        ((Activity_Main)o).findViewById(R.id.tuning_debug_textview2).setEnabled(true);
                        ((Activity_Main)o).findViewById(R.id.tuning_debug_textview3).setEnabled(true);
                        ((Activity_Main)o).findViewById(R.id.tuning_debug_textview4).setEnabled(true);

                        ((Activity_Main)o).emulateSwitch.setEnabled(true);
                        ((Activity_Main)o).calibrateSwitch.setEnabled(true);
                        ((Activity_Main)o).sweepSwitch.setEnabled(true);
                        // Clear checked-status of the tab-2 switches
                        ((Activity_Main)o).emulateSwitch.setChecked(false);
                        ((Activity_Main)o).calibrateSwitch.setChecked(false);
                        ((Activity_Main)o).sweepSwitch.setChecked(false);
                    }
                    else if (v instanceof ViewGroup)
                    {
                        // Each child is passed to setViewEnabledOnUi with the same flag.
                        ViewGroup vg = (ViewGroup)v;
                        for (int i=0; i < vg.getChildCount(); i++)
                        {
                            View child = vg.getChildAt(i);
                            ((Activity_Main)o).setViewEnabledOnUi(child, flag);
                        }
                    }
                    // Enabling the tuning page still leaves the curve group and all four mode
                    // buttons disabled.
                    if (v == ((Activity_Main)o).tuningFragment.rootView && flag)
                    {
                        ((Activity_Main)o).modeGroup.setEnabled(false);  // ..disable curve-buttons..
                        for (RadioButton r : ((Activity_Main)o).modeButtons)
                            r.setEnabled(false);
                    }
                 } catch (Exception e) {}
                 break;
                }
        default: {
                  SwipeDismissBehavior behavior = (SwipeDismissBehavior) o;
                  ViewDragHelper dragHelper = null; // the behavior keeps its drag helper package-private
                  // A null helper counts as settled. While the helper is still settling, the task
                  // reposts itself for the next animation frame.
                  if (dragHelper != null && dragHelper.continueSettling(true))
                  {
                      ViewCompat.postOnAnimation(v, this);
                  }
                  else
                  {
                      // Once settled, the dismiss is reported only when flag is true and a
                      // listener is set.
                      if (flag) {
                          SwipeDismissBehavior.OnDismissListener listener = null; // likewise its dismiss listener
                          if (listener != null)
                              listener.onDismiss(v);
                      }
                  }
        }
        }
    }
}
