package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.solvetor.lbb.Activity_FirmwareUpdate;
import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.Activity_Splash;
import com.solvetor.lbb.LBB;
import programmer.Stk500Programmer;
import serial.SerialConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * One thread class with three jobs chosen by mode: 0 mirrors upload progress, 1 connects and
 * uploads, and any other value runs start-up. activity must be the type that mode casts it to.
 */
public final class UpdateWorkerThread extends Thread {
    public final int mode;
    public final AppCompatActivity activity;

    public UpdateWorkerThread(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Activity_FirmwareUpdate update = (Activity_FirmwareUpdate) this.activity;
                // Mirror the programmer's progress onto the progress bar while uploading
                try {
                    // Spins until mode 1 sets uploading, then polls every 10 ms. An interrupt
                    // during the first wait ends the thread (mode 1 sends one when the upload
                    // never starts); during polling it is swallowed and polling continues.
                    while (!update.uploading) {
                        Thread.sleep(1);
                    }
                    while (update.uploading) {
                        try {
                            Thread.sleep(10);
                            // progress is truncated to int, and the bar is written only when the
                            // value changes.
                            if (update.progressBar.getProgress() != (int) update.programmer.progress) {
                                update.progressBar.setProgress((int) update.programmer.progress);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                Activity_FirmwareUpdate update = (Activity_FirmwareUpdate) this.activity;
                // Connect to the device and upload the selected firmware file
                BluetoothSocket bluetoothSocket = null;
                try {
                    // An invalid address makes getRemoteDevice throw, which lands in the catch
                    // below and shows the error dialog.
                    BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(update.deviceAddress);
                    remoteDevice.getName();
                    update.runOnUiThread(new UiUpdateRunnable(this, 0));
                    // The current device is recorded before connecting; it is saved as the last
                    // connected device only after connect succeeds.
                    LBB.lastDeviceAddress = update.deviceAddress;
                    bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(SerialConstants.SERVICE_UUID);
                    bluetoothSocket.connect();
                    InputStream inputStream = bluetoothSocket.getInputStream();
                    OutputStream outputStream = bluetoothSocket.getOutputStream();
                    update.runOnUiThread(new UiUpdateRunnable(this, 1));
                    LBB.sharedPreferences.edit().putString("last_connected_device", update.deviceAddress).apply();
                    LBB.connected = true;
                    StringBuilder fileText = new StringBuilder();
                    // Lines are joined with no separator, so line breaks vanish before hex
                    // parsing. A file that can't be read, or is empty, ends in the error dialog.
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(update.getContentResolver().openInputStream(update.firmwareUri)))) {
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            fileText.append(readLine);
                        }
                    }
                    if (fileText.length() > 0) {
                        // The file text is turned into bytes two hex digits at a time; ':' becomes its code 0x3A
                        String hex = fileText.toString().replaceAll(":", "3A");
                        // Example: ":10" becomes "3A10", four characters giving the bytes 0x3A and
                        // 0x10. An odd length or a non-hex character throws, and the error dialog
                        // follows.
                        byte[] bytes = new byte[hex.length() / 2];
                        for (int i = 0; i < hex.length(); i += 2) {
                            // parseInt yields 0 to 255; the cast keeps the low 8 bits, so "FF"
                            // becomes -1.
                            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
                        }
                        update.programmer = new Stk500Programmer(outputStream, inputStream, bytes);
                        update.uploading = true;
                        update.runOnUiThread(new UiUpdateRunnable(this, 2));
                        // The boolean result is passed to ViewStateTask with code 4 after the
                        // socket is closed.
                        boolean updated = update.programmer.connect();
                        try {
                            bluetoothSocket.close();
                        } catch (Exception ignored) {
                        }
                        update.uploading = false;
                        update.progressDialog.dismiss();
                        update.runOnUiThread(new ViewStateTask(this, updated, 4));
                    } else {
                        throw new IOException("Empty firmware file");
                    }
                } catch (Exception error) {
                    update.uploading = false;
                    update.progressThread.interrupt();
                    update.progressDialog.dismiss();
                    update.runOnUiThread(new UiUpdateRunnable(this, 3));
                    try {
                        bluetoothSocket.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            default:
                Activity_Splash splash = (Activity_Splash) this.activity;
                // Load settings, ask for Bluetooth permissions and open the main screen once answered
                LBB.sharedPreferences = splash.getSharedPreferences("com.solvetor.lbb_preferences", Context.MODE_PRIVATE);
                LBB.autoConnect = LBB.sharedPreferences.getBoolean("auto_connect", false);
                LBB.autoRefresh = LBB.sharedPreferences.getBoolean("auto_refresh", false);
                LBB.keepScreenOn = LBB.sharedPreferences.getBoolean("keep_screen_on", false);
                LBB.lastDeviceAddress = LBB.sharedPreferences.getString("last_connected_device", "no device");
                LBB.lastConnectedDevice = LBB.sharedPreferences.getString("last_connected_device", "no device");
                // API 31 and up asks for connect and scan, exactly 30 for the older Bluetooth
                // pair, and 23 to 29 for coarse location. Request codes 5, 4 and 3 tell the
                // answers apart; below 23 nothing is asked.
                if (Build.VERSION.SDK_INT >= 31) {
                    splash.awaitingResult = true;
                    ActivityCompat.requestPermissions(splash, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 5);
                } else if (Build.VERSION.SDK_INT == 30) {
                    splash.awaitingResult = true;
                    ActivityCompat.requestPermissions(splash, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 4);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    splash.awaitingResult = true;
                    ActivityCompat.requestPermissions(splash, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                }
                try {
                    // After 500 ms this waits until awaitingResult is cleared outside this thread; if it
                    // never is, the main screen never opens. An interrupt skips the wait.
                    Thread.sleep(500);
                    while (splash.awaitingResult) {
                        Thread.sleep(1);
                    }
                } catch (Exception ignored) {
                }
                splash.startActivityForResult(new Intent(splash, Activity_Main.class), 0);
                return;
        }
    }
}
