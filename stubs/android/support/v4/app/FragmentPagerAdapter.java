/*
 * Stand-in for the support library's FragmentPagerAdapter: puts each page's fragment into the
 * container the ViewPager gives it.
 */
package android.support.v4.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // Commits at once; the support class commits in finishUpdate.
        fragmentManager.beginTransaction().add(container.getId(), fragment).commitNow();
        return fragment;
    }
}
