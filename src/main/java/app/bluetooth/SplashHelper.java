/*
 * A Snackbar callback that only holds its splash activity and overrides none of the callback
 * methods.
 */
package app.bluetooth;

import com.solvetor.lbb.Activity_Splash;

import com.google.android.material.snackbar.Snackbar;

public final class SplashHelper extends Snackbar.Callback {
    public final Activity_Splash splash;
    public SplashHelper(Activity_Splash splash) { this.splash = splash; }
}
