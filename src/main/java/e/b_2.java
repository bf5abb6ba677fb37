package e;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.solvetor.lbb.Activity_Splash;

/**
 * The snackbar's "Open Settings" action: opens the app's system settings, request code 1.
 */
public final class b_2 implements View.OnClickListener {
    public final int kind; public final Activity_Splash splash;
    public b_2(int kind, Activity_Splash splash) {this.kind = kind; this.splash = splash;}

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", splash.getPackageName(), null));
        splash.startActivityForResult(intent, 1);
    }
}
