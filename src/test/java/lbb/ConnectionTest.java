/*
 * Drives the device page and the connection lifecycle through the running activity, against a box
 * double behind a bonded LBB and a second bonded device named Other. Each test acts as a user
 * would, through the menu, toolbar switch, back, home, swipes and broadcasts, and then checks the
 * visible state. The connect helper of the base class waits for the version command.
 * assertDisconnected gathers what each disconnect path here must leave behind. beforeLaunch seeds
 * the preferences so that the list preselects the LBB and a connection keeps the screen on.
 */
package lbb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.bluetooth.BluetoothWorker;

import box.Start;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.R;
import com.solvetor.lbb.classes.OnClearFromRecentService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The device page, connecting and disconnecting (issue 3). */
public class ConnectionTest extends AppTest {
    /**
     * Bonded ahead of the LBB, so that both the list order and the preselected index can be
     * checked.
     */
    BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:55:44:33:22:11");

    @Override
    protected void beforeLaunch() {
        // A LinkedHashSet keeps insertion order, and the device list is expected to follow it:
        // Other at index 0, LBB at index 1.
        LinkedHashSet<BluetoothDevice> bonded = new LinkedHashSet<>(List.of(other, lbb));
        shadowOf(other).setName("Other");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        // commit writes synchronously, so the values are in place before launch. The
        // keep-screen-on window flag checks later depend on keep_screen_on being true.
        prefs().edit().putString("last_connected_device", Start.LBB_ADDRESS).putBoolean("keep_screen_on", true).commit();
    }

    static android.content.SharedPreferences prefs() {
        // Opens the app's default preference file by its package-derived name, which is where the
        // saved device address is checked after a connection.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.solvetor.lbb_preferences", Context.MODE_PRIVATE);
    }

    boolean enabled(View root) {
        // A page counts as enabled when its first child view is. The root must be a ViewGroup, or
        // the cast fails.
        return ((ViewGroup) root).getChildAt(0).isEnabled();
    }

    @Test
    public void devicePageListsBondedDevicesAndClosesWithHomeOrBack() {
        // The device page takes the pager's place. Index 1 is checked because the saved last
        // device is the LBB.
        menu(R.id.menu_bluetooth);
        assertEquals(View.VISIBLE, main.fragmentContainer.getVisibility());
        assertEquals(View.GONE, main.viewPager.getVisibility());
        assertTrue(main.bluetoothFragment.isActive());
        assertEquals(List.of("Other", "LBB"), Activity_Main.deviceNames);
        assertEquals(1, main.deviceList.getCheckedItemPosition());

        // Home, and later back, must each close the page and bring back the pager and tabs. step0
        // runs what the activity has posted.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        step0();
        assertFalse(main.bluetoothFragment.isActive());
        assertEquals(View.GONE, main.fragmentContainer.getVisibility());
        assertEquals(View.VISIBLE, main.viewPager.getVisibility());

        menu(R.id.menu_bluetooth);
        main.onBackPressed();
        step0();
        assertFalse(main.bluetoothFragment.isActive());
        assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
    }

    @Test
    public void scanAddsFoundDevicesOnceAndEndsWithButtonBackOrHome() throws Exception {
        menu(R.id.menu_bluetooth);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        View find = main.findViewById(R.id.bt_find_devices);
        // Discovery starts at the click. The busy state is checked only after the started
        // broadcast has been delivered.
        find.performClick();
        assertTrue(adapter.isDiscovering());
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        step0();
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        assertFalse(find.isEnabled());
        assertFalse(main.findViewById(R.id.bt_swipe_refresh).isEnabled());

        BluetoothDevice found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(found).setName("Found");
        // The same device is announced twice, yet the list must gain exactly one entry, appended
        // after the bonded devices.
        for (int i = 0; i < 2; i++) main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        step0();
        assertEquals(List.of("Other", "LBB", "Found"), Activity_Main.deviceNames);

        // Back and Home stop the scan and keep the page; so does the same button
        main.onBackPressed();
        // Each stop path is tried after discovery is restarted by hand. Each one must stop the
        // scan, and none may close the page.
        assertFalse(adapter.isDiscovering());
        assertTrue(main.bluetoothFragment.isActive());
        adapter.startDiscovery();
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(adapter.isDiscovering());
        adapter.startDiscovery();
        main.bt_find_devices(find);
        assertFalse(adapter.isDiscovering());
        // The finished broadcast has to hide the progress bar and enable the button again.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        step0();
        assertEquals(View.GONE, main.progressBar.getVisibility());
        assertTrue(find.isEnabled());

        // A swipe on the list searches too
        swipeDown(main.bluetoothFragment.swipeRefresh);
        // The swipe must start a new scan, and the refresh spinner must already be cleared.
        assertTrue(adapter.isDiscovering());
        assertFalse(main.bluetoothFragment.swipeRefresh.isRefreshing());
    }

