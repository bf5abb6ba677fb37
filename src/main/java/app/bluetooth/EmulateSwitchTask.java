package app.bluetooth;

/**
 * Kind 0 toggles the emulate switch and 2 checks it. Kind 1 and any other kind
 * uncheck it.
 */
public final class EmulateSwitchTask implements Runnable {
    public final int kind;
    public final BluetoothWorker holder;

    public EmulateSwitchTask(BluetoothWorker worker, int kind) {
        this.kind = kind;
        this.holder = worker;
    }

    public final void run()
    {
        switch (kind) {
        case 0:
        {
            // Invert "emulate" switch
            if (holder.activity.emulateSwitch.isChecked())
                holder.activity.emulateSwitch.setChecked(false);
            else
                holder.activity.emulateSwitch.setChecked(true);
            break;
        }
        case 1:
        {
            // Reset "emulate" (RPM) switch
            holder.activity.emulateSwitch.setChecked(false);
            break;
        }
        case 2:
        {
            // Set "emulate" (RPM) switch
            holder.activity.emulateSwitch.setChecked(true);
            break;
        }
        default: {
            holder.activity.emulateSwitch.setChecked(false);
        }
        }
    }
}
