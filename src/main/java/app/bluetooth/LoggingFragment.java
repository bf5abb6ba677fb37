package app.bluetooth;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetor.lbb.R;
import com.jjoe64.graphview.GraphView;

import app.graph.GraphViewport;
import app.listeners.MultiListener;
import app.logging.LoggingView;
import app.series.DataSeries;
import app.series.LineDataSeries;
import app.touch.TouchHandler;

import java.lang.ref.WeakReference;

/**
 * Logging page: live values as text plus one line series on a fixed-range graph. graphView and
 * dataSeries are static, so the latest inflate replaces them for every instance.
 */
public class LoggingFragment extends androidx.fragment.app.q_2 implements LoggingView {

    public LoggingFragment() {
        new Handler();
    }

    // onCreateView() datamembers
    public TextView rpmValue;
    public TextView curveValue;
    public TextView modeValue;
    public TextView feedbackValue;
    public TextView accelValue;
    public TextView posValue;
    public TextView spareValue;
    public static GraphView graphView;
    public static LineDataSeries dataSeries;

    @Override
    public final View C(LayoutInflater inflater, ViewGroup container) {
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
        this.graphView = (GraphView)view.findViewById(R.id.graph);
        this.graphView.setOnTouchListener(new TouchHandler(1, this));

        // Fixed viewport bounds for the graph (x 0..1000, y 0..100)
        GraphViewport vp = this.graphView.getViewport();
        // Each axis is switched to manual bounds before its current bounds are set. x spans
        // 0..1000 and y spans 0..100, so a y value of 50 sits at mid-height.
        vp.xBoundsManual = true;
        vp.xBoundsStatus = 3;
        this.graphView.getViewport().currentBounds.minX = 0;
        this.graphView.getViewport().currentBounds.maxX = 1000;
        vp = this.graphView.getViewport();
        vp.yBoundsManual = true;
        vp.yBoundsStatus = 3;
        this.graphView.getViewport().currentBounds.minY = 0;
        this.graphView.getViewport().currentBounds.maxY = 100;

        // No scrolling or scaling
        this.graphView.getViewport().scrollable = false;
        this.graphView.getViewport().scalable = false;

        // Reduce number of vertical labels to 4
        this.graphView.getGridLabelRenderer().styles.verticalLabelCount = 4;
        this.graphView.getGridLabelRenderer().styles.showHorizontalLabels = false;
        this.graphView.getGridLabelRenderer().styles.showVerticalLabels = false;

        // New data-series
        dataSeries = new LineDataSeries();
        dataSeries.onTapListener = new MultiListener(27,this );    // tap listener for the data series
        dataSeries.styles.getClass();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        DataSeries series = dataSeries;
        series.getClass();
        GraphView from = this.graphView;
        from.getClass();
        // The series keeps only a WeakReference to the graph, so it does not keep a destroyed view
        // alive.
        series.graphViews.add(new WeakReference<>(from));
        from.b.add(series);
        from.b(false);

        return view;
    }

    @Override
    public final void setRpm(String rpm) {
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
