package app.bluetooth;

/**
 * Kind 0 toggles the emulate switch and 2 checks it. Kind 1 and any other kind
 * uncheck it.
 */
public final class EmulateSwitchTask implements Runnable {
    public final int kind;
    public final BluetoothWorker worker;

    public EmulateSwitchTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.worker = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            // Invert "emulate" switch
            if (worker.activity.emulateSwitch.isChecked())
                worker.activity.emulateSwitch.setChecked(false);
            else
                worker.activity.emulateSwitch.setChecked(true);
            break;
        }
        case 1:
        {
            // Reset "emulate" (RPM) switch
            worker.activity.emulateSwitch.setChecked(false);
            break;
        }
        case 2:
        {
            // Set "emulate" (RPM) switch
            worker.activity.emulateSwitch.setChecked(true);
            break;
        }
        default: {
            worker.activity.emulateSwitch.setChecked(false);
        }
        }
    }
}
