// Stand-in for the phone that runs the app: a Robolectric launcher (mvn -q test -Dtest=Start).
package box;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.Activity_Splash;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the phone that runs the app: a Robolectric launcher. It gives the adapter a bonded
 * LBB (the LbbBox stand-in answers behind it), starts Activity_Splash, answers its permission
 * request as granted, follows it into Activity_Main and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String LBB_ADDRESS = "00:11:22:33:44:55";

    // A granted host with one bonded LBB, as a phone paired with the box
    public static BluetoothDevice pairLbb() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice lbb = ShadowBluetoothDevice.newInstance(LBB_ADDRESS);
        shadowOf(lbb).setName("LBB");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(lbb));
        return lbb;
    }

    // Runs the splash until it opens the main screen, answering its permission request
    public static ActivityController<Activity_Main> launch() throws InterruptedException {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        while (shadowOf(splash).getLastRequestedPermission() == null) Thread.sleep(5);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
        Intent next;
        // The first started activity is the permission request itself
        while ((next = shadowOf(splash).getNextStartedActivity()) == null || next.getComponent() == null) Thread.sleep(5);
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void start() throws InterruptedException {
        pairLbb();
        Activity_Main main = launch().get();
        System.out.println("LBB main screen");
        System.out.println("toolbar switch: " + main.toolbarSwitch.getText() + (main.toolbarSwitch.isChecked() ? " (on)" : " (off)"));
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) tabs.append(i > 0 ? ", " : "").append(main.tabLayout.getTabAt(i).getText());
        System.out.println("tabs: " + tabs);
        Menu menu = main.optionsMenu;
        StringBuilder items = new StringBuilder();
        for (int i = 0; menu != null && i < menu.size(); i++) items.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        System.out.println("menu: " + items);
        System.out.println("dashboard page:");
        print(main.dashboardFragment.rootView, "  ");
        System.out.println("bonded devices: " + Activity_Main.deviceNames);
    }

    static void print(View view, String indent) {
        if (view instanceof TextView) System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
