/*
 * Serves the main screen's pages from an array and their titles from a fixed list, matched by
 * position.
 */
package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pages.PageFragment;

/**
 * Holds the main screen's tabbed pages, in tab order.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    public static final String[] titles = { "Dashboard", "Tuning", "Logging" };
    /**
     * Must be set before the pager asks for pages; titles needs an entry for each one, as position
     * 3 would run past it.
     */
    public PageFragment[] fragments;

    public MainPagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments[position];
    }

    @Override
    public final int getCount() {
        return this.fragments.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
