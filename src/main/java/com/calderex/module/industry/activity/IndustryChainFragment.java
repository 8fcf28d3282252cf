/*
 * Shows industry chain categories as swipeable tabs, one IndustryTypeFragment page per category,
 * plus a popup grid of tags for jumping straight to a tab. initData looks up the views and starts
 * getChainCategaryRequest. On success, that request fills topTitleArr and calls createUI to build
 * the pager, the titles and the menu button. topTitleArr is shared by the tabs, the pager and the
 * popup, and each of its maps carries a "selected" flag of "1" or "0" that is written only in this
 * class. On failure the user gets a toast if pages already exist, and otherwise the full error
 * view, whose retry button repeats the request.
 */
package com.calderex.module.industry.activity;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndustryChainFragment extends BaseFragment {
    private NavigationView nav;
    private ViewPager viewPager;
    private SlidingTabLayout titleTabLabout;
    private ConstraintLayout more_menu_layout;
    private ConstraintLayout top_title_constraintlayout;
    private PopupWindow popupWindow;
    /**
     * Category maps in server order, each with a "name" plus the "selected" flag; list index k
     * matches pager page k.
     */
    private List topTitleArr = null;
    /**
     * Holds the page fragments; it is only appended to, once per category, in createUI.
     */
    private ArrayList fragmentLists = new ArrayList();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic;
    }

    @Override
    public void initData() {

        // An analytics event is logged each time initData runs.
        MobclickAgent.onEvent(context, "chainswitch_ID");

        nav = mView.findViewById(R.id.nav_bar);
        top_title_constraintlayout = mView.findViewById(R.id.top_title_constraintlayout);
        nav.setVisibility(View.GONE);
        topTitleArr = new ArrayList();
        viewPager = mView.findViewById(R.id.topic_viewpager);
        titleTabLabout = mView.findViewById(R.id.title_tab);
        titleTabLabout.setTextSelectColor(context.getColor(R.color.color_theme));
        more_menu_layout = mView.findViewById(R.id.more_menu_layout);
        titleTabLabout.setTextBold(0);

        // The menu button stays in its layout-defined state until createUI makes it visible, so
        // the popup can only be opened once categories have loaded.
        getChainCategaryRequest();

        more_menu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopupWindow();
            }
        });

    }

    private void createPopupWindow() {

        LayoutInflater _inflater = LayoutInflater.from(context);
        final View view = _inflater.inflate(R.layout.filter_view_layout, null, false);
        final TagFlowLayout tagFlowLayout = view.findViewById(R.id.tag_flowlayout);

        ConstraintLayout action_layout = view.findViewById(R.id.action_layout);
        action_layout.setVisibility(View.GONE);

        // The flags are reset from the pager because swiping between pages does not update them.
        // For example, with current item 2, only index 2 gets "1".
        int current = viewPager.getCurrentItem();
        for (int k = 0; k < topTitleArr.size(); k++) {
            ((Map) topTitleArr.get(k)).put("selected", k == current ? "1" : "0");
        }

        // Each tag's layout is picked by its flag: "0" uses the normal tag layout and anything
        // else uses the selected one.
        final TagAdapter adapter = new TagAdapter(topTitleArr) {
            @Override
            public View getView(FlowLayout parent, int position, Object s) {

                Map map = (Map) s;
                TextView tv;
                if (StringUtils.equals(map.get("selected").toString(), "0")) {
                    tv = (TextView) _inflater.inflate(R.layout.message_type_nomal_tag,
                            tagFlowLayout, false);
                } else {
                    tv = (TextView) _inflater.inflate(R.layout.message_type_selected_tag,
                            tagFlowLayout, false);
                }

                tv.setText(map.get("name").toString());
                return tv;
            }
        };

        tagFlowLayout.setAdapter(adapter);

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                Map map = (Map) topTitleArr.get(position);
                String selected = map.get("selected").toString();

                // Tapping an already-selected tag skips the reset. In both cases the adapter is
                // refreshed and the tab is switched.
                if (StringUtils.equals(selected, "0")) {
                    for (int k = 0; k < topTitleArr.size(); k++) {
                        ((Map) topTitleArr.get(k)).put("selected", "0");
                    }
                    map.put("selected", "1");
                }

                adapter.notifyDataChanged();

                // The tab layout was bound to viewPager in createUI, so changing the tab also
                // changes the shown page.
                titleTabLabout.setCurrentTab(position);
                popupWindow.dismiss();

                return false;
            }
        });


        // A new popup is built on every menu click, at full screen width. Its last argument makes
        // it focusable, so together with setOutsideTouchable a touch outside it closes it.
        popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // The popup drops down just below the top title bar.
        popupWindow.showAsDropDown(top_title_constraintlayout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


    }

    private void createUI() {

        // Pages are created in the same order as topTitleArr, each from its category map.
        for (int i = 0; i < topTitleArr.size(); i++) {
            Map map = (Map) topTitleArr.get(i);
            IndustryTypeFragment lf = IndustryTypeFragment.newInstance(map);
            fragmentLists.add(lf);
        }

        viewPager.setCurrentItem(0);
        // The limit equals the page count, so all category pages stay alive once created; with 5
        // categories the limit is 5.
        viewPager.setOffscreenPageLimit(fragmentLists.size());
        viewPager.setAdapter(new IndustryPagerAdaper(getChildFragmentManager(), fragmentLists));

        // The titles array runs parallel to the pages: titleArr[k] is the "name" of category k.
        String[] titleArr = new String[topTitleArr.size()];
        for (int k = 0; k < topTitleArr.size(); k++) {
            titleArr[k] = ((Map) topTitleArr.get(k)).get("name").toString();
        }

        titleTabLabout.setViewPager(viewPager, titleArr);

        more_menu_layout.setVisibility(View.VISIBLE);

    }

    /**
     * The pager adapter only hands out the fragments built in createUI; getCount returns 0 when
     * the list is null.
     */
    class IndustryPagerAdaper extends FragmentPagerAdapter {

        private List<IndustryTypeFragment> list = null;

        public IndustryPagerAdaper(FragmentManager fm, List<IndustryTypeFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }
    }

    private void getChainCategaryRequest() {

        // The callback is registered in compositeDisposable before the request is sent, so it is
        // tracked with this fragment's other subscriptions.
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> info) {
                // The response's "code" must be a Number. Only 0 takes the success path, and the
                // categories are read from "list".
                if (((Number) info.get("code")).intValue() == 0) {

                    // The list is cleared before refilling, so repeated successes do not duplicate
                    // categories in topTitleArr.
                    topTitleArr.clear();
                    List list = (List) info.get("list");
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        // The first category starts as selected, matching the pager's initial item
                        // 0.
                        if (i == 0) {
                            map.put("selected", "1");
                        } else {
                            map.put("selected", "0");
                        }
                        topTitleArr.add(map);
                    }
                    createUI();


                } else {

                    String mes = getContext().getString(R.string.error_service);
                    // If pages are already loaded, the error is only passed to
                    // ToastUtils.showShort. The full error view appears only when nothing is shown
                    // yet.
                    if (topTitleArr.size() > 0) {
                        ToastUtils.showShort(mes);
                    } else {
                        // A non-zero response code is shown with the 80003 error layout.
                        handleTheFaultStatus(mes, 80003);
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                // This is the same rule as for a non-zero code: toast only if tabs already exist,
                // otherwise the full error view with the supplied code.
                if (topTitleArr.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, code);
                }
            }

            @Override
            public void onComplete() {

            }
        }, context, true);
        compositeDisposable.add(request);
        RegionApi.getChainCategories(request);
    }


    /**
     * The toast is always shown first. The code then picks an error layout, from 80001 for the
     * network layout through 80005 for the empty layout, and any other code keeps whichever error
     * view was set before.
     */
    public void handleTheFaultStatus(String message, int code) {

        ToastUtils.showShort(message);
        switch (code) {

            case 80001:
                statusView.setErrorView(error_network_layoutID);
                break;
            case 80002:
                statusView.setErrorView(error_timeout_layoutID);
                break;
            case 80003:
                statusView.setErrorView(error_service_layoutID);
                break;
            case 80004:
                statusView.setErrorView(error_unknowu_layoutID);
                break;
            case 80005:
                statusView.setErrorView(error_empty_layoutID);
                break;
        }
        statusView.showErrorView();
        // The retry button sits inside the error view that was just shown, so it is looked up
        // after showErrorView.
        Button btn = statusView.findViewById(R.id.error_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry switches back to the content view and sends the category request again.
                statusView.showContentView();
                getChainCategaryRequest();
            }
        });
    }


}
