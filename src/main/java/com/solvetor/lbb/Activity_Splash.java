package com.solvetor.lbb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

import e.b_2;
import e.o_2;

import app.bluetooth.UpdateWorkerThread;
import app.bluetooth.SplashHelper;

import java.util.ArrayList;

import k2.k_2;
import k2.n_2;
import k2.p_2;

/**
 * Splash screen that starts startTask once it is created. awaitingResult marks that a permission
 * or activity result is still pending.
 */
public class Activity_Splash extends o_2 {
    public boolean awaitingResult = false;
    public final UpdateWorkerThread startTask = new UpdateWorkerThread(this, 2);

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        b_2 onClickListener;
        String string = "android.permission.BLUETOOTH_CONNECT";
        // Request codes fall through so each one checks its own permission and the ones below it
        switch (requestCode) {
            case 1:
                // The length check covers a cancelled request, which arrives with empty arrays. A
                // cancelled request counts as a denial and shows the snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LBB.permissionsGranted = true;
                    LBB.prefs.edit().putBoolean("permission_location_coarse", true).apply();
                    this.awaitingResult = false;
                } else {
                    View container = findViewById(android.R.id.content);
                    int[] attrs = p_2.D;
                    ViewGroup viewGroup = null;
                    // Walk up the hierarchy to find a parent that can host the snackbar
                    while (true) {
                        if (container instanceof CoordinatorLayout) {
                            viewGroup = (ViewGroup) container;
                            break;
                        }
                        if (container instanceof FrameLayout) {
                            if (container.getId() == android.R.id.content) {
                                viewGroup = (ViewGroup) container;
                                break;
                            }
                            viewGroup = (ViewGroup) container;
                        }
                        if (container != null) {
                            ViewParent parent = container.getParent();
                            container = parent instanceof View ? (View) parent : null;
                        }
                        if (container == null) {
                            break;
                        }
                    }
                    if (viewGroup == null) {
                        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                    }
                    Context context = viewGroup.getContext();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    TypedArray typedArray = context.obtainStyledAttributes(attrs);
                    int resourceId = typedArray.getResourceId(0, -1);
                    int resourceId1 = typedArray.getResourceId(1, -1);
                    typedArray.recycle();
                    // The mtrl layout is used only when both entries of p_2.D resolve to a
                    // resource. If either is -1, the design layout is inflated instead.
                    SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(resourceId != -1 && resourceId1 != -1 ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, viewGroup, false);
                    p_2 permissionSnack = new p_2(context, viewGroup, contentLayout, contentLayout);
                    k_2 snackbarView = permissionSnack.i;
                    ((SnackbarContentLayout) snackbarView.getChildAt(0)).getMessageView().setText("Location permission DENIED\n\nREQUIRED for Bluetooth communication");
                    permissionSnack.k = 0;

                    // Settings button
                    onClickListener = new b_2(3, this);
                    Button actionView = ((SnackbarContentLayout) snackbarView.getChildAt(0)).getActionView();
                    if (TextUtils.isEmpty("Open\nSettings")) {
                        actionView.setVisibility(View.GONE);
                        actionView.setOnClickListener(null);
                        permissionSnack.C = false;
                    } else {
                        permissionSnack.C = true;
                        actionView.setVisibility(View.VISIBLE);
                        actionView.setText("Open\nSettings");
                        actionView.setOnClickListener(new n_2(permissionSnack, onClickListener));
                    }

                    // Snackbar callback
                    SplashHelper callback = new SplashHelper(this);
                    // The callback list is created on first use, so a snackbar with no callbacks
                    // keeps it null.
                    if (permissionSnack.s == null) {
                        permissionSnack.s = new ArrayList<>();
                    }
                    permissionSnack.s.add(callback);
                    permissionSnack.f();
                    ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(5);
                    permissionSnack.f();
                }
                // fall through
            case 5:
                for (int i = 0; i < permissions.length; ++i) {
                    // Each loop reads grantResults at the same index as permissions, so the two
                    // arrays must be the same length. 0 is PackageManager.PERMISSION_GRANTED.
                    // Empty arrays skip the loop and leave the flag untouched.
                    if (string.equals(permissions[i]) && grantResults[i] == 0) {
                        LBB.permissionsGranted = true;
                    }
                }
                // fall through
            case 4:
                for (int i = 0; i < permissions.length; ++i) {
                    if ("android.permission.BLUETOOTH_ADMIN".equals(permissions[i]) && grantResults[i] == 0) {
                        LBB.permissionsGranted = true;
                    }
                }
                // fall through
            case 3:
                for (int i = 0; i < permissions.length; ++i) {
                    if ("android.permission.ACCESS_COARSE_LOCATION".equals(permissions[i]) && grantResults[i] == 0) {
                        LBB.permissionsGranted = true;
                    }
                }
                break;
            default:
                this.awaitingResult = false;
                return;
        }
        // Cases 1, 5, 4 and 3 all end here, and the default case also clears the flag, so every
        // permission result ends the wait. This method only sets LBB.permissionsGranted to true
        // and never back to false.
        this.awaitingResult = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 0 and 1 end the wait. Results for any other code leave awaitingResult
        // as it is.
        if(requestCode == 0 || requestCode == 1) {
            this.awaitingResult = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTask.start();
    }
}
