/*
 * Sends the user from the splash to this app's own page in the system settings.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.solvetor.lbb.Activity_Splash;

/**
 * The snackbar's "Open Settings" action: opens the app's system settings, request code 1.
 */
public final class OpenSettingsListener implements View.OnClickListener {
    public final Activity_Splash splash;
    public OpenSettingsListener(Activity_Splash splash) {this.splash = splash;}

    @Override
    public final void onClick(View view) {
        // The package URI built from getPackageName points the settings screen at this app and no
        // other.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", splash.getPackageName(), null));
        splash.startActivityForResult(intent, 1);
    }
}
