/*
 * Hosts three industry pages in a ViewPager whose tab strip sits as the custom title of the
 * navigation bar, with no back button shown. initData binds the pager and navigation bar, then
 * initUI builds the page list, sets the pager adapter and links the tab strip to the pager.
 */
package com.calderex.module.industry.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class IndustryFragment extends BaseFragment {
    private NavigationView nav;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Tab titles, in the same order as the fragments added to fragmentLists.
     */
    private String[] tabs = {"最新赛道", "行业体系", "产业链"};
    private List<BaseFragment> fragmentLists = new ArrayList<BaseFragment>();

    @Override
    public void initData() {
        viewPager = mView.findViewById(R.id.viewpager);
        nav = mView.findViewById(R.id.nav_bar);
        nav.getBackView().setVisibility(View.GONE);


        initUI();
    }

    private void initUI() {
        nav.initView();
        // The tab strip comes from a separately inflated layout and is placed into the navigation
        // bar as its custom title once wired.
        LinearLayout tabLinear = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.segment_tab_layout, null);
        tabLayout = tabLinear.findViewById(R.id.nav_title_tab);
        nav.getCustomTitleView().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        fragmentLists.add(new HotAreaFragment());
        fragmentLists.add(new IndustrySystemFragment());
        fragmentLists.add(new IndustryChainFragment());
        // 设置默认选择的Fragment
        viewPager.setCurrentItem(0);
        // A limit of 3 keeps all pages built while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new IndustryPagerAdaper(getChildFragmentManager(),
                fragmentLists));
        // Linking the tabs after setAdapter lets the strip take its page count from the adapter,
        // with titles taken from tabs.
        tabLayout.setViewPager(viewPager, tabs);
        nav.setCustomTitleView(tabLinear);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_industry;
    }

    /**
     * Serves fragments from the list it is given without creating any itself; the page count is
     * the list size, or 0 for a null list.
     */
    class IndustryPagerAdaper extends FragmentPagerAdapter {
        private List<BaseFragment> list = null;

        public IndustryPagerAdaper(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

    }


}
