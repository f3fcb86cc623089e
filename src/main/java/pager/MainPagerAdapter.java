/*
 * Feeds the main ViewPager two tabs. Each page position is passed straight through as the FrpType
 * of a new FrpClientServerFragment, and the title comes from the same index.
 */
package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tools.frp.fragment.FrpClientServerFragment;

/**
 * Two pages: frpc (type 0) and frps (type 1).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"FRPC", "FRPS"};

    public MainPagerAdapter(@NonNull FragmentManager fm) {
        // Only the visible page reaches RESUMED; the other page stays at most STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position doubles as the type, so TITLES must stay in FrpType order: 0 frpc, 1 frps.
        return FrpClientServerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
