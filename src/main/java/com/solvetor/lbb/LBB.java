package com.solvetor.lbb;

import android.content.SharedPreferences;

/**
 * App-wide state shared by the activities and workers. The splash loads the stored settings into
 * it; "no device" stands for no stored or current device.
 */
public final class LBB {
    public static SharedPreferences sharedPreferences;

    public static boolean autoConnect = false, autoRefresh = false, keepScreenOn = false;

    // The stored last connected device, and the device in use
    public static String lastConnectedDevice = "no device", lastDeviceAddress = "no device";

    public static boolean permissionsGranted = false;
    public static boolean bluetoothSupported = false, bluetoothEnabled = false;
    public static boolean savedDeviceFound = false;
    public static volatile boolean connected = false;
}
