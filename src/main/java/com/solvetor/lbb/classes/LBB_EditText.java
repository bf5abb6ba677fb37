/*
 * Edit text that hides the soft keyboard and moves focus to the root view's main_window whenever
 * it loses focus. It also treats the Back key as a focus clear, catching it before the input
 * method handles it.
 */
package com.solvetor.lbb.classes;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solvetor.lbb.R;

import androidx.appcompat.widget.AppCompatEditText;

public class LBB_EditText extends AppCompatEditText {
    public final InputMethodManager inputManager;

    public LBB_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public final void clearFocus() {
        IBinder windowToken = this.getWindowToken();
        // The keyboard is hidden through this view's own window token, with no extra flags.
        inputManager.hideSoftInputFromWindow(windowToken, 0);
        super.clearFocus();
        // After focus is cleared, the view with id main_window takes it, if the root has one. It
        // is requested from touch, so focus still moves there in touch mode.
        View view = this.getRootView().findViewById(R.id.main_window);
        if (view != null) {
            view.requestFocusFromTouch();
        }
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back key hides the keyboard and drops focus
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            // Returning true consumes Back, so neither the input method nor the activity acts on
            // it.
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
