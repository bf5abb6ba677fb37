/*
 * Main screen of an Android app that talks to a Bluetooth device, and keeps the connection state,
 * the UI references and the worker tasks in one place that the helper classes reach through public
 * fields. onCreate enables the adapter, lists bonded devices, registers a broadcast receiver,
 * builds a three-page tab pager, and adds hidden Bluetooth and preferences pages that the options
 * menu shows over the pager. Worker threads talk to the device through sendQuery, requestData and
 * requestVersion, each of which writes a length byte and a text command and then waits for a fixed
 * number of reply bytes. A shared queryIndex, claimed through tryAdvanceQueryIndex and reset after
 * a full reply, together with the volatile querying and requestPending flags, decides which
 * requester may use the connection. disconnect undoes all of this state and returns the UI to its
 * unconnected look.
 */
package com.solvetor.lbb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.solvetor.lbb.classes.LBB_EditText;
import com.solvetor.lbb.classes.OnClearFromRecentService;
import com.google.android.material.tabs.TabLayout;

import listeners.BluetoothReceiver;

import app.bluetooth.BluetoothFragment;
import app.bluetooth.BluetoothWorker;
import app.bluetooth.CancelDialogListener;
import main.DashboardFragment;
import app.bluetooth.DialogClickListener;
import app.bluetooth.KeyboardHideListener;
import app.bluetooth.LoggingFragment;
import app.bluetooth.MainUiInitTask;
import main.PreferencesFragment;
import main.TuningFragment;
import app.bluetooth.ViewStateTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

import dialogs.ConnectingDialog;
import dialogs.DiscoveryDialog;
import dialogs.WaitDialog;

import pages.MainCallbacks;
import pages.PageFragment;

import pager.MainPagerAdapter;

import tasks.ToastTask;

import listeners.ToolbarSwitchListener;

public class Activity_Main extends AppCompatActivity implements MainCallbacks
{
    /**
     * Both dialogs are built in onCreate only when Bluetooth is supported, so they stay null
     * otherwise.
     */
    public                                  AlertDialog                 versionDialog, sweepDialog;
    public SharedPreferences           preferences = null;

    public Toolbar                      toolbar;
    public TextView                     toolbarSettings;
    public ImageView                    toolbarIcon;
    public Switch                       toolbarSwitch;
    public ProgressBar                  progressBar;

    public ViewPager                 viewPager;
    public TabLayout               tabLayout;
    public View                         fragmentContainer;

    public PageFragment            defaultPage, fallbackPage;
    public DashboardFragment           dashboardFragment;
    public TuningFragment              tuningFragment;
    public LoggingFragment             loggingFragment;
    public BluetoothFragment           bluetoothFragment;
    public PreferencesFragment         preferencesFragment;

    public ConnectingDialog          connectingDialog;
    public DiscoveryDialog            discoveryDialog;
    public WaitDialog                   waitDialog;

    public        Window                 window;
    public         Vibrator      vibrator;

    /**
     * Volatile because worker threads read the adapter and the streams while the UI thread may
     * replace or clear them.
     */
    public volatile BluetoothAdapter bluetoothAdapter;
    public                                  Set<BluetoothDevice> bondedDevices;

    /**
     * Static and backed by deviceNames, so clearing this adapter also empties that list, and names
     * added to the list show up as its rows.
     */
    public static      ArrayAdapter<CharSequence> deviceAdapter;

    /**
     * deviceNames and deviceAddresses are filled in the same loop, so index i in one matches index
     * i in the other; refreshBondedDevices relies on this to map a checked row to an address.
     */
    public final static ArrayList<CharSequence> deviceNames = new ArrayList<>();
    public final static ArrayList<CharSequence> deviceAddresses = new ArrayList<>();

    /**
     * Static, so the open socket is shared by every instance of this activity; disconnect closes
     * it and sets it to null.
     */
    public static volatile BluetoothSocket bluetoothSocket;

    /**
     * Vibrator pattern in milliseconds that alternates off and on times: no initial delay, then
     * three 100 ms pulses separated by 50 ms gaps.
     */
    public final    long[]                vibrationPattern = {0, 100, 50, 100, 50, 100};

    public volatile InputStream                inputStream = null;
    public volatile OutputStream               outputStream = null;

    public final    BluetoothReceiver   bluetoothReceiver = new BluetoothReceiver(this);

