package lbb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.Preference;

import box.Start;

import com.solvetor.lbb.Activity_FirmwareUpdate;
import com.solvetor.lbb.LBB;
import com.solvetor.lbb.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The preferences page, auto connect, Back and field focus (issue 6). */
public class ScreenTest extends AppTest {
    @Test
    public void appStartsIntoTheMainScreen() {
        assertEquals(View.VISIBLE, main.toolbarSwitch.getVisibility());
        assertFalse(main.toolbarSwitch.isChecked());
        assertEquals(3, main.tabLayout.getTabCount());
        assertEquals("Tuning", main.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Preferences", main.optionsMenu.getItem(1).getTitle().toString());
        assertEquals("LBB version", main.versionMenuItem.getTitle().toString());
    }

    /** An adapter whose enabling is refused, as it is from API 33 on; it gives up being waited on. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        int asked = 0;

        @Implementation
        protected boolean enable() {
            return false;
        }

        @Implementation
        protected int getState() {
            if (++asked > 1000) throw new IllegalStateException("waited on for good");
            return super.getState();
        }
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void aStartWithBluetoothOffAndNotEnabledStillOpensWithScanningOff() throws Exception {
        controller.pause().stop().destroy();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        controller = Start.launch();
        main = controller.get();
        menu(R.id.menu_bluetooth);
        assertTrue(main.bluetoothFragment.isActive());
        assertFalse(main.bluetoothFragment.findDevicesButton.isEnabled());
    }

    @Test
    public void preferencesAreStoredAndInForceAtOnce() {
        menu(R.id.menu_preferences);
        assertTrue(main.preferencesFragment.isActive());
        assertEquals(View.VISIBLE, main.toolbarSettings.getVisibility());
        assertEquals(View.GONE, main.viewPager.getVisibility());
        for (String key : new String[] {"auto_connect", "auto_refresh", "keep_screen_on"}) {
            main.preferencesFragment.findPreference(key).performClick();
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.solvetor.lbb_preferences", 0).getBoolean(key, false));
        }
        assertTrue(LBB.autoConnect && LBB.autoRefresh && LBB.keepScreenOn);

        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        step0();
        assertFalse(main.preferencesFragment.isActive());
        assertEquals(View.VISIBLE, main.viewPager.getVisibility());
        menu(R.id.menu_preferences);
        main.onBackPressed();
        step0();
        assertFalse(main.preferencesFragment.isActive());
    }

    @Test
    public void firmwareUpdateEntryOpensTheUpdateScreen() {
        menu(R.id.menu_preferences);
        Preference entry = main.preferencesFragment.findPreference("firmware_update");
        entry.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_FirmwareUpdate.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void autoConnectConnectsToTheStoredDeviceAtStart() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solvetor.lbb_preferences", 0).edit()
                .putBoolean("auto_connect", true).putString("last_connected_device", Start.LBB_ADDRESS).commit();
        controller.pause().stop().destroy();
        controller = Start.launch();
        main = controller.get();
        waitFor("auto connect", () -> main.connected && box.commands.contains("version"));
        assertTrue(main.toolbarSwitch.isChecked());
    }

    @Test
    public void backArmsExitThenLeavesWithinTwoSeconds() throws Exception {
        main.onBackPressed();
        assertEquals("Press BACK again to exit..", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idleFor(2100);
        assertFalse(main.exitPending);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // A tap on the field; Robolectric's activity reports the focus it is told
    void edit(View field) {
        field.requestFocusFromTouch();
        shadowOf(main).setCurrentFocus(field);
        assertTrue(field.hasFocus());
    }

    @Test
    public void anEditedFieldLosesFocusOnBackPageSwipeAndMenu() {
        View field = main.rpmFields[0];
        field.setEnabled(true);
        edit(field);
        main.rpmFields[0].onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(field.hasFocus());

        edit(field);
        main.viewPager.setCurrentItem(2, false);
        assertFalse(field.hasFocus());

        edit(field);
        main.onPrepareOptionsMenu(main.optionsMenu);
        assertFalse(field.hasFocus());
    }
}
