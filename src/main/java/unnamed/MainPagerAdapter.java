/*
 * Serves a fixed list of support-library fragments to a view pager, where page i is
 * fragments.get(i) and the page count is the list's size.
 */
package unnamed;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The main pager's adapter over the page list that MainActivity builds.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept as passed in; the constructor makes no copy.
     */
    private final ArrayList<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to size minus 1 throws IndexOutOfBoundsException from
        // ArrayList.get.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
