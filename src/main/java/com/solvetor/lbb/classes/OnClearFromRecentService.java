/*
 * Unbound service that runs only while started. When the app's task is removed from recents, it
 * closes the shared Bluetooth socket if LBB.connected is set, then stops itself.
 */
package com.solvetor.lbb.classes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.LBB;

public class OnClearFromRecentService extends Service {
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        if(LBB.connected) {
            // Any failure on close is swallowed, so stopSelf below always runs.
            try {
                Activity_Main.bluetoothSocket.close();
            } catch (Exception ignored) {
            }
        }
        this.stopSelf();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so clients get no interface.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
