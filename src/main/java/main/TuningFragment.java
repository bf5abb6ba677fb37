package main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.R;

import pages.PageFragment;

/**
 * Tuning page: the box's tuning table and switches. The activity looks its views up once the page
 * is shown; a swipe on the page refreshes the table.
 */
public class TuningFragment extends PageFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuning, container, false);
        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.tuning_swipe_refresh);
        swipeRefresh.setOnRefreshListener(() -> {
            // The wait dialog shows the refresh, so the swipe's spinner is taken down at once
            swipeRefresh.setRefreshing(false);
            ((Activity_Main) this.getActivity()).tuning_refresh(null);
        });
        return view;
    }
}
