/*
 * Runs firmware uploads end to end. hex turns data made by firmware into Intel HEX text, and
 * upload writes it to a temp file and walks the update screen through device choice, file picker
 * and confirmation. waitForDialog then waits for the expected result dialog and dismisses it. The
 * tests read the box double's flashed pages, refusals and command log to check that the pages were
 * written, or that bad files and a silent or refusing box end in the right dialog.
 */
package lbb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solvetor.lbb.Activity_FirmwareUpdate;
import com.solvetor.lbb.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Firmware update over the STK500 bootloader (issue 7). */
public class FirmwareTest extends AppTest {
    Activity_FirmwareUpdate update;

    /** Intel HEX of the data: 16-byte records from address 0, then the end record. */
    static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (int at = 0; at < data.length; at += 16) {
            // Each record's sum covers its byte count, both address bytes and the data, and the
            // checksum is the two's complement of the sum's low byte. For firmware(40), the first
            // record sums 16 + 888 = 904, whose low byte is 136, giving checksum 0x78. The outer &
            // 0xFF turns a low byte of 0 into 00 rather than 100.
            int n = Math.min(16, data.length - at), sum = n + (at >> 8) + (at & 0xFF);
            text.append(String.format(":%02X%04X00", n, at));
            for (int i = at; i < at + n; i++) {
                text.append(String.format("%02X", data[i] & 0xFF));
                sum += data[i] & 0xFF;
            }
            text.append(String.format("%02X\r\n", (256 - (sum & 0xFF)) & 0xFF));
        }
        // The closing record has type 01 and no data.
        return text.append(":00000001FF\r\n").toString();
    }

    static byte[] firmware(int size) {
        byte[] data = new byte[size];
        // Bytes follow i * 7 + 3 and wrap past 255 (i = 37 gives 262, stored as 6), so a page
        // landing at the wrong offset would not compare equal.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + 3);
        return data;
    }

    void upload(String fileText) throws Exception {
        File file = File.createTempFile("lbb", ".hex");
        Files.writeString(file.toPath(), fileText);
        upload(file);
    }

    /** Opens the update screen from the preferences entry, picks the LBB, the file, and confirms. */
    void upload(File file) throws Exception {
        menu(R.id.menu_preferences);
        main.preferencesFragment.findPreference("firmware_update").performClick();
        update = Robolectric.buildActivity(Activity_FirmwareUpdate.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(update.deviceDialog.isShowing());
        update.deviceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step0();
        ShadowActivity.IntentForResult picker;
        // Robolectric keeps one list for the app: the screens started before come first
        while (!Intent.ACTION_CHOOSER.equals((picker = shadowOf(update).getNextStartedActivityForResult()).intent.getAction()));
        assertEquals(0, picker.requestCode);
        Intent open = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());

        // Returning the file's Uri for the picker's request is what brings up the confirm dialog.
        shadowOf(update).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(update.confirmDialog.isShowing());
        update.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step0();
    }

    void waitForDialog(AlertDialog dialog) throws InterruptedException {
        waitFor("the result dialog", dialog::isShowing);
        // The progress dialog must already be gone when the result shows, and confirming the
        // result must finish the screen.
        assertFalse(update.progressDialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step0();
        assertTrue(update.isFinishing());
    }

    @Test
    public void uploadProgramsTheBoxPageByPage() throws Exception {
        // 300 bytes make two full pages of 128 bytes at 0 and 128, plus a last page of 44 bytes at
        // 256.
        byte[] data = firmware(300);
        upload(hex(data));
        waitForDialog(update.successDialog);
        assertEquals(100, update.progressBar.getProgress());
        assertEquals("Uploading...", update.statusView.getText().toString());
        assertEquals(Arrays.asList(0, 128, 256), Arrays.asList(box.flash.keySet().toArray()));
        assertArrayEquals(Arrays.copyOfRange(data, 0, 128), box.flash.get(0));
        assertArrayEquals(Arrays.copyOfRange(data, 256, 300), box.flash.get(256));
        assertTrue(box.leftProgramming);
    }

    @Test
    public void aFileWithABadChecksumFails() throws Exception {
        // The pattern matches the two characters before the first line end, which are the first
        // record's checksum. It turns 0x78 into 00, so the file no longer checks out and nothing
        // may be flashed.
        upload(hex(firmware(40)).replaceFirst("(?m)..\r\n", "00\r\n"));
        waitForDialog(update.failureDialog);
        assertTrue(box.flash.isEmpty());
    }

    @Test
    public void aFileOfOddLengthIsAnError() throws Exception {
        // A stray digit after the end record leaves half a byte, which must count as a file error
        // rather than a box failure.
        upload(hex(firmware(40)) + "0");
        waitForDialog(update.errorDialog);
    }

    @Test
    public void anEmptyOrUnreadableFileIsAnError() throws Exception {
        upload("");
        waitForDialog(update.errorDialog);
        // The progress thread must end as well, not only the dialog. A directory is then passed in
        // as a file that cannot be read.
        update.progressThread.join(1000);
        assertFalse("progress thread ended", update.progressThread.isAlive());
        upload(Files.createTempDirectory("lbb").toFile());
        waitForDialog(update.errorDialog);
    }

    @Test
    public void aBoxThatRefusesAnAddressAPageOrTheExitFails() throws Exception {
        // Each run makes the box refuse a different command byte, and each refusal must end in the
        // failure dialog. After the first refusal, the flash must still be empty.
        box.refused = 0x55;
        upload(hex(firmware(300)));
        waitForDialog(update.failureDialog);
        assertTrue(box.flash.isEmpty());
        box.refused = 0x64;
        upload(hex(firmware(300)));
        waitForDialog(update.failureDialog);
        box.refused = 0x51;
        box.commands.clear();
        upload(hex(firmware(300)));
        waitForDialog(update.failureDialog);
        // Under the last refusal, the command logged as 64 appears three times, so each of the
        // three pages is written exactly once and none is retried.
        assertEquals("each page written once", 3, Collections.frequency(box.commands, "64"));
    }

    @Test
    public void aBoxThatDoesNotAnswerFails() throws Exception {
        // A silent box must still end in the failure dialog within the 15 seconds that waitFor
        // allows.
        box.muted = true;
        upload(hex(firmware(40)));
        waitForDialog(update.failureDialog);
    }
}
