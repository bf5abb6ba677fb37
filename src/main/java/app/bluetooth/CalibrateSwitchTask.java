package app.bluetooth;

/**
 * Kind 0 toggles the calibrate switch and 2 checks it. Kind 1 and any other kind
 * uncheck it.
 */
public final class CalibrateSwitchTask implements Runnable {
    public final int kind;
    public final BluetoothWorker worker;

    public CalibrateSwitchTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.worker = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            // Invert the calibrate switch
            if (worker.activity.calibrateSwitch.isChecked())
                worker.activity.calibrateSwitch.setChecked(false);
            else
                worker.activity.calibrateSwitch.setChecked(true);
            break;
        }
        case 1:
        {
            // Reset the calibrate switch
            worker.activity.calibrateSwitch.setChecked(false);
            break;
        }
        case 2:
        {
            // Set the calibrate switch to "checked" state
            worker.activity.calibrateSwitch.setChecked(true);
            break;
        }
        default: {
            worker.activity.calibrateSwitch.setChecked(false);
        }
        }
    }
}
