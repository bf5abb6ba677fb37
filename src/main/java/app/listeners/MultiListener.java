package app.listeners;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.solvetor.lbb.Activity_Main;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bluetooth.BluetoothFragment;

/**
 * On the device list's swipe it starts a device search; on a tap on a graph point it tells the
 * point's values. fragment is the page that owns the view.
 */
public final class MultiListener implements SwipeRefreshLayout.OnRefreshListener, OnDataPointTapListener {
    public final Fragment fragment;
    public MultiListener(Fragment fragment) {this.fragment = fragment;}

    @Override
    public final void onRefresh() {
        // The scan shows its own progress bar, so the swipe's spinner is taken down at once
        ((BluetoothFragment) fragment).swipeRefresh.setRefreshing(false);
        ((Activity_Main) fragment.getActivity()).bt_find_devices(null);
    }

    @Override
    public final void onTap(Series series, DataPointInterface point) {
        ((Activity_Main) fragment.getActivity()).showToast("Sample " + (int) point.getX() + ": " + (int) point.getY());
    }
}
