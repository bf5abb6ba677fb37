package app.typewriter;

import android.os.Handler;
import android.text.Editable;

import com.solvetor.lbb.classes.Typewriter;

import typing.ActionItem;

/**
 * Kind 0 types text into the typewriter one letter per delay; kind 1 erases as many letters from
 * its end. When done, the typewriter runs its next queued item.
 */
public final class TypeTask extends ActionItem {
    public final int kind;
    public final Typewriter typewriter;
    public final String text;
    public final long delay;
    public final Handler handler;
    public int position = 0;

    public TypeTask(Typewriter typewriter, String text, long delay, Handler handler, int kind) {
        this.typewriter = typewriter;
        this.text = text;
        this.delay = delay;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.position == this.text.length()) {
            this.typewriter.runNextItem();
            return;
        }
        Editable editable = this.typewriter.getText();
        if (this.kind == 0) {
            editable.append(this.text.charAt(this.position));
        } else if (editable.length() > 0) {
            editable.delete(editable.length() - 1, editable.length());
        }
        this.position++;
        this.handler.postDelayed(this, this.delay);
    }
}
