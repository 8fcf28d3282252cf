/*
 * Hosts a tabbed pager of research-report lists. It creates one YanBaoTypeFragment per title in
 * topTitles, passing the tab index, and shows them through a ViewPager linked to a
 * SlidingTabLayout.
 */
package com.calderex.module.home.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

//研报
public class XiniuYanbaoFragment extends BaseFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager        viewPager;
    private PagerAdaper      pagerAdaper;
    private List<YanBaoTypeFragment> fragments       = new ArrayList<>();
    /**
     * Order matters: the title at each index labels the page built with
     * YanBaoTypeFragment.newInstance of that same index.
     */
    private String[]                 topTitles       = {"全部", "周报", "月报", "谍报", "其他"};

    //构造fragment
    public static XiniuYanbaoFragment newInstance(int index) {
        XiniuYanbaoFragment fragment = new XiniuYanbaoFragment();
        Bundle               bundle   = new Bundle();
        // The index is stored in the arguments bundle under the key "index".
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        initUI();
    }
    private void initUI() {
        // 顶部导航栏
        tabLayout = (SlidingTabLayout) mView.findViewById(R.id.top_tab_layout);
        // viewPager用于切换不同类型的研报
        viewPager = (ViewPager) mView.findViewById(R.id.search_viewpager);

        // Fragment列表
        for (int i = 0; i < topTitles.length; i++) {
            fragments.add(YanBaoTypeFragment.newInstance(i));
        }

        // The pages belong to this fragment's child fragment manager, so they live inside this
        // fragment.
        pagerAdaper = new PagerAdaper(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdaper);

        // The limit equals the page count, so all five pages stay within the retained range after
        // they are created.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setViewPager(viewPager, topTitles);

        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);
    }
    @Override
    public int getLayoutId() {
        // This layout must contain top_tab_layout and search_viewpager, which initUI looks up.
        return R.layout.activity_search_all_result_layout;
    }

    class PagerAdaper extends FragmentPagerAdapter {
        private List<YanBaoTypeFragment> list = null;

        public PagerAdaper(FragmentManager fragmentManager, List<YanBaoTypeFragment> list) {
            super(fragmentManager);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for each position instead of creating a new one.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return (this.list == null) ? 0 : this.list.size();
        }
    }
}