    public           ListView                    deviceList;                  // Bluetooth device list
    /**
     * Written by requestData on a worker thread and read elsewhere as display strings.
     */
    public           String                      rpmValue, loadValue, speedValue, counterValue,    // LBB query responses
            throttleValue, offsetValue;
    public           String[]                    versionParts;                 // LBB version query response

    public Menu         optionsMenu;
    public MenuItem             versionMenuItem;

    /**
     * Fixed-size arrays of view references, filled outside this file; their lengths set how many
     * curve options and field pairs the tuning page holds.
     */
    public RadioButton          curveButtons[]        = new RadioButton[4];
    public LBB_EditText         rpmFields[]       = new LBB_EditText[5];
    public LBB_EditText         valueFields[]  = new LBB_EditText[5];
    public LBB_EditText         idleFields[]       = new LBB_EditText[2];

    public Switch               emulateSwitch, calibrateSwitch, sweepSwitch;
    public RadioGroup           curveGroup;
    public Button               refreshButton, setButton;
    public Button               commitButton;
    public CheckBox             useEepromCheckBox;
    public String                     lastModeName, lastStatus;
    public        String                      modeName;
    /**
     * requestData uses the first reply byte as an index into these eight names, so a byte above 7
     * makes that read throw and the reply is dropped.
     */
    public final String[]                     modeNames = { "Idle", "Idle Walk Down", "Normal", "Normal++", "Spare", "Brake", "Cruise", "Performance" };

    public volatile    int                         queryIndex = 0;      // Index of the query currently holding the connection

    public           boolean                     exitPending = false, connecting = false;
    public            boolean                     useEeprom = false;
    public           boolean                     autoRefresh = false;
    /**
     * Volatile flags shared between the UI thread and the worker threads; disconnect sets all of
     * them back to false.
     */
    public           volatile boolean            dataReady = false,
                                                 busy = false,
                                                 connected = false,
                                                 emulating = false,
                                                 running = false,
                                                 querying = false,
                                                 requestPending = false;

    public                      Thread                 pollThread = null, connectThread = null, sweepThread = null, liveDataThread = null;           // Worker threads
    /**
     * Bumped in sendQuery once per byte read, and once per whole reply in requestData.
     */
    public                      byte                   writeCount = 0, readCount = 0;                    // Byte counters
    public                      int                    retryCount = 0;
    public                      int                    sequenceCount = 0;

    /**
     * Every worker wraps this activity plus an integer argument and is handed to new Thread by a
     * button handler; the same instance is reused each time a new thread starts.
     */
    public         final BluetoothWorker             liveDataTask          = new BluetoothWorker(this, 4),
            connectTask = new BluetoothWorker(this, 5),
            discoverTask= new BluetoothWorker(this, 6),
            calibrateTask= new BluetoothWorker(this, 7),
            refreshTask = new BluetoothWorker(this, 8),
            setTask = new BluetoothWorker(this, 9),
            commitTask = new BluetoothWorker(this, 10),
            emulateTask = new BluetoothWorker(this, 11),
            calibrateRunTask = new BluetoothWorker(this, 12),
            sweepStopTask = new BluetoothWorker(this, 0),
            sweepTask = new BluetoothWorker(this, 1),
            pollTask = new BluetoothWorker(this, 2),
            versionTask = new BluetoothWorker(this, 3);

