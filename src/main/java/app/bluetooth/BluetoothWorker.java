package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.widget.RadioButton;
import android.widget.Switch;

import com.jjoe64.graphview.series.DataPoint;
import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.LBB;
import com.solvetor.lbb.classes.LBB_EditText;

import app.logging.LoggingView;
import serial.SerialConstants;

/**
 * The main screen's device jobs, one thread class with the job chosen by kind: 0 stops a sweep,
 * 1 sweeps the box through its modes, 2 polls "bt_data" while connected, 3 auto-connects at start
 * and checks the version after each connection, 4 shows each complete reply, 5 connects, 8
 * refreshes the tuning table, 9 sets it, 10 commits it to EEPROM, 11 and 12 switch the box's
 * emulate and calibrate flags. Every job takes the link through requestPending, querying and
 * tryAdvanceQueryIndex.
 */
public final class BluetoothWorker extends Thread {
    // Box commands, sent as one length byte and the ASCII text; values follow after spaces
    public static final String TUNING_READ = "tuning_read", EEPROM_READ = "eeprom_read", TUNING_WRITE = "tuning_write",
            COMMIT = "commit", SWEEP_START = "sweep_start", SWEEP_STATUS = "sweep_status", SWEEP_STOP = "sweep_stop",
            EMULATE = "emulate", CALIBRATE = "calibrate";
    // The tuning table: five rpm, five value and two idle fields, then the curve, two bytes each
    public static final int TABLE_FIELDS = 12;
    public static final int LINK_INDEX = 6;
    public static final long RESET_WAIT_MS = 1000, POLL_MS = 50;

    public final int kind;
    public final Activity_Main activity;
    public int sampleCount = 0;

