/*
 * Runs the firmware update as a chain of dialogs with no content view of its own. onCreate builds
 * all six dialogs up front but shows only the device list, and each button passes a kind number to
 * UpdateDialogClickListener. onActivityResult picks the flow up again when the file chooser
 * returns. The public fields are the state those listeners and the UpdateWorkerThread tasks share
 * with the screen.
 */
package com.solvetor.lbb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bluetooth.UpdateDialogCancelListener;
import app.bluetooth.UpdateDialogClickListener;
import app.bluetooth.UpdateWorkerThread;

import java.util.ArrayList;

import programmer.Stk500Programmer;

/**
 * Firmware update: pick a bonded device, pick an Intel HEX file, confirm, then upload it to the
 * box's STK500 bootloader. progressTask mirrors the programmer's progress, uploadTask uploads.
 */
public class Activity_FirmwareUpdate extends AppCompatActivity {
    /**
     * Addresses in the same order as the list's rows, so a checked row position indexes its
     * address here.
     */
    public final ArrayList<String> deviceAddresses = new ArrayList<>();
    public ListView deviceListView;
    public String deviceAddress;
    public Uri firmwareUri;

    public AlertDialog deviceDialog, confirmDialog, progressDialog, successDialog, failureDialog, errorDialog;
    public ProgressBar progressBar;
    public TextView statusView;

    /**
     * Volatile so that a write made on one thread, such as an upload thread, is seen by the
     * others.
     */
    public volatile boolean uploading = false;
    public volatile Stk500Programmer programmer;
    public final UpdateWorkerThread progressTask = new UpdateWorkerThread(this, 0), uploadTask = new UpdateWorkerThread(this, 1);
    public Thread progressThread, uploadThread;

    @SuppressLint("MissingPermission")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bonded devices, the last connected one checked
        ArrayList<String> deviceNames = new ArrayList<>();
        // One name and one address are added per bonded device, together, so both lists stay the
        // same length and row i matches address i.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            deviceNames.add(device.getName());
            deviceAddresses.add(device.getAddress());
        }
        this.deviceListView = new ListView(this);
        this.deviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.deviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, deviceNames));
        // indexOf gives -1 when the last device is not bonded, and Math.max turns that into the
        // first row; with "no device" stored, the first row is checked as well.
        this.deviceListView.setItemChecked(Math.max(0, deviceAddresses.indexOf(LBB.lastConnectedDevice)), true);

        this.deviceDialog = dialog("Select LBB device").setView(this.deviceListView)
                .setPositiveButton("Next", new UpdateDialogClickListener(this, 2)).setNegativeButton("Cancel", new UpdateDialogClickListener(this, 1)).create();
        // The empty message has to be there at build time, so the dialog has a message view for
        // setMessage to fill in later in onActivityResult.
        this.confirmDialog = dialog("Firmware update").setMessage("")
                .setPositiveButton("Upload", new UpdateDialogClickListener(this, 4)).setNegativeButton("Cancel", new UpdateDialogClickListener(this, 3)).create();

        View progressView = this.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.progressBar = progressView.findViewById(R.id.update_progress);
        this.statusView = progressView.findViewById(R.id.update_status);
        // Not cancellable, so Back cannot close the screen through the shared cancel listener
        // while the upload's progress is showing.
        this.progressDialog = dialog("Firmware update").setView(progressView).setCancelable(false).create();

        this.successDialog = dialog("Firmware update").setMessage("Firmware updated.").setPositiveButton("OK", new UpdateDialogClickListener(this, 0)).create();
        this.failureDialog = dialog("Firmware update").setMessage("Update failed: the LBB did not take the firmware.").setPositiveButton("OK", new UpdateDialogClickListener(this, 0)).create();
        this.errorDialog = dialog("Firmware update").setMessage("Update error: no connection, or the file is not Intel HEX.").setPositiveButton("OK", new UpdateDialogClickListener(this, 0)).create();

        this.deviceDialog.show();
    }

    // Every dialog of this screen closes it when cancelled
    public final AlertDialog.Builder dialog(String title) {
        return new AlertDialog.Builder(this).setTitle(title).setOnCancelListener(new UpdateDialogCancelListener(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the firmware file; no file closes the screen
        if (requestCode == 0) {
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                this.finish();
                return;
            }
            this.firmwareUri = data.getData();
            // For a URI whose last segment is fw.hex, the text reads "Upload fw.hex to " followed
            // by deviceAddress and "?"; the same dialog is reused, so each new result replaces the
            // text.
            this.confirmDialog.setMessage("Upload " + this.firmwareUri.getLastPathSegment() + " to " + this.deviceAddress + "?");
            this.confirmDialog.show();
        }
    }
}