    @Test
    public void switchConnectsTypingEachStepAndChecksTheVersion() throws Exception {
        // Records every text state of the typewriter. The partial strings C and Co show that it
        // types one character at a time.
        List<String> typed = new ArrayList<>();
        main.discoveryDialog.typewriter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { typed.add(s.toString()); }
        });
        menu(R.id.menu_bluetooth);
        connect();
        assertTrue(typed.containsAll(List.of("C", "Co", "Connecting...", "Connected..", "Waiting for LBB reset..")));
        assertEquals("Connected", main.toolbarSwitch.getText().toString());
        // A successful connection saves the address, closes the page and the dialog, and enables
        // refresh. It also shows the version and, because keep_screen_on is set, keeps the screen
        // on.
        assertEquals(Start.LBB_ADDRESS, prefs().getString("last_connected_device", null));
        assertEquals(View.GONE, main.fragmentContainer.getVisibility());
        assertFalse(main.discoveryDialog.isShowing());
        assertTrue(main.refreshButton.isEnabled());
        assertEquals("LBB v3.1.0", main.versionMenuItem.getTitle().toString());
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void versionBelowThreeDisconnectsAndShowsTheVersionDialog() throws Exception {
        // With 2 as the first version number, the app must drop the link after the version check,
        // show the version dialog and uncheck the switch.
        box.version = new int[] {2, 9, 9};
        connect();
        waitFor("disconnect", () -> !main.connected);
        assertTrue(main.versionDialog.isShowing());
        assertFalse(main.toolbarSwitch.isChecked());
    }

    @Test
    public void switchOffLinkLossAndBackWhileConnectingDisconnect() throws Exception {
        // Three ways to disconnect are checked in turn: the switch, a link-loss broadcast, and
        // back while still connecting.
        connect();
        // The stream is saved before the disconnect because the field is cleared, and the old
        // stream must still be shown to be closed.
        InputStream in = main.inputStream;
        main.toolbarSwitch.performClick();
        step0();
        assertDisconnected(in);

        connect();
        in = main.inputStream;
        // The broadcast names Other, not the LBB, and a disconnect is still expected.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        step0();
        assertDisconnected(in);

        main.toolbarSwitch.performClick();
        // Back is pressed only once the socket and stream exist, so the cancel happens
        // mid-connect. Idling 200 ms past RESET_WAIT_MS gives the worker time to stop, and no
        // toast may appear.
        waitFor("connecting", () -> main.connecting && Activity_Main.bluetoothSocket != null && main.inputStream != null);
        in = main.inputStream;
        main.onBackPressed();
        idleFor(BluetoothWorker.RESET_WAIT_MS + 200);
        assertDisconnected(in);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    void assertDisconnected(InputStream in) {
        assertFalse(main.connected);
        assertNull(main.inputStream);
        // A closed stream throws on available, which shows the old stream was closed and not
        // merely dropped.
        assertThrows(IOException.class, in::available);
        assertFalse(main.toolbarSwitch.isChecked());
        assertFalse(main.discoveryDialog.isShowing());
        assertTrue(enabled(main.bluetoothFragment.rootView));
        assertFalse(enabled(main.tuningFragment.rootView));
        // The keep-screen-on flag must be cleared again once the link is gone.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void unreachableBoxVibratesAndSaysSo() throws Exception {
        // An unreachable box must end in the failure toast, an unchecked switch and a vibration.
        // waitFor gives up after 15 seconds.
        box.reachable = false;
        main.toolbarSwitch.performClick();
        waitFor("failure toast", () -> "Could not connect..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.connected);
        assertFalse(main.toolbarSwitch.isChecked());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void closingFromRecentsClosesTheSocket() throws Exception {
        connect();
        // Connecting starts the service that watches for removal from recents. The test builds the
        // service from that same intent and removes the task, and the shared socket must then be
        // closed.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(OnClearFromRecentService.class, started).create().get().onTaskRemoved(started);
        assertFalse(Activity_Main.bluetoothSocket.isConnected());
    }
}
