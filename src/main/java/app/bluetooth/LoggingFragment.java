/*
 * Shows live values on the logging page: onCreateView binds seven text views and a graph with a
 * fixed 0..1000 by 0..100 viewport, hidden labels and one thick, round-jointed line series. The
 * LoggingView setters write the given strings straight into those views, so they can only be
 * called after onCreateView has run. The graph and its series are static, so each new view
 * replaces the ones held for any earlier instance.
 */
package app.bluetooth;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetor.lbb.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import app.listeners.MultiListener;
import app.logging.LoggingView;
import app.touch.TouchHandler;
import pages.PageFragment;

public class LoggingFragment extends PageFragment implements LoggingView {

    // onCreateView() datamembers
    public TextView rpmValue;
    public TextView curveValue;
    public TextView modeValue;
    public TextView feedbackValue;
    public TextView accelValue;
    public TextView posValue;
    public TextView spareValue;
    /**
     * Shared by every instance; each onCreateView overwrites it with the newly inflated graph.
     */
    public static GraphView graphView;
    public static LineGraphSeries<DataPoint> dataSeries;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_logging, container, false);

        // Get field references, view-listeners..
        this.rpmValue = (TextView)view.findViewById(R.id.logging_rpm_value);
        this.curveValue = (TextView)view.findViewById(R.id.logging_curve_value);
        this.feedbackValue = (TextView)view.findViewById(R.id.logging_feedback_value);
        this.modeValue = (TextView)view.findViewById(R.id.logging_mode_value);
        this.posValue = (TextView)view.findViewById(R.id.logging_pos_value);
        this.accelValue = (TextView)view.findViewById(R.id.logging_accel_value);
        this.spareValue = (TextView)view.findViewById(R.id.logging_spare_value);
        // Assigns the static field through this, so the class-wide graph now points at this
        // fragment's view.
        this.graphView = (GraphView)view.findViewById(R.id.graph);
        this.graphView.setOnTouchListener(new TouchHandler());

        // Fixed viewport bounds for the graph (x 0..1000, y 0..100)
        Viewport vp = this.graphView.getViewport();
        vp.setXAxisBoundsManual(true);
        vp.setMinX(0);
        vp.setMaxX(1000);
        vp.setYAxisBoundsManual(true);
        vp.setMinY(0);
        vp.setMaxY(100);

        // No scrolling or scaling
        vp.setScrollable(false);
        vp.setScalable(false);

        // Reduce number of vertical labels to 4
        this.graphView.getGridLabelRenderer().setNumVerticalLabels(4);
        this.graphView.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        this.graphView.getGridLabelRenderer().setVerticalLabelsVisible(false);

        // New data-series
        dataSeries = new LineGraphSeries<>();
        // Taps on data points are routed to a MultiListener bound to this fragment.
        dataSeries.setOnDataPointTapListener(new MultiListener(this));    // tap listener for the data series
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Stroke width and corner radius are both 10 pixels; the CornerPathEffect rounds the
        // joints between consecutive points.
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        dataSeries.setCustomPaint(paint);
        // The series starts empty; nothing is drawn until points are appended to dataSeries.
        this.graphView.addSeries(dataSeries);

        return view;
    }

    @Override
    public final void setRpm(String rpm) {
        // Called before onCreateView, rpmValue is null and this throws; like the other setters it
        // must run on the UI thread.
        this.rpmValue.setText(rpm);
    }
    @Override
    public final void setCurve(String curveType) {
        this.curveValue.setText(curveType);
    }
    @Override
    public final void setFeedback(String feedback) {
        this.feedbackValue.setText(feedback);
    }
    @Override
    public final void setMode(String mode) {
        this.modeValue.setText(mode);
    }
    @Override
    public final void setAccel(String accel) {
        this.accelValue.setText(accel);
    }
    @Override
    public final void setPosition(String pos) {
        this.posValue.setText(pos);
    }
    @Override
    public final void setSpare(String spare) {
        this.spareValue.setText(spare);
    }
}
