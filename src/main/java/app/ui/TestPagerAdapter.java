/*
 * ViewPager2 adapter over a fragment list that it holds by reference, not by copy. The item count
 * reads the list size on each call, and createFragment returns the stored fragment at that
 * position rather than building a new one.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evlaLin.mediation.test.TestPanelActivity;

import java.util.List;

public final class TestPagerAdapter extends FragmentStateAdapter {

    public final List<Fragment> fragments;

    public TestPagerAdapter(TestPanelActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public final Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }
}
