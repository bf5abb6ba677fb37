/*
 * Runs one of several UI steps on Activity_Main, chosen by kind. Kind 0 looks up the tuning-page
 * widgets into the activity's fields, disables the Bluetooth controls when unsupported and starts
 * the version check; kind 1 connects or disconnects; kind 2 drops the keep-screen-on flag; kind 3
 * shows the parsed firmware version and disconnects below major 3; kinds 4-6 show the wait dialog;
 * any other kind clears exitPending. Kind 0 has to run before kinds 4-6 and before any use of the
 * fields it assigns.
 */
package app.bluetooth;

import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.LBB;
import com.solvetor.lbb.R;
import com.solvetor.lbb.classes.LBB_EditText;

public final class MainUiInitTask implements Runnable {
    // UI work on the main activity; kind selects the branch.
    public final int kind; public final Activity_Main activity;
    public MainUiInitTask(Activity_Main activity, int kind) {this.kind = kind; this.activity = activity;}
    public final void run() {
        switch (kind) {
        case 0: {
            // Look up the tuning page's views
            activity.refreshButton = (Button) activity.findViewById(R.id.tuning_button_refresh);
            activity.setButton = (Button) activity.findViewById(R.id.tuning_button_set);
            activity.commitButton = (Button) activity.findViewById(R.id.tuning_button_commit);

            activity.useEepromCheckBox = (CheckBox) activity.findViewById(R.id.tuning_checkbox);

            activity.curveGroup = (RadioGroup) activity.findViewById(R.id.tuning_radioGroup_curve);
            // Array order fixes the curve index: radio0 is index 0 through radio3 at index 3.
            activity.curveButtons = new RadioButton[]{
                    (RadioButton) activity.findViewById(R.id.radio0),
                    (RadioButton) activity.findViewById(R.id.radio1),
                    (RadioButton) activity.findViewById(R.id.radio2),
                    (RadioButton) activity.findViewById(R.id.radio3)
            };

            // rpmFields and valueFields each hold five fields, index 0..4 in id order.
            // idleFields holds the two idle fields.
            activity.rpmFields = new LBB_EditText[]{
                    (LBB_EditText) activity.findViewById(R.id.tuning_rpmeditText1),
                    (LBB_EditText) activity.findViewById(R.id.tuning_rpmeditText2),
                    (LBB_EditText) activity.findViewById(R.id.tuning_rpmeditText3),
                    (LBB_EditText) activity.findViewById(R.id.tuning_rpmeditText4),
                    (LBB_EditText) activity.findViewById(R.id.tuning_rpmeditText5)
            };
            activity.valueFields = new LBB_EditText[]{
                    (LBB_EditText) activity.findViewById(R.id.tuning_valueeditText1),
                    (LBB_EditText) activity.findViewById(R.id.tuning_valueeditText2),
                    (LBB_EditText) activity.findViewById(R.id.tuning_valueeditText3),
                    (LBB_EditText) activity.findViewById(R.id.tuning_valueeditText4),
                    (LBB_EditText) activity.findViewById(R.id.tuning_valueeditText5)
            };
            activity.idleFields = new LBB_EditText[]{
                    (LBB_EditText) activity.findViewById(R.id.tuning_idleeditText1),
                    (LBB_EditText) activity.findViewById(R.id.tuning_idleeditText2)
            };
            activity.emulateSwitch = (Switch) activity.findViewById(R.id.tuning_switch_emulate);
            activity.calibrateSwitch = (Switch) activity.findViewById(R.id.tuning_switch_calibrate);
            activity.sweepSwitch = (Switch) activity.findViewById(R.id.tuning_switch_sweep);
            // deviceList comes from the Bluetooth page layout; findViewById returns null if that
            // view is not yet in the activity's hierarchy.
            activity.deviceList = (ListView) activity.findViewById(R.id.bt_devices_listView);

            if (!LBB.bluetoothSupported) {
                // Disable the toolbar switch and the connect fragment's view
                activity.runOnUiThread(new ViewStateTask(activity, false, 1));
                activity.setViewEnabledOnUi(activity.bluetoothFragment.rootView, false);
            }

            // Start the version check
            activity.versionTask.start();
            break;
        }
        case 1:
        {
            // Any exception from the adapter check, the dialog or the thread start is handled
            // below as a failed connect.
            try {
                // With the adapter off, kind 1 does nothing at all.
                if (activity.bluetoothAdapter.isEnabled()) {
                    // If not connected -> try to set up the connection..
                    if (Activity_Main.bluetoothSocket == null || !Activity_Main.bluetoothSocket.isConnected()) {
                        // Start the connect worker thread, disable the connect fragment's view
                        activity.discoveryDialog.show();
                        // A new Thread is made on each attempt, since a Thread can be started only
                        // once.
                        activity.connectThread = new Thread(activity.connectTask);
                        activity.connectThread.start();
                        activity.setViewEnabledOnUi(activity.bluetoothFragment.rootView, false);
                    } else
                        // If already connected -> disconnect..
                        activity.disconnect();
                }
            } catch (Exception e) {
                // Tell the user the connection failed
                activity.vibrator.vibrate(activity.vibrationPattern, -1);
                // The vibration pattern plays once (repeat index -1), then the link is torn down
                // and a toast is shown.
                activity.disconnect();
                activity.showToast("Could not connect..");
            }
            break;
        }
        case 2:
        {
            // Reset the screen-on flag
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;
        }
        case 3:
        {
            // versionParts needs at least three entries; only the major part is parsed, and only
            // as a byte (-128..127).
            boolean versionUnknown; byte versionMajor;
            try {
                // Example: parts "3", "2", "1" give major 3, menu title "LBB v3.2.1" and no
                // disconnect; a part such as "abc" or "300" throws and takes the unknown path.
                versionMajor = Byte.parseByte(activity.versionParts[0]);
                versionUnknown = false;
            } catch (Exception e) {
                activity.versionParts[0] = "Unknown";
                activity.versionParts[1] = "";
                activity.versionParts[2] = "";
                versionUnknown = true;
                // Major 0 puts an unknown version below 3, so it also disconnects and shows the
                // dialog.
                versionMajor = 0;
            }

            // For an unknown version the menu item keeps its old title and the dialog reads "LBB
            // version : Unknown".
            if (versionUnknown) {
                activity.versionDialog.setTitle("LBB version : " + activity.versionParts[0] + activity.versionParts[1] + activity.versionParts[2]);
            } else {
                activity.versionMenuItem.setTitle("LBB v" + activity.versionParts[0] + "." + activity.versionParts[1] + "." + activity.versionParts[2]);
                activity.versionDialog.setTitle("LBB version : v" + activity.versionParts[0] + "." + activity.versionParts[1] + "." + activity.versionParts[2]);
            }
            // Any major below 3, negative bytes included, disconnects and shows the version
            // dialog.
            if (versionMajor < 3) {
                activity.disconnect();
                activity.versionDialog.show();
            }
            break;
        }
        case 4:
        {
            // Kinds 4, 5 and 6 show the wait dialog and move touch focus to the refresh, set or
            // commit button respectively.
            activity.waitDialog.show();
            activity.refreshButton.requestFocusFromTouch();
            break;
        }
        case 5:
        {
            activity.waitDialog.show();
            activity.setButton.requestFocusFromTouch();
            break;
        }
        case 6:
        {
            activity.waitDialog.show();
            activity.commitButton.requestFocusFromTouch();
            break;
        }
        default:
        {
            // Any kind above 6, or a negative kind, only clears exitPending, with no other UI
            // change.
            activity.exitPending = false;
        }}
        return;
    }
}
