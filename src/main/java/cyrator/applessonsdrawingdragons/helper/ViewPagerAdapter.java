package cyrator.applessonsdrawingdragons.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cyrator.applessonsdrawingdragons.RecyclerViewFragment;

import java.util.ArrayList;

/**
 * The pages of MainActivity's tabs, each with its title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * After a recreation the manager shows the fragments it restored, not the ones added here:
     * keep those, so that updateRecyclerView reaches the pages on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    /**
     * Reloads every page from the saved lesson list.
     */
    public void updateRecyclerView() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof RecyclerViewFragment) {
                ((RecyclerViewFragment) fragment).update();
            }
        }
    }
}