    /**
     * Can run on any thread: flag and view changes go through runOnUiThread, and each step sits in
     * its own try block so a failing step (for example interrupting a thread that was never
     * started and is still null) does not stop the steps after it.
     */
    public final void disconnect() { // Disconnection process

        // Clear KEEP_SCREEN_ON flag
        if((this.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            // Only clears KEEP_SCREEN_ON if it is set, and does so on the UI thread, since window
            // flags must change there.
            this.runOnUiThread(() -> { this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); });
        }

        // Report flags
        this.connecting = false;
        this.running = false;
        this.connected = false;
        this.busy = false;
        this.querying = false;
        this.requestPending = false;
        this.dataReady = false;

        // Releases any claim on the connection so the next requester can win tryAdvanceQueryIndex
        // after a reconnect.
        this.queryIndex = 0;

        // Interrupt working threads
        try {
            // Interrupting wakes workers that are sleeping in the 1 ms or 5 ms wait loops; their
            // InterruptedException ends the query or drops them into their catch blocks.
            this.liveDataThread.interrupt();
        } catch (Exception e) {
        }
        try {
            this.connectThread.interrupt();
        } catch (Exception e) {
        }
        try {
            this.sweepThread.interrupt();
        } catch (Exception e) {
        }
        try {
            this.pollThread.interrupt();
        } catch (Exception e) {
        }

        // Connectivity objects
        try {
            // Closing the socket also ends any blocking read or write on its streams.
            bluetoothSocket.close();
        } catch (Exception ignored) {
        }

        try {
            // The streams are set to null only after this pause, so a worker still finishing a
            // stream call during these 250 ms does not hit a null reference.
            Thread.sleep(250);
        } catch (Exception ignored) {
        }

        try {
            this.inputStream = null;
        } catch (Exception ignored) {
        }
        try {
            this.outputStream = null;
        } catch (Exception ignored) {
        }

        try {
            bluetoothSocket = null;
        } catch (Exception ignored) {
        }

        // The dialogs are dismissed before the views are reset, so no connecting, discovery or
        // wait dialog is left over the unconnected screen.
        this.connectingDialog.dismiss();
        this.discoveryDialog.dismiss();
        this.waitDialog.dismiss();
        runOnUiThread(new ViewStateTask(this, false, 0));
        // The Bluetooth page's direct children become usable again for choosing a device, while
        // the tuning page's direct children are disabled until the next connection.
        setViewEnabledOnUi(bluetoothFragment.rootView, true);
        setViewEnabledOnUi(tuningFragment.rootView, false);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu); // Inflate the menu; this adds items to the action bar if it is present

