package listeners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvetor.lbb.Activity_Main;

import app.bluetooth.ViewStateTask;

/**
 * The main screen's Bluetooth receiver: found devices join the device list once each, a bond
 * change reloads the bonded devices, discovery start and finish switch the scan state, and a lost
 * link disconnects.
 */
public final class BluetoothReceiver extends BroadcastReceiver {
    public final Activity_Main activity;
    public BluetoothReceiver(Activity_Main activity) {this.activity = activity;}

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            if (!Activity_Main.deviceAddresses.contains(device.getAddress())) {
                Activity_Main.deviceAddresses.add(device.getAddress());
                Activity_Main.deviceAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            activity.refreshBondedDevices();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            new ViewStateTask(activity, true, 3).run();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            new ViewStateTask(activity, false, 3).run();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && activity.connected) {
            activity.disconnect();
        }
    }
}
