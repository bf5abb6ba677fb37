package app.logging;

/**
 * A view that shows the logged live values.
 */
public interface LoggingView {
    void setRpm(String rpm);
    void setCurve(String curveType);
    void setFeedback(String feedback);
    void setMode(String mode);
    void setAccel(String accel);
    void setPosition(String pos);
    void setSpare(String spare);
}
