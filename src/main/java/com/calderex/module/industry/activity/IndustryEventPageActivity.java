/*
 * Shows the events behind one industry statistic as swipeable tabs, with one fragment per tab.
 * initViews reads the statistic type, a serialized map holding "list", the industryId and a code
 * from the intent. For each of five types it turns the list into two parallel lists, titles and
 * tabParams, indexed by tab. One IndustryEventFragment is then created per title, and
 * TabPagerAdapter serves these fragments to the ViewPager while SlidingTabLayout shows the titles.
 * An unrecognised type produces no tabs.
 */
package com.calderex.module.industry.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calderex.module.industry.activity.IndustryEventFragment;
import app.core.data.chart.model.YearMonthCount;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryEventPageActivity extends CommonNavActivity {

    public NavigationView naviView;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public List fragments = new ArrayList();
    public int type,industryId;
    public Map params;
    public TabPagerAdapter pagerAdapter;

    /**
     * The two lists stay parallel: entry i of tabParams holds the filter for the tab titled by
     * entry i of titles.
     */
    public List titles = new ArrayList(), tabParams = new ArrayList();

    public String code;

    @Override
    public void initViews() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // Every handled type casts params.get("list") to a List, so the map must hold one.
        params = (Map) intent.getSerializableExtra("map");
        industryId = intent.getIntExtra("industryId", 0);
        code = intent.getStringExtra("code");

        naviView = getNavigationView();
        naviView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        titles.clear();

        List list;

        switch (type) {
            case 3001:

                ////---- user event ----
                MobclickAgent.onEvent(baseContext, "industryfundmore_ID");

                naviView.setTitleView("近一年投资事件");
                list = (List) params.get("list");

                List listTag = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    Map map = (Map) list.get(i);
                    // Year, month and count go through toString and Integer.valueOf, so they may
                    // arrive as integers or numeric strings.
                    YearMonthCount year = new YearMonthCount(Integer.valueOf(map.get("year").toString()),
                            Integer.valueOf(map.get("month").toString()),Integer.valueOf(map.get("count").toString()));

                    listTag.add(year);
                }

                // Sorts in ascending order by year, then month, ignoring count. For example,
                // 2023-11, 2024-2 and 2023-3 become 2023-3, 2023-11, 2024-2.
                Collections.sort(listTag, new Comparator<YearMonthCount>() {
                    @Override
                    public int compare(YearMonthCount o1, YearMonthCount o2) {
                        int diffYear = o1.year - o2.year;
                        if (diffYear == 0) {
                            int diffMonth = o1.month - o2.month;
                            if (diffMonth == 0) {
                                return 0;
                            } else if (diffMonth > 0) {
                                return 1;
                            } else if (diffMonth < 0) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } else if (diffYear > 0) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });

                for (int i = 0; i < listTag.size(); i++) {
                    YearMonthCount map = (YearMonthCount) listTag.get(i);
                    Map mapParams = new HashMap();
                    mapParams.put("month", map.getMonth());
                    mapParams.put("year", map.getYear());

                    // The title shows only the month, so the same month in two different years
                    // gives two tabs with the same label.
                    String tab = map.month + "月";
                    titles.add(tab);
                    tabParams.add(mapParams);
                }
                break;

            case 3002:
                ////---- user event ----
                MobclickAgent.onEvent(baseContext, "industryroundmore_ID");

                naviView.setTitleView("融资事件轮次分布");
                list = (List) params.get("list");
                for (int i = 0; i < list.size(); i++) {
                    String round = list.get(i).toString();
                    Map mapRound = (Map) RDConstants.config.fromJson(round, RDConstants.mapType);

                    // Each entry is a JSON string. For a round "A" with a count of 12, the title
                    // is "A(12)", and the whole parsed map becomes the tab's parameters.
                    String tab =  mapRound.get("round") + "("+ mapRound.get("count") +")";
                    titles.add(tab);
                    tabParams.add(mapRound);
                }
                break;

            case 3003:
                ////---- user event ----
                MobclickAgent.onEvent(baseContext, "industrycomroundmore_ID");

                naviView.setTitleView("公司当前轮次分布");
                list = (List) params.get("list");
                for (int i = 0; i < list.size(); i++) {
                    String round = list.get(i).toString();
                    Map mapRound = (Map) RDConstants.config.fromJson(round, RDConstants.mapType);

                    String tab = mapRound.get("round") + "(" + mapRound.get("count") + ")";
                    titles.add(tab);
                    tabParams.add(mapRound);
                }
                break;

            case 3004:
                ////---- user event ----
                MobclickAgent.onEvent(baseContext, "industryplacemore_ID");

                naviView.setTitleView("成立地域分布");
                list = (List) params.get("list");
                List listPlace = new ArrayList();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String area = list.get(i).toString();
                        Map mapArea = (Map) RDConstants.config.fromJson(area, RDConstants.mapType);

                        // Provinces with a zero count get no tab. count must come back from
                        // parsing as a Number.
                        if (((Number) mapArea.get("count")).intValue() > 0) {
                            listPlace.add(mapArea);
                        }
                    }

                    // Beyond five provinces, the first five keep their own tabs and the rest share
                    // one "其他" tab. With 7 provinces, the result is 6 tabs, and the last tab lists
                    // 2 province ids. With exactly 5, there is no "其他" tab. The order is the order
                    // received, since nothing is sorted here.
                    if (listPlace.size() > 5) {
                        for (int i = 0; i < 5; i++) {
                            Map map = (Map) listPlace.get(i);
                            String tab =  map.get("provinceName").toString();
                            titles.add(tab);

                            List listIds = new ArrayList();
                            listIds.add(map.get("provinceId"));
                            // Every tab, single or merged, carries its ids under the same
                            // locationIds key as a list.
                            map.put("locationIds", listIds);
                            tabParams.add(map);
                        }

                        List listOther = new ArrayList();
                        for (int i = 5; i < listPlace.size(); i++) {
                            listOther.add(((Map) listPlace.get(i)).get("provinceId"));
                        }

                        // The merged map holds only name and locationIds, with no provinceName or
                        // count.
                        Map map = new HashMap();
                        map.put("name", "其他");

                        String tab = "其他";
                        titles.add(tab);
                        map.put("locationIds", listOther);
                        tabParams.add(map);
                    } else {
                        for (int i = 0; i < listPlace.size(); i++) {
                            Map map = (Map) listPlace.get(i);
                            String tab = map.get("provinceName").toString();
                            titles.add(tab);

                            List listIds = new ArrayList();
                            listIds.add(map.get("provinceId"));
                            map.put("locationIds", listIds);
                            tabParams.add(map);
                        }
                    }
                }
                break;

            case 3005:
                ////---- user event ----
                MobclickAgent.onEvent(baseContext, "industrytimemore_ID");

                naviView.setTitleView("成立时间分布");
                list = (List) params.get("list");
                List listTime = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    String time = list.get(i).toString();
                    Map mapTime = (Map) RDConstants.config.fromJson(time, RDConstants.mapType);

                    // Years with a zero count are dropped. The five-plus-"其他" split below matches
                    // the province case, with the ids stored under the years key.
                    if (((Number) mapTime.get("count")).intValue() > 0) {
                        listTime.add(mapTime);
                    }
                }

                if (listTime.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        Map map = (Map) listTime.get(i);
                        // The title is the year value followed by "年".
                        String tab =  map.get("year") + "年";
                        titles.add(tab);
                        List listIds = new ArrayList();
                        listIds.add( map.get("year"));
                        map.put("years", listIds);
                        tabParams.add(map);
                    }

                    List listOther = new ArrayList();
                    for (int i = 5; i < listTime.size(); i++) {
                        listOther.add(((Map) listTime.get(i)).get("year"));
                    }

                    Map map = new HashMap();
                    String tab = "其他";
                    titles.add(tab);

                    map.put("years", listOther);

                    tabParams.add(map);
                } else {
                    for (int i = 0; i < listTime.size(); i++) {
                        Map map = (Map) listTime.get(i);
                        String tab =  map.get("year") + "年";
                        titles.add(tab);
                        List listIds = new ArrayList();
                        listIds.add( map.get("year"));
                        map.put("years", listIds);
                        tabParams.add(map);
                    }
                }
                break;

            default:
                break;
        }

        // The titles array and the fragment list come from the same loop, so they always have the
        // same length.
        String[] listTitles = new String[titles.size()];

        for (int i = 0; i < titles.size(); i++) {
            listTitles[i] = (String) titles.get(i);
            // Each fragment receives its tab index along with the whole tabParams list, the type,
            // industryId and code.
            Fragment fragment = IndustryEventFragment.newInstance(i, type, industryId,code, tabParams);
            fragments.add(fragment);
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every created page alive, so switching tabs
        // does not rebuild fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setViewPager(viewPager, listTitles);
        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);
    }

    /**
     * Holds the fragment list built in initViews and returns its entries by position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public List fragments = null;

        public TabPagerAdapter(FragmentManager fm, List fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return (Fragment) fragments.get(arg0);
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }

    @Override
    public int getLayoutId() {
        // The layout must provide the tab_layout and view_pager ids that initViews looks up.
        return R.layout.activity_industry_event_page;
    }
}