        // Keeps the version item and the menu so other code can change them once the device's
        // version is known.
        this.versionMenuItem = menu.findItem(R.id.menu_lbb_version);
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) { // Handles UI initialisation

        super.onCreate(savedInstanceState);

        // Preferences and the permission flag are read here only when the activity is being
        // recreated from saved state; on a first start this block is skipped.
        if(savedInstanceState != null) {

            LBB.sharedPreferences = this.getSharedPreferences("com.solvetor.lbb_preferences", Context.MODE_PRIVATE);                                                     // Get stored preferences as a single instance

            LBB.autoConnect = LBB.sharedPreferences.getBoolean("auto_connect", false);
            LBB.autoRefresh = LBB.sharedPreferences.getBoolean("auto_refresh", false);
            LBB.keepScreenOn = LBB.sharedPreferences.getBoolean("keep_screen_on", false);

            // "no device" is the fallback when no address has been saved; refreshBondedDevices
            // checks for the same string.
            LBB.lastConnectedDevice = LBB.sharedPreferences.getString("last_connected_device", "no device");
            // Making both values equal means refreshBondedDevices skips its auto-select step until
            // lastDeviceAddress is changed elsewhere.
            LBB.lastDeviceAddress = LBB.lastConnectedDevice;

            // The permission that counts as granted depends on the platform level:
            // BLUETOOTH_CONNECT from 31, BLUETOOTH_ADMIN on 30, coarse location from 23 to 29;
            // below 23 the flag is left untouched.
            if(Build.VERSION.SDK_INT >= 31) {
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    LBB.permissionsGranted = true;
                }
            } else {

                if(Build.VERSION.SDK_INT == 30) {
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN ) == PackageManager.PERMISSION_GRANTED) {
                        LBB.permissionsGranted = true;
                    }
                } else if(Build.VERSION.SDK_INT >= 23) {
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LBB.permissionsGranted = true;
                    }
                }
            }
        }

        this.setContentView(R.layout.window_main);

        // UI setup
        this.window = this.getWindow();
        this.vibrator = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);

        // Bluetooth setup
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {

            // getDefaultAdapter returns null on hardware without Bluetooth, which is recorded as
            // unsupported, and then the receiver is never registered.
            if(this.bluetoothAdapter != null) {

                LBB.bluetoothSupported = true;

                boolean enabling = true;
                if(!this.bluetoothAdapter.isEnabled()) {

                    enabling = this.bluetoothAdapter.enable(); // Enable Bluetooth adapter; refused from API 33 on
                }

                // Blocks in 1 ms steps until the adapter reports STATE_ON, unless enabling was refused.
                while(enabling && this.bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) { Thread.sleep(1); }
                // False only when enable was refused, so the enabled flag reflects whether the
                // adapter was reached.
                LBB.bluetoothEnabled = enabling;

                deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, deviceNames);
                // The adapter must exist before this call because refreshBondedDevices clears it
                // first.
                refreshBondedDevices();

                // savedDeviceFound turns true if any bonded device has the saved address; with the
                // "no device" fallback no address can match.
                for(BluetoothDevice device : this.bondedDevices) {

                    if( (LBB.lastConnectedDevice).equals(device.getAddress()) ) {  // Mark device as found if it's among bonded
                        LBB.savedDeviceFound = true;
                    }
                }

                // Register filtered intent receiver
                IntentFilter bluetoothFilter = new IntentFilter();

                bluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND);
                bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                // The receiver is registered only on this branch; onDestroy's unregister is
                // wrapped in a try block for the case where it never was.
                this.registerReceiver(this.bluetoothReceiver, bluetoothFilter);
            }
            else {

                LBB.bluetoothSupported = false;
            }
        }
        catch(Exception bluetoothError) {
        }

        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbarSettings = this.findViewById(R.id.toolbar_settings);
        this.toolbarSettings.setVisibility(View.GONE);

        this.setSupportActionBar(this.toolbar);

        if (this.getSupportActionBar() != null) {

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.getSupportActionBar().setDisplayShowHomeEnabled(false);

            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Assign pointers to toolbar views
        this.toolbarIcon = this.findViewById(R.id.toolbar_icon);
        this.toolbarSwitch = this.findViewById(R.id.toolbar_switch);
        // The switch listener is set right after the view lookup, before any later code can toggle
        // the switch.
        this.toolbarSwitch.setOnCheckedChangeListener(new ToolbarSwitchListener(this));
        this.progressBar = this.findViewById(R.id.progress_bar);
        this.progressBar.setVisibility(View.GONE);

        // Instantiate user interface objects
        this.dashboardFragment = new DashboardFragment();
        this.tuningFragment = new TuningFragment();
        this.loggingFragment = new LoggingFragment();
        this.bluetoothFragment = new BluetoothFragment();
        this.preferencesFragment = new PreferencesFragment();

        // Set onscreen´s default page
        this.defaultPage = this.dashboardFragment;
        this.fallbackPage = this.loggingFragment;

        // Application specific dialogs. Initialize
        this.connectingDialog = new ConnectingDialog(this);
        this.discoveryDialog = new DiscoveryDialog(this);
        // The two cancel listeners differ only by their integer, which tells CancelDialogListener
        // which dialog was cancelled.
        this.discoveryDialog.setOnCancelListener(new CancelDialogListener(this, 0));
        this.waitDialog = new WaitDialog(this);
        this.waitDialog.setOnCancelListener(new CancelDialogListener(this, 1));

        // Start background service which monitors activity dismissal
        this.startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

        this.preferences = LBB.sharedPreferences;

        this.tabLayout = this.findViewById(R.id.tab_layout);
        this.viewPager = this.findViewById(R.id.view_pager_main);
        // The pager holds only dashboard, tuning and logging; Bluetooth and preferences live in
        // fragment_container instead.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.fragments = new PageFragment[] { this.dashboardFragment, this.tuningFragment, this.loggingFragment };

        this.viewPager.setAdapter(pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // A limit of 3 is enough to keep all three pages alive, so their views keep their state
        // when the user swipes between tabs.
        this.viewPager.setOffscreenPageLimit(3);

        this.viewPager.addOnPageChangeListener(new KeyboardHideListener(this));
        this.fragmentContainer = this.findViewById(R.id.fragment_container);

        // Both overlay pages are added once and hidden; the menu handlers only toggle show and
        // hide, so their views survive between visits.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, bluetoothFragment, "bluetooth")
                .add(R.id.fragment_container, preferencesFragment, "preferences").hide(bluetoothFragment).hide(preferencesFragment).commit();

        // versionDialog and sweepDialog are created only when Bluetooth is supported; otherwise
        // they stay null.
        if(LBB.bluetoothSupported) {

            // LBB version dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Main.this);
            dialogBuilder.setTitle("");
            // DialogClickListener gets 0 for the version dialog and 1 for the sweep dialog.
            dialogBuilder.setMessage("Minimum LBB Code version is v3.0.0\r\n\r\nLBB update is mandatory.").setPositiveButton("OK", new DialogClickListener(0, this));
            this.versionDialog = dialogBuilder.create();

            // Sweep dialog
            AlertDialog.Builder sweepDialogBuilder = new AlertDialog.Builder(this);
            sweepDialogBuilder.setTitle("");
            sweepDialogBuilder.setMessage("").setPositiveButton("Cancel", new DialogClickListener(1, this));
            this.sweepDialog = sweepDialogBuilder.create();
        }

        // Posting to the decor view runs MainUiInitTask after the first layout pass, when the
        // pager's fragments and views exist.
        this.getWindow().getDecorView().post(new MainUiInitTask(this, 0));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // The Bluetooth and preferences cases break and fall through to show fragmentContainer at
        // the end; the Up case returns early and leaves the container hidden or shown as its own
        // branches set it.
        switch (item.getItemId()) {
            case R.id.menu_bluetooth:

                // The bonded list is reloaded on each open, so devices paired in the meantime
                // appear.
                this.refreshBondedDevices();

                if (this.getSupportActionBar() != null) {

                    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                }

                this.toolbarIcon.setVisibility(View.GONE);
                this.toolbarSettings.setVisibility(View.GONE);
                this.toolbarSwitch.setVisibility(View.VISIBLE);
                this.tabLayout.setVisibility(View.GONE);
                this.viewPager.setVisibility(View.GONE);

                // The preferences page is hidden first so only one overlay is visible inside the
                // shared container.
                getSupportFragmentManager().beginTransaction().hide(this.preferencesFragment).commit();

                getSupportFragmentManager().beginTransaction().show(this.bluetoothFragment).commit();

                break;

            case R.id.menu_preferences:

                this.toolbarIcon.setVisibility(View.GONE);
                this.toolbarSettings.setVisibility(View.VISIBLE);
                this.toolbarSwitch.setVisibility(View.GONE);
                this.tabLayout.setVisibility(View.GONE);
                this.viewPager.setVisibility(View.GONE);

                getSupportFragmentManager().beginTransaction().hide(this.bluetoothFragment).commit();

                getSupportFragmentManager().beginTransaction().show(this.preferencesFragment).commit();

                if (this.getSupportActionBar() != null) {

                    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                }

                this.toolbarSettings.setVisibility(View.VISIBLE);

                break;

            case android.R.id.home:

                // While the progress bar is showing on the Bluetooth page, Up only cancels
                // discovery and leaves the page open; a second press closes it.
                if(this.bluetoothFragment.isActive()) {

                    if(this.progressBar.isShown()) {

                        this.bluetoothAdapter.cancelDiscovery();
                    }
                    else {

                        if (this.getSupportActionBar() != null) {

                            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            this.getSupportActionBar().setDisplayShowHomeEnabled(false);
                        }

                        this.toolbarIcon.setVisibility(View.VISIBLE);
                        this.fragmentContainer.setVisibility(View.GONE);
                        this.tabLayout.setVisibility(View.VISIBLE);

                        getSupportFragmentManager().beginTransaction().hide(this.bluetoothFragment).commit();
                        this.viewPager.setVisibility(View.VISIBLE);
                    }
                }

                // Checked separately rather than with else, so it still runs after the Bluetooth
                // branch; only one overlay is meant to be active at a time.
                if(this.preferencesFragment.isActive()) {

                    if (this.getSupportActionBar() != null) {

                        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
                    }

                    this.toolbarIcon.setVisibility(View.VISIBLE);
                    this.toolbarSettings.setVisibility(View.GONE);
                    this.toolbarSwitch.setVisibility(View.VISIBLE);
                    this.fragmentContainer.setVisibility(View.GONE);
                    this.tabLayout.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().hide(this.preferencesFragment).commit();
                    this.viewPager.setVisibility(View.VISIBLE);
                }

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }

        this.fragmentContainer.setVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public final void onBackPressed() {

        // A second BACK within the two-second window performs the default back action and closes
        // the activity.
        if(this.exitPending) { super.onBackPressed(); return; }

        /**
         * if connecting, abort and prevent backbutton default behavior
         */
        if(this.connecting) { this.disconnect(); return; }

        // The checks below run in order (connection attempt, Bluetooth page, preferences page) and
        // the first that applies uses up the press, so the exit prompt only appears from the pager
        // screen.
        if(this.bluetoothFragment.isActive()) {

            if(this.progressBar.isShown()) {

                this.bluetoothAdapter.cancelDiscovery();
                return;
            }

            if (this.getSupportActionBar() != null) {

                this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            this.toolbarIcon.setVisibility(View.VISIBLE);
            this.fragmentContainer.setVisibility(View.GONE);
            this.tabLayout.setVisibility(View.VISIBLE);

            getSupportFragmentManager().beginTransaction().hide(this.bluetoothFragment).commit();
            this.viewPager.setVisibility(View.VISIBLE);

            return;
        }

        if(this.preferencesFragment.isActive()) {

            if (this.getSupportActionBar() != null) {

                this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            this.toolbarIcon.setVisibility(View.VISIBLE);
            this.toolbarSettings.setVisibility(View.GONE);
            this.toolbarSwitch.setVisibility(View.VISIBLE);
            this.fragmentContainer.setVisibility(View.GONE);
            // Unlike the Bluetooth branch, this one also makes the toolbar visible again.
            this.toolbar.setVisibility(View.VISIBLE);
            this.tabLayout.setVisibility(View.VISIBLE);

            getSupportFragmentManager().beginTransaction().hide(this.preferencesFragment).commit();
            this.viewPager.setVisibility(View.VISIBLE);

            return;
        }

        this.exitPending = true;
        this.showToast("Press BACK again to exit..");

        // Reset exit request after 2 seconds
        new Handler().postDelayed(() -> { this.exitPending = false; }, 2000);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        // Taking focus off an LBB_EditText before the menu opens lets it finish its own focus
        // handling, so a value being typed is not left half-edited behind the menu.
        View currentFocus = this.getCurrentFocus();

        if (currentFocus instanceof LBB_EditText) {

            currentFocus.clearFocus();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {

        // disconnect only runs if a socket is still open, since it dereferences the dialogs and
        // fragments as well.
        if(bluetoothSocket != null) {

            try {

                disconnect();
            }
            catch(Exception stopError) {}
        }

        try {

            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as happens when Bluetooth is unsupported; the catch absorbs it.
            if(this.bluetoothReceiver != null) { this.unregisterReceiver(this.bluetoothReceiver); }
        }
        catch(Exception error) {}

        super.onDestroy();
    }

    /**
     * Sends a text command and reads responseLength big-endian values of resolution bytes each,
     * returned as decimal strings. Because it shares the monitor of this activity with
     * tryAdvanceQueryIndex, no other thread can claim the query index while it waits for the
     * reply. On any error it returns five empty strings no matter what responseLength is; if not
     * connected it returns an array of responseLength nulls.
     */
    public final synchronized String[] sendQuery(final int responseLength, final int resolution, final String message) {

        // Other requesters such as requestVersion wait while this flag is set.
        this.querying = true;

        String[] parts = new String[responseLength];   // Query answer parts

        try {

            if(this.connected) {

                final byte[] writeBuffer = message.getBytes();    // Query array

                // Send query
                this.outputStream.write(writeBuffer.length);
                this.outputStream.write(writeBuffer);
                this.outputStream.flush();

                // Wait until the whole response has arrived
                while(this.inputStream.available() < responseLength * resolution) { Thread.sleep(1); }

                for(int i =0; i< responseLength ;i++) {

                    long value = 0;  // Get value from big endian order

                    if(resolution > 1) {

                        // Most significant byte first: for resolution 2 and bytes 0x01 0x2C, k=1
                        // gives 1<<8 = 256, then k=0 adds 44, giving 300.
                        for(int k = resolution - 1; k>=0; k--) {

                            value += (this.inputStream.read() & 0xFF) << (k * 8);
                            this.readCount++;

                        }
                    }
                    else {

                        // Masking with 0xFF turns the byte into an unsigned value from 0 to 255.
                        value = this.inputStream.read() & 0xFF;
                        this.readCount++;
                    }

                    parts[i] = String.valueOf(value);
                }
            }

            this.querying = false;

            // The query slot is released after a full reply, or at once when not connected; the
            // error paths below leave queryIndex as it is.
            this.queryIndex = 0;
        }

        catch(InterruptedException intError) {

            // set default empty value set on error
            this.querying = false;
            // InterruptedException comes from the wait loop when disconnect interrupts the thread.
            parts = new String[]{"", "", "", "", ""};
        }

        catch(Exception commError) {

            // set default empty value set on error
            this.querying = false;
            parts = new String[]{"", "", "", "", ""};
        }

        return parts;
    }

    // Takes over the query index if the given one is higher; synchronized, so two requesters can't
    // both take the same index
    public final synchronized boolean tryAdvanceQueryIndex(final int index){

        // Example: with queryIndex 0, a call with 5 returns true and sets it to 5; a second call
        // with 5 returns false because it is not higher, and stays blocked out until a reply
        // resets the index to 0.
        if(index > this.queryIndex) {

            this.queryIndex = index;

            return true;
        }

        return false;
    }

    /**
     * Static helper so worker threads can write a field's text without touching the view off the
     * UI thread.
     */
    public static void setFieldTextOnUi(final Activity_Main activity, final LBB_EditText textView, final String text) {

        activity.runOnUiThread(() ->{ textView.setText(text); });
    }

    /**
     * Same focus clearing as onPrepareOptionsMenu, called by each tuning button before it acts so
     * edits in progress are finished first.
     */
    public final void clearEditFocus() {

        View currentFocus = this.getCurrentFocus();

        if(currentFocus instanceof LBB_EditText) {

            currentFocus.clearFocus();
        }
    }

    /**
     * Auxiliary UI side methods
     *
     */

    public final void setViewEnabledOnUi(View root, boolean enabled) {

        // Only the direct children of root are changed, not deeper descendants, and root must be a
        // ViewGroup or the cast throws on the UI thread.
        this.runOnUiThread(() ->{

            for (int index = 0; index < ((ViewGroup)root).getChildCount(); index++) {

                ((ViewGroup)root).getChildAt(index).setEnabled(enabled);
            }

        });
    }

    public final void showToast(final String text) { this.runOnUiThread(new ToastTask(this, text)); }

    /**
     * Thread task methods
     *
     */

    public static void requestData(final Activity_Main activity) {

        activity.querying = true;

        try {

            if(activity.connected) {

                final byte[] writeBuffer = "bt_data".getBytes();    // Writer buffer
                activity.outputStream.write(writeBuffer.length);
                activity.outputStream.write(writeBuffer);
                activity.outputStream.flush();                                 // Send query

                // Make sure response is complete before attempting to break up response contents
                while (activity.inputStream.available() < 14) {

                    Thread.sleep(1);
                }

                long value = 0;

                activity.modeName = activity.modeNames[activity.inputStream.read() & 0xFF];

                value = (activity.inputStream.read() & 0xFF) << 24;
                value = value + ((activity.inputStream.read() & 0xFF) << 16);
                value = value + ((activity.inputStream.read() & 0xFF) << 8);
                activity.loadValue = String.valueOf((value + (activity.inputStream.read() & 0xFF)));

                value = (activity.inputStream.read() & 0xFF) << 8;
                activity.speedValue = String.valueOf((value + (activity.inputStream.read() & 0xFF)));

                value = (activity.inputStream.read() & 0xFF) << 8;
                activity.rpmValue = String.valueOf((value + (activity.inputStream.read() & 0xFF)));

                value = (activity.inputStream.read() & 0xFF) << 8;
                // Offset is sent shifted by 1000 so negative values fit an unsigned field: bytes
                // 0x03 0xE8 give 1000, which becomes 0, and 0x00 0x00 becomes -1000.
                activity.offsetValue = String.valueOf((value + (activity.inputStream.read() & 0xFF)) - 1000);

                value = (activity.inputStream.read() & 0xFF) << 8;
                activity.throttleValue = String.valueOf((value + (activity.inputStream.read() & 0xFF)));

                activity.counterValue = String.valueOf(activity.inputStream.read() & 0xFF);
                activity.readCount+=1;

                // Releasing the index and setting dataReady happen only after the whole frame is
                // read, so a reader that sees dataReady sees all the fields filled.
                activity.queryIndex = 0;

                activity.dataReady = true;
            }

            activity.querying = false;
        }
        catch(Exception error) {

            // Any failure, including an out-of-range mode byte, leaves the previous values and
            // dataReady as they were.
            activity.querying = false;
        }
    }

    /**
     * Waits for any running query to finish, then claims query index 5 and asks for the version,
     * which is handed to MainUiInitTask on the UI thread. If the claim fails it returns without
     * sending anything, and interrupts during the wait are swallowed.
     */
    public static void requestVersion(final Activity_Main activity) {

        try {

            // requestPending tells the polling side that a request is waiting, while this thread
            // sleeps in 5 ms steps until querying is false.
            activity.requestPending = true;
            while (activity.querying) {

                Thread.sleep(5);
            }

            activity.requestPending = false;

            if(!activity.tryAdvanceQueryIndex(5)) {

                return;
            }

            // Three single-byte values are expected, so sendQuery waits until 3 bytes are there.
            activity.versionParts = activity.sendQuery(3, 1, "version");

            // versionParts is written before this task is posted, so the UI step can read all
            // three parts.
            activity.runOnUiThread(new MainUiInitTask(activity, 3));
        }
        catch(Exception error) {}
    }

    /**
     * Bluetooth oriented UI stuff
     *
     */
    @SuppressLint("MissingPermission")
    public final void refreshBondedDevices() {

        // Clearing the adapter also empties deviceNames, which backs it, and deviceAddresses is
        // cleared alongside so both lists stay in step.
        deviceAdapter.clear(); // Remove old elements
        deviceAddresses.clear();

        this.bondedDevices = bluetoothAdapter.getBondedDevices();


        for(BluetoothDevice device : this.bondedDevices) {

            deviceNames.add(device.getName());
            deviceAddresses.add(device.getAddress());
        }

        // Auto-select runs only when lastDeviceAddress differs from lastConnectedDevice and the
        // list has rows: row 0 is checked first, then any row whose address matches replaces it as
        // the checked item in the single-choice list. This relies on the list's rows lining up
        // with deviceAddresses.
        if(!LBB.lastDeviceAddress.equals(LBB.lastConnectedDevice) && deviceList.getAdapter().getCount() > 0) {

            deviceList.setItemChecked(0, true);

            if(!LBB.lastDeviceAddress.equals("no device")) {

                for (int i = 0; i < deviceList.getAdapter().getCount(); i++) {

                    if (LBB.lastDeviceAddress.equals(deviceAddresses.get(i))) {

                        deviceList.setItemChecked(i, true);
                        LBB.savedDeviceFound = true;
                    }
                }
            }
        }
    }

    /**
     * Toggles discovery: starts it after reloading bonded devices, or cancels it if it is already
     * running; errors from the adapter only produce a toast.
     */
    public void bt_find_devices(View v) {// The refresh Bluetooth button listener

        try {

            if( !this.bluetoothAdapter.isDiscovering() ) {

                refreshBondedDevices();
                bluetoothAdapter.startDiscovery();
            } else {

                bluetoothAdapter.cancelDiscovery();
            }
        }
        catch(Exception error) {

            this.showToast("Problems scanning..");
        }
    }

    public void tuning_commit(View view) {

        this.clearEditFocus();

        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if(this.connected) {

            // The wait dialog goes up before the worker starts and is dismissed elsewhere; commit,
            // refresh and set show it, while sweep, emulate and calibrate do not.
            this.runOnUiThread(() -> { this.waitDialog.show(); });

            new Thread(this.commitTask).start();
        }
    }

    public void tuning_refresh(View view) {

        this.clearEditFocus();

        // The null check lets other code call this without a button view, for example to refresh
        // after connecting.
        if(view != null) view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if(this.connected) { this.runOnUiThread(() -> { this.waitDialog.show(); }); new Thread(this.refreshTask).start(); }
    }

    public void tuning_set(View view) {

        this.clearEditFocus();

        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if(this.connected) { this.runOnUiThread(() -> { this.waitDialog.show(); }); new Thread(this.setTask).start(); }
    }

    public void tuning_sweep(View view) {

        this.clearEditFocus();

        // Like the other tuning actions, this does nothing while disconnected and starts a new
        // thread around the same worker instance on each press.
        if(this.connected) { new Thread(this.sweepTask).start(); }
    }

    public void tuning_emulate(View view) {

        this.clearEditFocus();

        if(this.connected) { new Thread(this.emulateTask).start(); }

    }

    public void tuning_calibrate(View view) {

        this.clearEditFocus();

        if(this.connected) { new Thread(this.calibrateRunTask).start(); }
    }

    public void tuning_use_eeprom(View view) {

        this.clearEditFocus();

        // Only mirrors the checkbox into useEeprom; the setting is read later by whichever worker
        // writes the values.
        this.useEeprom = this.useEepromCheckBox.isChecked();
    }
}
