package lbb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import box.Start;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.Activity_Splash;
import com.solvetor.lbb.LBB;
import com.solvetor.lbb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The splash: stored settings, the permission request and the hand-over (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashLoadsSettingsAsksPermissionsAndWaitsForTheAnswer() throws Exception {
        Start.pairLbb();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solvetor.lbb_preferences", 0).edit()
                .putBoolean("auto_refresh", true).putString("last_connected_device", Start.LBB_ADDRESS).commit();
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        while (shadow.getLastRequestedPermission() == null) Thread.sleep(5);
        assertTrue(LBB.autoRefresh);
        assertFalse(LBB.autoConnect);
        assertEquals(Start.LBB_ADDRESS, LBB.lastConnectedDevice);
        assertEquals(5, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, shadow.getLastRequestedPermission().requestedPermissions);

        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        Thread.sleep(700);
        assertNull(shadow.getNextStartedActivity());
        splash.onRequestPermissionsResult(5, shadow.getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
        assertTrue(LBB.permissionsGranted);
        Intent next;
        while ((next = shadow.getNextStartedActivity()) == null) Thread.sleep(5);
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        LBB.sharedPreferences = splash.getSharedPreferences("com.solvetor.lbb_preferences", 0);
        splash.awaitingResult = true;
        splash.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = splash.findViewById(R.id.snackbar_text);
        assertEquals("Location permission DENIED\n\nREQUIRED for Bluetooth communication", message.getText().toString());
        TextView action = splash.findViewById(R.id.snackbar_action);
        assertEquals("Open\nSettings", action.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());

        action.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.solvetor.lbb", settings.intent.getData().toString());
        splash.awaitingResult = true;
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        assertFalse(splash.awaitingResult);
    }
}
