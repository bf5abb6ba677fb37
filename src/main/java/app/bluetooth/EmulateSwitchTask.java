package app.bluetooth;

/**
 * Kind 0 toggles the emulate switch (settingsSwitch) and 2 checks it. Kind 1 and any other kind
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
            if (holder.activity.settingsSwitch.isChecked())
                holder.activity.settingsSwitch.setChecked(false);
            else
                holder.activity.settingsSwitch.setChecked(true);
            break;
        }
        case 1:
        {
            // Reset "emulate" (RPM) switch
            holder.activity.settingsSwitch.setChecked(false);
            break;
        }
        case 2:
        {
            // Set "emulate" (RPM) switch
            holder.activity.settingsSwitch.setChecked(true);
            break;
        }
        default: {
            holder.activity.settingsSwitch.setChecked(false);
        }
        }
    }
}
