/*
 * Multi-line text field without suggestions that holds a queue of pending actions and runs them
 * one at a time. Each call to runNextItem runs the item at the head of the queue. The running flag
 * is cleared once a call finds the queue empty.
 */
package com.solvetor.lbb.classes;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import androidx.appcompat.widget.AppCompatEditText;

import typing.PendingAction;
import typing.ActionItem;

public class Typewriter extends AppCompatEditText {
    public static final int STATE_IDLE = 0;
    public boolean running  = false;
    /**
     * First-in, first-out queue, because poll removes from the head.
     */
    public final LinkedList<PendingAction> pendingActions = new LinkedList<>();
    /**
     * Posted work runs on the main thread, where view updates must happen.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The cursor starts at the end of any initial text.
        this.setSelection(this.getText().length());
        this.setCursorVisible(true);
        this.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public final void runNextItem() {
        this.running = true;
        // poll returns null on an empty queue, which ends the run. Every other item must be an
        // ActionItem, since it is cast before running.
        PendingAction curr = this.pendingActions.poll();
        if(curr == null) {
            this.running = false;
        } else {
            ((ActionItem) curr).run();
        }
    }
}
