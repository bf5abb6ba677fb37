/*
 * Shows the live values the activity holds as labelled text lines, one TextView per value;
 * onCreateView finds the views and showValues rewrites all of them from the activity's fields.
 */
package main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.R;

import pages.PageFragment;

/**
 * Dashboard page: the live values of the last complete "bt_data" reply.
 */
public class DashboardFragment extends PageFragment {
    /**
     * These are null until onCreateView has run, so showValues must not be called before the page
     * has a view.
     */
    public TextView modeView, loadView, speedView, rpmView, offsetView, throttleView, counterView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        this.modeView = view.findViewById(R.id.dashboard_mode);
        this.loadView = view.findViewById(R.id.dashboard_load);
        this.speedView = view.findViewById(R.id.dashboard_speed);
        this.rpmView = view.findViewById(R.id.dashboard_rpm);
        this.offsetView = view.findViewById(R.id.dashboard_offset);
        this.throttleView = view.findViewById(R.id.dashboard_throttle);
        this.counterView = view.findViewById(R.id.dashboard_counter);
        return view;
    }

    /**
     * Touches views, so it belongs on the UI thread; the strings are copied as they are, so a
     * field that is still null shows as "Load: null" and 1200 shows as "RPM: 1200".
     */
    public final void showValues(Activity_Main activity) {
        this.modeView.setText("Mode: " + activity.modeName);
        this.loadView.setText("Load: " + activity.loadValue);
        this.speedView.setText("Speed: " + activity.speedValue);
        this.rpmView.setText("RPM: " + activity.rpmValue);
        this.offsetView.setText("Offset: " + activity.offsetValue);
        this.throttleView.setText("Throttle: " + activity.throttleValue);
        this.counterView.setText("Counter: " + activity.counterValue);
    }
}
