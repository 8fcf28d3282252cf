/*
 * Topic home screen: a nav bar with a fixed title above a swipeable pager that holds one
 * TopicCategaryFragment for each entry in topTitles. Each page is created with its position as its
 * index, so page 0 becomes the tracked-topics list and the rest become category lists. The
 * SlidingTabLayout is bound to the same pager with the same titles, so tab i and page i always
 * match.
 */
package com.calderex.module.topic.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.widget.nav.NavigationView;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：主题模块 首页
 */
public class TopicFragment extends BaseFragment{

    private NavigationView nav;
    /**
     * The order matters: each position becomes a page's index, and only position 0 runs in tracked
     * mode.
     */
    private static final String[] topTitles = {"关注", "投资融资", "项目发现", "行业研究"};

    private SlidingTabLayout titleTabLabout;
    private ArrayList topTitleMaps = new ArrayList();
    private ViewPager viewPager;
    private ArrayList fragmentLists = new ArrayList();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic;
    }

    private void initNav() {
        nav = mView.findViewById(R.id.nav_bar);
        nav.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE hides the back view but keeps its space in the bar.
        nav.getBackView().setVisibility(View.INVISIBLE);
        nav.setTitleView("主题");
    }

    private void initNormalData() {

        viewPager = mView.findViewById(R.id.topic_viewpager);

        titleTabLabout = mView.findViewById(R.id.title_tab);
        titleTabLabout.setTextBold(0);
    }

    @Override
    public void initData() {

        initNav();
        initNormalData();

        // i is both the pager position and the index the page uses to choose its request.
        for (int i = 0; i < topTitles.length; i++) {

            TopicCategaryFragment topicCategaryFragment = TopicCategaryFragment.newInstance(i);
            fragmentLists.add(topicCategaryFragment);
        }

        // A limit equal to the page count keeps every page alive off screen, so each keeps its
        // loaded list and paging offset across tab switches.
        viewPager.setOffscreenPageLimit(fragmentLists.size());
        viewPager.setCurrentItem(0);
        // The child fragment manager is used because the pages are nested inside this fragment.
        TopicPagerAdaper topicPagerAdaper = new TopicPagerAdaper(getChildFragmentManager(), fragmentLists);
        viewPager.setAdapter(topicPagerAdaper);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The title array and the page list both come from topTitles, so their lengths always
        // agree.
        titleTabLabout.setViewPager(viewPager, topTitles);
        titleTabLabout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {

            }

            @Override
            public void onTabReselect(int i) {

            }
        });
    }

    //自定义Adapter
    class TopicPagerAdaper extends FragmentPagerAdapter {

        private List<TopicCategaryFragment> list = null;

        /**
         * The adapter keeps a reference to fragmentLists itself, not a copy.
         */
        public TopicPagerAdaper(FragmentManager fm, List<TopicCategaryFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager instead of throwing.
            return list == null ? 0 : list.size();
        }

    }
}
