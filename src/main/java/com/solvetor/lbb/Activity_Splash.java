/*
 * Splash screen that starts a background worker when created and records permission and activity
 * results for it. Permission results may set the shared LBB.permissionsGranted flag, and both
 * kinds of result clear awaitingResult. A denied request code 1 shows a snackbar that links to the
 * app's settings.
 */
package com.solvetor.lbb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import listeners.OpenSettingsListener;

import app.bluetooth.UpdateWorkerThread;
import app.bluetooth.SplashHelper;

public class Activity_Splash extends AppCompatActivity {
    /**
     * Set false on every permission result, and on activity results with request code 0 or 1.
     */
    public boolean awaitingResult = false;
    /**
     * Worker built with this activity and the value 2, and started in onCreate.
     */
    public final UpdateWorkerThread startTask = new UpdateWorkerThread(this, 2);

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes fall through so each one checks its own permission and the ones below it
        switch (requestCode) {
            case 1:
                // A granted case 1 also stores the grant in shared preferences under
                // "permission_location_coarse", so it is remembered beyond this session.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LBB.permissionsGranted = true;
                    LBB.sharedPreferences.edit().putBoolean("permission_location_coarse", true).apply();
                    this.awaitingResult = false;
                } else {
                    // The indefinite snackbar stays on screen until dismissed or its action is
                    // used, and SplashHelper receives its dismissal callbacks.
                    Snackbar permissionSnack = Snackbar.make(findViewById(android.R.id.content), "Location permission DENIED\n\nREQUIRED for Bluetooth communication", Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = permissionSnack.getView();

                    // Settings button
                    permissionSnack.setAction("Open\nSettings", new OpenSettingsListener(this));

                    // Snackbar callback
                    SplashHelper callback = new SplashHelper(this);
                    permissionSnack.addCallback(callback);
                    ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(5);
                    permissionSnack.show();
                }
                // fall through
            case 5:
                // These checks only ever set the flag to true, so any one granted permission among
                // the results is enough, and a denial never resets it.
                for (int i = 0; i < permissions.length; ++i) {
                    // Each loop reads grantResults at the same index as permissions, so the two
                    // arrays must be the same length.
                    // Empty arrays skip the loop and leave the flag untouched.
                    if (Manifest.permission.BLUETOOTH_CONNECT.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LBB.permissionsGranted = true;
                    }
                }
                // fall through
            case 4:
                for (int i = 0; i < permissions.length; ++i) {
                    if (Manifest.permission.BLUETOOTH_ADMIN.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LBB.permissionsGranted = true;
                    }
                }
                // fall through
            case 3:
                for (int i = 0; i < permissions.length; ++i) {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LBB.permissionsGranted = true;
                    }
                }
                // Case 3 is the one exit for all fall-through paths, so awaitingResult is cleared
                // below even after a denial in case 1.
                break;
            // Unknown request codes stop waiting without touching permissionsGranted.
            default:
                this.awaitingResult = false;
                return;
        }
        this.awaitingResult = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so a cancelled request with code 0 or 1 also ends the wait,
        // while any other code leaves it waiting.
        if(requestCode == 0 || requestCode == 1) {
            this.awaitingResult = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTask.start();
    }
}
