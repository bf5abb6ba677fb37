/*
 * Clears focus from a focused LBB_EditText on each scroll callback while ViewPager pages move, so
 * an edit field does not keep focus on a page being swiped away; other focused views and the other
 * two callbacks do nothing.
 */
package app.bluetooth;

import android.view.View;

import com.solvetor.lbb.Activity_Main;
import com.solvetor.lbb.classes.LBB_EditText;

import androidx.viewpager.widget.ViewPager;

public final class KeyboardHideListener implements ViewPager.OnPageChangeListener {
    public final Activity_Main activity;
    public KeyboardHideListener(Activity_Main activity) {this.activity = activity;}
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Take the focus off an edit text while the pages move
        View focused = activity.getCurrentFocus();
        if (focused instanceof LBB_EditText)
        {
            focused.clearFocus();
        }
    }
    @Override
    public final void onPageScrollStateChanged(int state) {}
    @Override
    public final void onPageSelected(int position) {}
}
