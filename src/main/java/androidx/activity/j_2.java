package androidx.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler a typewriter's steps are posted to; it runs them on the main thread.
 */
public final class j_2 extends Handler {
    public final int kind; public final Object owner;
    public j_2(int kind, Object owner) {super(Looper.getMainLooper()); this.kind = kind; this.owner = owner;}
}
