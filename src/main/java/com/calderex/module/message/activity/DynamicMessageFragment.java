/*
 * Shows a two-page pager (a company feed and an investor feed) whose sliding tab strip sits in the
 * navigation bar. It also offers a filter popup for picking one message type on the current page.
 * The message-type lists are loaded once from bundled JSON assets in initData. The shared field
 * currSelected decides which list the popup shows and what it broadcasts. Tab taps, page swipes
 * and the local "the_push_message_2" broadcast all update that field. The receiver is registered
 * in onResume and unregistered in onStop, so onStop depends on onResume having set
 * broadcastManager first.
 */
package com.calderex.module.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.widget.nav.NavigationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.calderex.utils.RDConstants;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicMessageFragment extends BaseFragment {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private NavigationView nav;
    /**
     * Tab titles, matched by index to fragmentLists: index 0 is the company page and index 1 is
     * the investor page.
     */
    private String[] tabs = {"公司", "机构"};
    private List<BaseFragment> fragmentLists = new ArrayList<>();
    /**
     * Index of the visible page (0 company, 1 investor); it picks the filter list in
     * createPopupWindow and is sent as the "type" extra.
     */
    private int currSelected;
    private PopupWindow popupWindow;
    /**
     * Raw lists of Map entries, each with at least "name" and "selected"; the popup mutates
     * "selected" in place, so choices persist between openings.
     */
    private List companyMessageType = new ArrayList();
    private List investorMessageType = new ArrayList();
    LocalBroadcastManager broadcastManager;

    @Override
    public void initData() {
        // Views must be found before initUI, which uses both; the type lists are filled
        // afterwards, before any popup can be opened.
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        nav =  (NavigationView) mView.findViewById(R.id.nav_bar);
        initUI();
        getCompanyMessageType();
        getInvestorMessageType();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiverSelectedType();
    }

    private void initUI() {
        nav.initView();
        // The tab strip comes from a separate layout and is installed as the navigation bar's
        // custom title further down.
        LinearLayout titleLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.segment_tab_layout, null);
        tabLayout = (SlidingTabLayout) titleLayout.findViewById(R.id.nav_title_tab);
        tabLayout.setIndicatorWidth(20);
        nav.getCustomTitleView().setGravity(Gravity.CENTER);
        fragmentLists.add(new CompanyDynamicFragment());
        fragmentLists.add(new InvestorDynamicFragment());
        viewPager.setCurrentItem(0);
        /*** 预加载 ***/
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new IndustryPagerAdaper(getChildFragmentManager(), fragmentLists));
        tabLayout.setViewPager(viewPager, tabs);
        nav.setCustomTitleView(titleLayout);
        nav.setType(0);
        nav.getRightBtnLayoutView().setVisibility(View.VISIBLE);
        nav.setRightImageView1(R.mipmap.filter_icon);
        nav.getBackView().setVisibility(View.INVISIBLE);
        // The back view is hidden and its callback does nothing; only the right-hand filter button
        // acts.
        nav.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {

            }
            @Override
            public void onRightClick(View view) {
                createPopupWindow();
            }
        });
        // Swipes and tab taps both write currSelected, so the field follows the page whichever way
        // it changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currSelected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currSelected = position;
            }
            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Builds a fresh popup on every filter tap, so state lives only in the shared type lists and
     * not in the views.
     */
    private void createPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.filter_view_layout, null, false);
        final TagFlowLayout tagFlowLayout = (TagFlowLayout) popView.findViewById(R.id.tag_flowlayout);
        TextView commitTv = (TextView) popView.findViewById(R.id.commit_tv);
        // The list is chosen once when the popup opens, so swiping pages while it is open does not
        // switch lists.
        final List messageTypeData = currSelected == 0 ? companyMessageType : investorMessageType;
        final TagAdapter tagAdapter = new TagAdapter(messageTypeData) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                Map map = (Map) o;
                TextView tv;
                // Values are compared as strings: the prepended entry stores the integer 1, whose
                // toString "1" is not "0", so it starts highlighted.
                if (StringUtils.equals(map.get("selected").toString(), "0")) {
                    tv = (TextView) inflater.inflate(R.layout.message_type_nomal_tag, tagFlowLayout, false);
                } else {
                    tv = (TextView) inflater.inflate(R.layout.message_type_selected_tag, tagFlowLayout, false);
                }
                tv.setText(map.get("name").toString());
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Single choice: every entry is reset to "0", then only the tapped one is set to
                // "1", and the adapter redraws all tags.
                Map selectedItem = (Map) messageTypeData.get(position);
                for (int i=0; i<messageTypeData.size(); i++) {
                    Map item = (Map) messageTypeData.get(i);
                    item.put("selected", "0");
                }
                selectedItem.put("selected", "1");
                tagAdapter.notifyDataChanged();
                return false;
            }
        });
        // Full screen width and focusable, shown below the navigation bar; touching outside
        // dismisses it just as the commit button does.
        popupWindow = new PopupWindow(popView, ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(nav);
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Dismissal by any path sends the refresh, so closing without committing still broadcasts
        // the current choice.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                /*** 发送广播 refresh_the_dynamic_message，刷新动态内容 ***/
                Intent intent = new Intent("refresh_the_dynamic_message");
                // "type" carries currSelected as an int, and "arr" carries the whole list with its
                // "selected" flags, not just the chosen entry.
                intent.putExtra("type", currSelected);
                if (currSelected == 0) {
                    intent.putExtra("arr", (Serializable) companyMessageType);
                } else {
                    intent.putExtra("arr", (Serializable) investorMessageType);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Joins the asset's lines with no separator. On IOException it returns whatever was read so
     * far, which may be an empty string.
     */
    public String getLocationJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private void getCompanyMessageType() {
        String companyJSONData = getLocationJson(context, "companyMessageType.json");
        // Expects a top-level object with a "list" array; each element becomes a Map that gets a
        // "selected" key.
        Map jsonObject = (Map) RDConstants.config.fromJson(companyJSONData, RDConstants.mapType);
        List dynamicList;
        dynamicList = (List) jsonObject.get("list");
        // A synthetic first entry with trackDimension and type set to 0 is marked selected, so a
        // new list starts with it chosen.
        Map map = new HashMap();
        map.put("name", "全部动态");
        map.put("trackDimension", 0);
        map.put("type", 0);
        map.put("selected", 1);
        companyMessageType.add(map);
        // Entries are appended and never cleared, so each call adds one synthetic entry plus every
        // loaded item.
        for (int i= 0; i<dynamicList.size(); i++) {
            Map item = (Map) dynamicList.get(i);
            item.put("selected", "0");
            companyMessageType.add(item);
        }
    }

    private void getInvestorMessageType() {
        String investorJSONData = getLocationJson(context, "investorMessageType.json");
        List list;
        Map jsonObject = (Map) RDConstants.config.fromJson(investorJSONData, RDConstants.mapType);
        list = (List) jsonObject.get("list");
        Map map = new HashMap();
        map.put("name", "全部动态");
        map.put("trackDimension", 0);
        map.put("type", 0);
        map.put("selected", 1);
        investorMessageType.add(map);
        // Unlike the company file, only the "subList" of the first element in "list" is used; any
        // later elements are ignored.
        List itemList = (List) ((Map) list.get(0)).get("subList");
        for (int i=0; i<itemList.size(); i++) {
            Map item1 = (Map) itemList.get(i);
            item1.put("selected", "0");
            investorMessageType.add(item1);
        }
   }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "type" other than "company", including a missing extra (null), selects the
            // investor tab (index 1).
            String type = intent.getStringExtra("type");
            // The tab change is posted to a Handler on the receiving thread's looper instead of
            // being applied inside onReceive.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.equals(type, "company")) {
                        currSelected = 0;
                    } else {
                        currSelected = 1;
                    }
                    tabLayout.setCurrentTab(currSelected);
                }
            });
        }
    };

    /**
     * Called on every onResume, with a matching unregister in onStop, so the receiver is active
     * only while the fragment is started.
     */
    private void registerReceiverSelectedType() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("the_push_message_2");
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter2);
    }

    @Override
    public void onStop() {
        super.onStop();
        // broadcastManager is only set in registerReceiverSelectedType, so this relies on onResume
        // having run before onStop.
        if(broadcastReceiver != null) broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_industry;
    }

    /**
     * Hands out the prebuilt fragment instances by position rather than creating new ones in
     * getItem.
     */
    class IndustryPagerAdaper extends FragmentPagerAdapter {
        private List<BaseFragment> list = null;

        public IndustryPagerAdaper(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {

            return list.get(position);
        }

        @Override
        public int getCount() {

            // A null list gives zero pages; otherwise the page count is the size of fragmentLists,
            // which is 2 here.
            return list == null ? 0 : list.size();
        }

    }
}
