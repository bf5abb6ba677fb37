package lbb;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bluetooth.BluetoothWorker;

import box.Start;

import com.solvetor.lbb.R;
import com.solvetor.lbb.classes.LBB_EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Tuning page: refresh, set, commit, sweep, emulate, calibrate (issue 5). */
public class TuningTest extends AppTest {
    String[] fields() {
        LBB_EditText[][] groups = {main.rpmFields, main.valueFields, main.idleFields};
        return Arrays.stream(groups).flatMap(Arrays::stream).map(f -> f.getText().toString()).toArray(String[]::new);
    }

    String[] table(int[] values) {
        return Arrays.stream(values).limit(12).mapToObj(String::valueOf).toArray(String[]::new);
    }

    void clickAndWait(int id, String command) throws InterruptedException {
        box.commands.clear();
        main.findViewById(id).performClick();
        // Read under the box's lock, so the box has answered the command in full once it is seen
        waitFor(command, () -> {
            synchronized (box) {
                return box.commands.stream().anyMatch(c -> c.startsWith(command)) && !main.waitDialog.isShowing();
            }
        });
    }

    @Test
    public void pageStaysDisabledUntilConnectedThenClearsItsSwitches() throws Exception {
        assertFalse(main.refreshButton.isEnabled());
        assertFalse(main.rpmFields[0].isEnabled());
        main.emulateSwitch.setChecked(true);
        connect();
        assertTrue(main.refreshButton.isEnabled());
        assertTrue(main.emulateSwitch.isEnabled());
        assertFalse(main.emulateSwitch.isChecked());
        for (RadioButton curve : main.curveButtons) assertFalse(curve.isEnabled());
        assertFalse(main.rpmFields[0].isEnabled());
    }

    @Test
    public void refreshFillsTheTableFromTheBoxOrItsEeprom() throws Exception {
        connect();
        main.findViewById(R.id.tuning_button_refresh).performClick();
        assertTrue(main.waitDialog.isShowing());
        waitFor("table", () -> !main.waitDialog.isShowing() && !fields()[0].isEmpty());
        assertArrayEquals(table(box.table), fields());
        assertTrue(main.curveButtons[1].isChecked());
        assertFalse(main.curveButtons[1].isEnabled());
        assertTrue(main.rpmFields[0].isEnabled());

        box.eeprom = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 3};
        main.useEepromCheckBox.performClick();
        swipeDown(main.findViewById(R.id.tuning_swipe_refresh));
        waitFor("eeprom table", () -> fields()[0].equals("1") && !main.waitDialog.isShowing());
        assertArrayEquals(table(box.eeprom), fields());
        assertTrue(main.curveButtons[3].isChecked());
    }

    @Test
    public void setWritesTheFieldsAndCommitCopiesThemToEeprom() throws Exception {
        connect();
        clickAndWait(R.id.tuning_button_refresh, "tuning_read");
        main.rpmFields[2].setText("3333");
        main.idleFields[1].setText("777");
        clickAndWait(R.id.tuning_button_set, "tuning_write");
        assertEquals(3333, box.table[2]);
        assertEquals(777, box.table[11]);
        assertNotEquals(3333, box.eeprom[2]);
        clickAndWait(R.id.tuning_button_commit, "commit");
        assertArrayEquals(box.table, box.eeprom);

        main.rpmFields[2].setText("");
        clickAndWait(R.id.tuning_button_refresh, "tuning_read");
        waitFor("refreshed field", () -> fields()[2].equals("3333"));

        // A field that is not a number sends nothing, and says so
        main.valueFields[0].setText("");
        box.commands.clear();
        main.findViewById(R.id.tuning_button_set).performClick();
        waitFor("the toast", () -> "Every field needs a number..".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(200);
        assertFalse(main.waitDialog.isShowing());
        assertFalse(box.commands.stream().anyMatch(c -> c.startsWith("tuning_write")));
    }

    @Test
    public void autoRefreshFillsTheTableAfterConnecting() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solvetor.lbb_preferences", 0).edit().putBoolean("auto_refresh", true).commit();
        controller.pause().stop().destroy();
        controller = Start.launch();
        main = controller.get();
        connect();
        waitFor("table", () -> fields()[0].equals("1000"));
    }

    @Test
    public void sweepShowsEachModeUntilItEndsOrIsCancelled() throws Exception {
        connect();
        clickAndWait(R.id.tuning_button_refresh, "tuning_read");
        AlertDialog dialog = main.sweepDialog;
        main.sweepSwitch.performClick();
        waitFor("sweep dialog", dialog::isShowing);
        waitFor("a mode title", () -> "Performance".equals(org.robolectric.Shadows.shadowOf(dialog).getTitle().toString()));
        waitFor("end of the sweep", () -> !dialog.isShowing());
        assertFalse(main.sweepSwitch.isChecked());

        main.sweepSwitch.performClick();
        waitFor("sweep dialog", () -> dialog.isShowing() && main.lastStatus.startsWith("Mode"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("stop", () -> box.commands.contains("sweep_stop"));
        assertEquals(-1, box.sweepStart);
        assertFalse(main.sweepSwitch.isChecked());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emulateAndCalibrateFollowTheBoxAndTurnBackWithoutAnAnswer() throws Exception {
        connect();
        clickAndWait(R.id.tuning_switch_emulate, "emulate");
        assertTrue(box.emulate);
        assertTrue(main.emulateSwitch.isChecked());
        clickAndWait(R.id.tuning_switch_calibrate, "calibrate");
        assertTrue(box.calibrate);
        clickAndWait(R.id.tuning_switch_calibrate, "calibrate");
        assertFalse(box.calibrate);
        assertFalse(main.calibrateSwitch.isChecked());

        // The box keeps quiet on emulate, whatever the poll loop sends: when the link goes, the switch turns back
        box.quietOn = BluetoothWorker.EMULATE;
        clickAndWait(R.id.tuning_switch_emulate, "emulate");
        assertFalse(main.emulateSwitch.isChecked());
        main.toolbarSwitch.performClick();
        waitFor("switch turned back", () -> main.emulateSwitch.isChecked());
        assertTrue(box.emulate);
    }
}
