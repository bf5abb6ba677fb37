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
 * SwipeDismissBehavior settle. owner and view must fit the kind.
 */
public final class ViewEnableTask implements Runnable {
    public final int kind; public final Object owner; public final View view;
    public final boolean flag;
    public ViewEnableTask(Object owner, View view, boolean flag, int kind) {this.kind = kind; this.owner = owner; this.view = view; this.flag = flag;}
    public final void run() {
        switch (kind) {
        case 0: { ((CheckBox) view).setChecked(flag); break; }
        case 1: {
                 try {
                    view.setEnabled(flag);      // enable (disable) button-view
                    // For the tuning page while refreshButton is still disabled, the tuning
                    // controls are enabled one by one and the three switches unchecked. Its
                    // children are not walked in this case.
                    if (view == ((Activity_Main)owner).tuningFragment.rootView && !((Activity_Main)owner).refreshButton.isEnabled())
                    {
                        ((Activity_Main)owner).findViewById(R.id.tuning_swipe_refresh).setEnabled(true);
                        ((Activity_Main)owner).refreshButton.setEnabled(true);
                        ((Activity_Main)owner).findViewById(R.id.tuning_debug_textview1).setEnabled(true);
                        ((Activity_Main)owner).findViewById(R.id.tuning_debug_textview2).setEnabled(true);
                        ((Activity_Main)owner).findViewById(R.id.tuning_debug_textview3).setEnabled(true);
                        ((Activity_Main)owner).findViewById(R.id.tuning_debug_textview4).setEnabled(true);

                        ((Activity_Main)owner).emulateSwitch.setEnabled(true);
                        ((Activity_Main)owner).calibrateSwitch.setEnabled(true);
                        ((Activity_Main)owner).sweepSwitch.setEnabled(true);
                        // Clear checked-status of the tab-2 switches
                        ((Activity_Main)owner).emulateSwitch.setChecked(false);
                        ((Activity_Main)owner).calibrateSwitch.setChecked(false);
                        ((Activity_Main)owner).sweepSwitch.setChecked(false);
                    }
                    else if (view instanceof ViewGroup)
                    {
                        // Each child is passed to setViewEnabledOnUi with the same flag.
                        ViewGroup group = (ViewGroup)view;
                        for (int i=0; i < group.getChildCount(); i++)
                        {
                            View child = group.getChildAt(i);
                            ((Activity_Main)owner).setViewEnabledOnUi(child, flag);
                        }
                    }
                    // Enabling the tuning page still leaves the curve group and all four mode
                    // buttons disabled.
                    if (view == ((Activity_Main)owner).tuningFragment.rootView && flag)
                    {
                        ((Activity_Main)owner).curveGroup.setEnabled(false);  // ..disable curve-buttons..
                        for (RadioButton button : ((Activity_Main)owner).curveButtons)
                            button.setEnabled(false);
                    }
                 } catch (Exception e) {}
                 break;
                }
        default: {
                  SwipeDismissBehavior behavior = (SwipeDismissBehavior) owner;
                  ViewDragHelper dragHelper = null; // the behavior keeps its drag helper package-private
                  // A null helper counts as settled. While the helper is still settling, the task
                  // reposts itself for the next animation frame.
                  if (dragHelper != null && dragHelper.continueSettling(true))
                  {
                      ViewCompat.postOnAnimation(view, this);
                  }
                  else
                  {
                      // Once settled, the dismiss is reported only when flag is true and a
                      // listener is set.
                      if (flag) {
                          SwipeDismissBehavior.OnDismissListener listener = null; // likewise its dismiss listener
                          if (listener != null)
                              listener.onDismiss(view);
                      }
                  }
        }
        }
    }
}