    public BluetoothWorker(Activity_Main activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.setDaemon(true);
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
            case 0:
                if (takeLink()) activity.sendQuery(1, 1, SWEEP_STOP);
                break;
            case 1:
                activity.sweepThread = Thread.currentThread();
                try {
                    if (!takeLink()) break;
                    activity.sendQuery(1, 1, SWEEP_START);
                    activity.runOnUiThread(new ProgressDialogTask(this, 0));
                    // The status reply is the mode the box is in and whether it still sweeps
                    boolean sweeping = true;
                    while (sweeping) {
                        Thread.sleep(POLL_MS);
                        if (!takeLink()) continue;
                        String[] status = activity.sendQuery(2, 1, SWEEP_STATUS);
                        int mode = Integer.parseInt(status[0]);
                        activity.lastModeName = activity.modeNames[mode];
                        activity.lastStatus = "Mode " + (mode + 1) + " of " + activity.modeNames.length;
                        activity.runOnUiThread(new ProgressDialogTask(this, 2));
                        activity.runOnUiThread(new ProgressDialogTask(this, 1));
                        sweeping = "1".equals(status[1]);
                    }
                } finally {
                    activity.runOnUiThread(new ProgressDialogTask(this, 3));
                }
                break;
            case 2:
                while (activity.connected) {
                    if (!activity.requestPending && !activity.querying && activity.tryAdvanceQueryIndex(1)) {
                        // Held like sendQuery, so a query that takes the link meanwhile waits for this reply
                        synchronized (activity) {
                            Activity_Main.requestData(activity);
                            // The rest of a reply that could not be stored is dropped, and the link freed
                            if (activity.inputStream.available() > 0) {
                                activity.inputStream.skip(activity.inputStream.available());
                                activity.queryIndex = 0;
                            }
                        }
                    }
                    Thread.sleep(POLL_MS);
                }
                break;
            case 3:
                if (LBB.autoConnect && LBB.savedDeviceFound) activity.runOnUiThread(new ViewStateTask(activity, true, 0));
                while (!activity.isDestroyed()) {
                    if (activity.connected) {
                        Activity_Main.requestVersion(activity);
                        if (LBB.autoRefresh && activity.connected) activity.runOnUiThread(() -> activity.tuning_refresh(null));
                        while (activity.connected) Thread.sleep(POLL_MS);
                    }
                    Thread.sleep(POLL_MS);
                }
                break;
            case 4:
                while (activity.connected) {
                    if (activity.dataReady) {
                        activity.dataReady = false;
                        activity.runOnUiThread(this::showLiveData);
                    }
                    Thread.sleep(POLL_MS);
                }
                break;
            case 5:
                connect();
                break;
            case 8:
                try {
                    if (takeLink()) {
                        String[] values = activity.sendQuery(TABLE_FIELDS + 1, 2, activity.useEeprom ? EEPROM_READ : TUNING_READ);
                        RadioButton curve = activity.curveButtons[Integer.parseInt(values[TABLE_FIELDS])];
                        LBB_EditText[] fields = tableFields();
                        for (int i = 0; i < TABLE_FIELDS; i++) Activity_Main.setFieldTextOnUi(activity, fields[i], values[i]);
                        activity.runOnUiThread(() -> curve.setChecked(true));
                        // With a table loaded, the rest of the page can be used
                        activity.setViewEnabledOnUi(activity.tuningFragment.rootView, true);
                    }
                } finally {
                    activity.waitDialog.dismiss();
                }
                break;
            case 9:
                try {
                    StringBuilder message = new StringBuilder(TUNING_WRITE);
                    for (LBB_EditText field : tableFields()) message.append(' ').append(Integer.parseInt(field.getText().toString().trim()));
                    if (takeLink()) activity.sendQuery(1, 1, message.toString());
                } catch (NumberFormatException e) {
                    activity.showToast("Every field needs a number..");
                } finally {
                    activity.waitDialog.dismiss();
                }
                break;
            case 10:
                try {
                    if (takeLink()) activity.sendQuery(1, 1, COMMIT);
                } finally {
                    activity.waitDialog.dismiss();
                }
                break;
            case 11:
                activity.runOnUiThread(new EmulateSwitchTask(this, sendFlag(EMULATE, activity.emulateSwitch)));
                break;
            case 12:
                activity.runOnUiThread(new CalibrateSwitchTask(this, sendFlag(CALIBRATE, activity.calibrateSwitch)));
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }
    }

    // Opens the link to the checked device, waits for the box to come out of its reset, then
    // starts the poll and display loops
    public final void connect() {
        activity.connecting = true;
        try {
            activity.runOnUiThread(new ConnectStatusTask(this, 0));
            String address = (String) Activity_Main.deviceAddresses.get(activity.deviceList.getCheckedItemPosition());
            BluetoothDevice device = activity.bluetoothAdapter.getRemoteDevice(address);
            activity.bluetoothAdapter.cancelDiscovery();
            Activity_Main.bluetoothSocket = device.createRfcommSocketToServiceRecord(SerialConstants.SERVICE_UUID);
            Activity_Main.bluetoothSocket.connect();
            activity.inputStream = Activity_Main.bluetoothSocket.getInputStream();
            activity.outputStream = Activity_Main.bluetoothSocket.getOutputStream();
            LBB.lastConnectedDevice = LBB.lastDeviceAddress = address;
            LBB.sharedPreferences.edit().putString("last_connected_device", address).apply();
            activity.runOnUiThread(new ConnectStatusTask(this, 1));
            activity.runOnUiThread(new ConnectFlowTask(this, 0));
            Thread.sleep(RESET_WAIT_MS);

            activity.connecting = false;
            activity.connected = LBB.connected = true;
            activity.discoveryDialog.dismiss();
            activity.runOnUiThread(new ConnectFlowTask(this, 1));
            activity.runOnUiThread(new ViewEnableTask(activity, activity.tuningFragment.rootView, true, 1));
            if (LBB.keepScreenOn) activity.runOnUiThread(new ScreenWakeTask(this, 0));
            activity.pollThread = new Thread(activity.pollTask);
            activity.pollThread.start();
            activity.liveDataThread = new Thread(activity.liveDataTask);
            activity.liveDataThread.start();
        } catch (Exception e) {
            // A connect given up by a disconnect (Back, the switch) has already been reset
            if (!activity.connecting) return;
            activity.vibrator.vibrate(activity.vibrationPattern, -1);
            activity.disconnect();
            activity.showToast("Could not connect..");
        }
    }

    // Waits while a query is on the wire, then takes the link unless a higher index holds it
    public final boolean takeLink() throws InterruptedException {
        activity.requestPending = true;
        while (activity.querying) Thread.sleep(5);
        activity.requestPending = false;
        return activity.tryAdvanceQueryIndex(LINK_INDEX);
    }

    // Sends the switch's state; the box answers its flag. The switch task then checks (2) or
    // unchecks (1) the switch, or turns it back (0) when no answer came.
    public final int sendFlag(String command, Switch flagSwitch) throws InterruptedException {
        String[] reply = takeLink() ? activity.sendQuery(1, 1, command + (flagSwitch.isChecked() ? " 1" : " 0")) : new String[1];
        return "1".equals(reply[0]) ? 2 : "0".equals(reply[0]) ? 1 : 0;
    }

    public final LBB_EditText[] tableFields() {
        LBB_EditText[] fields = new LBB_EditText[TABLE_FIELDS];
        System.arraycopy(activity.rpmFields, 0, fields, 0, 5);
        System.arraycopy(activity.valueFields, 0, fields, 5, 5);
        System.arraycopy(activity.idleFields, 0, fields, 10, 2);
        return fields;
    }

    // Shows the last complete reply on the Dashboard and Logging pages, one graph point per reply
    public final void showLiveData() {
        activity.dashboardFragment.showValues(activity);
        LoggingView logging = activity.loggingFragment;
        logging.setMode(activity.modeName);
        logging.setRpm(activity.rpmValue);
        logging.setFeedback(activity.loadValue);
        logging.setAccel(activity.speedValue);
        logging.setCurve(activity.offsetValue);
        logging.setPosition(activity.throttleValue);
        logging.setSpare(activity.counterValue);
        // The graph spans 1000 samples; a full graph starts over
        if (sampleCount == 1000) {
            LoggingFragment.dataSeries.resetData(new DataPoint[0]);
            sampleCount = 0;
        }
        LoggingFragment.dataSeries.appendData(new DataPoint(sampleCount++, Double.parseDouble(activity.throttleValue)), false, 1000);
    }
}
