/*
 * Builds the Bluetooth page: if Bluetooth is supported, the find-devices button and
 * pull-to-refresh follow LBB.bluetoothEnabled, and the list shows the activity's shared device
 * adapter. Pull-to-refresh goes to a MultiListener bound to this fragment. A row is then checked,
 * and LBB.savedDeviceFound is set when the saved last-connected address matches an entry of
 * Activity_Main.deviceAddresses.
 */
package app.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.LBB;
import com.solvetor.lbb.R;

import app.listeners.MultiListener;
import pages.PageFragment;

public class BluetoothFragment extends PageFragment {

    public SwipeRefreshLayout swipeRefresh;
    public Button findDevicesButton;

    // Inflate the bluetooth page and fill its device list
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth, container, false);

        // When Bluetooth is unsupported, the layout is returned as inflated and neither field is
        // assigned here.
        if (LBB.bluetoothSupported)
        {
            this.findDevicesButton = (Button)view.findViewById(R.id.bt_find_devices);
            this.findDevicesButton.setEnabled(LBB.bluetoothEnabled);

            this.swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.bt_swipe_refresh);
            this.swipeRefresh.setEnabled(LBB.bluetoothEnabled);
            this.swipeRefresh.setOnRefreshListener(new MultiListener(this));
            ListView deviceList = (ListView) view.findViewById(R.id.bt_devices_listView);
            deviceList.setAdapter(Activity_Main.deviceAdapter);
            if (deviceList.getCount() > 0)
            {
                // Row 0 is the default pick and is checked only when the adapter has rows; a
                // matching saved address is checked after it.
                deviceList.setItemChecked(0, true);
                // A device was saved?
                if (!LBB.lastConnectedDevice.equals("no device"))
                {
                    // YES -> see if the same device is listed..
                    for (int i=0; i<deviceList.getCount(); i++)
                        if (LBB.lastConnectedDevice.equals(Activity_Main.deviceAddresses.get(i)))
                        {
                            // deviceAddresses is read by list position, so it has to run parallel
                            // to the adapter's rows; with duplicate addresses, the last match is
                            // checked last.
                            deviceList.setItemChecked(i, true);
                            LBB.savedDeviceFound = true;
                        }
                }
            }
        }

        return view;
    }
}
