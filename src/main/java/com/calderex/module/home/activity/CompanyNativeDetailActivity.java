/*
 * Shows a company's detail page as one vertical list: the first row is the company's base info
 * from loadCompanyByCode, followed by rows from loadCompanyTabs, each map tagged with a "type" key
 * and handed to CompanyDetailAdapter through setData. When the launch intent carries no code,
 * loadCompanyById first looks up the code for the id and then hands over to loadCompanyByCode.
 * That call stores companyId and corporateId, which loadCompanyTabs and loadBookmarkState then
 * send. The bookmark and track buttons mirror server replies into the shared bookmarked flag and
 * into the "tracked" key of the first row. Scrolling flips the toolbar between a gradient style
 * and a white titled style, and a popup offers a long screenshot of the list or a web share
 * through ShareAction.
 */
package com.calderex.module.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.calderex.adapters.Adapter.CompanyDetailAdapter;
import com.calderex.adapters.Adapter.ShareAdapter;
import com.app.screenshot.ScreenshotHolder;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.BaseActivity;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.ScreenshotActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.nav.NavigationView;
import com.shehuan.statusview.StatusView;
import com.shehuan.statusview.StatusViewBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyNativeDetailActivity extends BaseActivity {
    /**
     * The view fields are looked up in initViews, so they are null until it runs; the request
     * callbacks below write to them directly.
     */
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public NavigationView navigationView;
    public StatusView statusView;
    public ImageView bookmarkIcon;
    public TextView bookmarkText;
    public LinearLayout bookmarkLayout;
    public LinearLayout shareLayout;
    public LinearLayout feedbackLayout;
    public ImageView trackIcon;
    public TextView trackText;
    /**
     * Decides which request the bookmark button sends. It changes only after a reply with code 0
     * from loadBookmarkState, addFavorite or removeFavorite.
     */
    public Boolean bookmarked;
    /**
     * The raw person_CompanyVO map from the last successful loadCompanyByCode. It is also the
     * object stored as items[0], so the type and code keys put into it appear in both places.
     */
    public Map companyInfo;
    /**
     * Rows handed to the adapter. Index 0 is the base info once loadCompanyByCode succeeds, and
     * toggleTrack reads "tracked" from that index. loadCompanyTabs appends to this list without
     * clearing it.
     */
    public List items;
    /**
     * Starts as the "id" extra, or 0 when that extra is absent, and is overwritten with the
     * server's id by loadCompanyByCode.
     */
    public int companyId;
    /**
     * Set only from the base info reply, so it is 0 until that reply arrives; loadCompanyTabs
     * passes it to getCompanyTabs.
     */
    public int corporateId;
    public String companyCode;
    public String companyName;
    public CompanyDetailAdapter adapter;
    /**
     * Indexed by result position in loadCompanyTabs: the result at position i gets detailTypes[i]
     * as its "type". The array holds ten names, so a position must stay below ten.
     */
    public String[] detailTypes = new String[]{"company_detail_type_tags", "company_detail_type_fundneed", "company_detail_type_industry", "company_detail_type_dynamic", "company_detail_type_gongshang", "company_detail_type_funding", "company_detail_type_members", "company_detail_type_jobs", "company_detail_type_news", "company_detail_type_corporate"};
    /**
     * Remembers the last toolbar style, so the long screenshot can force the gradient style for
     * capture and then restore this one.
     */
    public Boolean titleVisible;
    @Override
    public int getLayoutId() {
        return R.layout.activity_company_native_detail_layout;
    }

    /**
     * bookmarked begins false, so a tap before loadBookmarkState answers sends addFavorite.
     */
    public CompanyNativeDetailActivity() {
        this.companyName = null;
        this.companyCode = null;
        bookmarked = false;
    }

    @Override
    public void initViews() {
        // Created before any request starts, because every callback reads or appends to it.
        items = new ArrayList<>();
        navigationView = findViewById(R.id.navigationView);
        toolbar = findViewById(R.id.toolbar);
        statusView = findViewById(R.id.statusView);
        statusView.config(new StatusViewBuilder.Builder().build());
        recyclerView = findViewById(R.id.recyclerView);
        feedbackLayout = findViewById(R.id.feedback_layout);
        shareLayout = findViewById(R.id.share_layout);
        trackIcon = findViewById(R.id.trackIcon);
        trackText = findViewById(R.id.trackText);
        bookmarkLayout = findViewById(R.id.bookmark_layout);
        bookmarkText = findViewById(R.id.bookmark_text);
        bookmarkIcon = findViewById(R.id.bookmark_icon);
        // Picks remove or add from the local flag rather than asking the server, so the choice
        // follows the last successful reply.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmarked) {
                    removeFavorite(companyId + "");
                } else {
                    addFavorite(companyId + "", 77002);
                }
            }
        });
        // A tap on the share area sends toggleTrack; the share popup itself opens from the
        // navigation view's right action, set in initList.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTrack(companyId);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback screen gets the code as known at tap time. That code comes from the
                // intent or from a finished loadCompanyById.
                Intent intent = new Intent(baseContext, CompanyFeedBackActivity.class);
                intent.putExtra("code", companyCode);
                intent.putExtra("type", "company");
                startActivity(intent);
            }
        });
        // Extras are read after the listeners are set. This order works because the listeners read
        // the fields only when tapped.
        Intent intent = getIntent();
        companyName = intent.getStringExtra("name");
        companyCode = intent.getStringExtra("code");
        companyId = intent.getIntExtra("id", 0);
        navigationView.setLeftIcon(R.drawable.ic_back, getColor(R.color.md_white_1000));
        // Starts in the gradient style with an empty title, which matches a list resting at its
        // top.
        updateToolbarState(false);
        // initList reads companyCode and companyId to choose its loading route, so it must run
        // after the extras are stored.
        initList();
        MobclickAgent.onEvent(this, "CompanyPage_ID");
    }

    public final void initList() {
        navigationView.setType(0);
        navigationView.setTitleColor(R.mipmap.nav_back_arrow, getColor(R.color.md_white_1000));
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                showSharePopup();
            }
        });
        // Kept final so the scroll listener can read the first attached child from it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CompanyDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        // getChildAt(0) is the first attached child, so its top turns negative once the list moves
        // past its start. For example, top = -12 selects the white titled style and top = 0
        // selects the gradient style. updateToolbarState runs on every scroll event, even when the
        // style stays the same.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    View topView = layoutManager.getChildAt(0);
                    if (topView != null) {
                        int top = topView.getTop();
                        if (top < 0) {
                            updateToolbarState(true);
                        } else {
                            updateToolbarState(false);
                        }
                    }
                }
            }
        });
        // When StringUtils.isEmpty(companyCode) holds, the id route fetches the code first and then
        // loads by code. Otherwise the code route loads bookmark state itself, once the company id
        // comes back.
        items.clear();
        if (StringUtils.isEmpty(companyCode)) {
            loadCompanyById();
            // Runs alongside loadCompanyById with the id from the intent, which is 0 when the
            // extra was missing.
            loadBookmarkState(companyId + "");
        } else {
            loadCompanyByCode(companyCode);
        }
    }

    /**
     * true gives a white bar, black icons, the company name as title and a light status bar. false
     * gives the gradient background, white icons and an empty title.
     */
    public final void updateToolbarState(Boolean isVisible) {
        titleVisible = isVisible;
        if (isVisible) {
            toolbar.setBackground(null);
            toolbar.setBackgroundColor(getColor(R.color.md_white_1000));
            navigationView.setTitleColor(R.mipmap.nav_back_arrow, getColor(R.color.md_black_1000));
            navigationView.setLeftIcon(R.drawable.ic_back, getColor(R.color.md_black_1000));
            navigationView.setTitleView(companyName);
        } else {
            toolbar.setBackground(getDrawable(R.drawable.gradient_title_bg));
            navigationView.setTitleColor(R.mipmap.nav_back_arrow, getColor(R.color.md_white_1000));
            navigationView.setLeftIcon(R.drawable.ic_back, getColor(R.color.md_white_1000));
            navigationView.setTitleView("");
        }
        // Background alpha is 255 in both styles.
        navigationView.setBackgroundAlpha(R.color.colorPrimary, 255.f);
        // Light status bar mode gives dark status icons, which stay readable on the white toolbar.
        BarUtils.setStatusBarLightMode(this, isVisible);
    }

    public final void showSharePopup() {
        View popupView = LayoutInflater.from(baseContext).inflate(R.layout.share_popup_window, null, false);
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false));
        // Titles and icons are paired by index in ShareAdapter, and the clicked position picks the
        // action in the same order: 0 is the long screenshot, 1 is WEIXIN and 2 is WEIXIN_CIRCLE.
        List<String> titles = new ArrayList<>();
        titles.add("截长图");
        titles.add("微信好友");
        titles.add("朋友圈");
        List<Integer> resourceIds = new ArrayList<>();
        resourceIds.add(R.drawable.ic_capture);
        resourceIds.add(R.drawable.ic_wechat);
        resourceIds.add(R.drawable.ic_moments);
        ShareAdapter adapter = new ShareAdapter(this, titles, resourceIds);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Width is a third of ScreenUtils.getScreenWidth() plus 60. For example, 1080 gives
        // 1080 * 1 / 3 + 60 = 420.
        int w = ScreenUtils.getScreenWidth() * 1 / 3;
        // Passing true as focusable lets the back key close the popup, and setOutsideTouchable
        // lets a touch outside close it.
        final PopupWindow popupWindow = new PopupWindow(popupView, w + 60, RecyclerView.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Drops below navigationView, shifted 10 px left and 10 px down; gravity 5 is
        // Gravity.RIGHT.
        popupWindow.showAsDropDown(navigationView, -10, 10, 5);
        adapter.setListener(new ShareAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The install check runs before the switch, so the long screenshot option is also
                // refused when WEIXIN is not installed, and the popup then stays open.
                if (!UMShareAPI.get(CompanyNativeDetailActivity.this).isInstall(CompanyNativeDetailActivity.this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.showLong("你未安装微信客户端");
                    return;
                }
                popupWindow.dismiss();
                // Logged once for any option here, and again in shareListener.onResult after a
                // successful web share.
                MobclickAgent.onEvent(baseContext, "shareCompanyTotal_ID");
                switch (position) {
                    case 0:
                        // An empty adapter leaves nothing to capture, so nothing else happens; the
                        // popup is already dismissed by this point.
                        if (CompanyNativeDetailActivity.this.adapter.getItemCount() == 0) {
                            break;
                        }
                        ToastUtils.showLong("正在生成长图...");
                        ScreenshotHolder holder = ScreenshotHolder.getInstance();
                        // Forces the gradient style so the captured toolbar matches the top of the
                        // list, whatever the current scroll. updateToolbarState(titleVisible)
                        // below restores the remembered style.
                        toolbar.setBackground(getDrawable(R.drawable.gradient_title_bg));
                        navigationView.setTitleColor(R.mipmap.nav_back_arrow, getColor(R.color.md_white_1000));
                        navigationView.setLeftIcon(R.drawable.ic_back, getColor(R.color.md_white_1000));
                        navigationView.setTitleView("");
                        Bitmap navBitmap = BaseFragment.shotViewBitmap(toolbar);
                        Bitmap contentBitmap = captureLongScreenshot(CompanyNativeDetailActivity.this.recyclerView);
                        // The toolbar capture and the list capture are joined first, and that
                        // result is then joined with the logo bitmap.
                        Bitmap bitmap = BaseFragment.mergeBitmap(navBitmap, contentBitmap);
                        updateToolbarState(titleVisible);
                        Bitmap logoBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.ic_share_logo);
                        Bitmap shareBitmap = BaseFragment.mergeBitmap(bitmap, logoBitmap);
                        // The intent carries no extras; the finished image is left in the
                        // ScreenshotHolder singleton's bitmap field.
                        holder.bitmap = shareBitmap;
                        Intent navIntent = new Intent(CompanyNativeDetailActivity.this, ScreenshotActivity.class);
                        startActivity(navIntent);
                        break;
                    case 1:
                        shareToPlatform(SHARE_MEDIA.WEIXIN);
                        break;
                    case 2:
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                }
            }
        });
    }

    /**
     * companyInfo is null until loadCompanyByCode succeeds; before that nothing is shared. "logo"
     * and "desc" must be present or toString throws. Example URL: baseUrl + "/company/abc/overview".
     */
    public final void shareToPlatform(SHARE_MEDIA mode) {
        if (companyInfo == null) {
            return;
        }
        String url = ApiConfig.BASE_URL + "/company/" + companyCode + "/overview";
        String title = "给你推荐个好项目【" + companyInfo.get("name") + "】";
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        // The logo value is turned into text and used as the thumbnail, and desc becomes the
        // description.
        web.setThumb(new UMImage(this, companyInfo.get("logo").toString()));
        web.setDescription(companyInfo.get("desc").toString());
        // shareListener receives the outcome of this share.
        new ShareAction(this).setCallback(shareListener).setPlatform(mode).withMedia(web).share();
    }

    /**
     * onStart does nothing. Result, error and cancel each show a toast, and only a result logs the
     * share event.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.showLong("分享成功！");
            MobclickAgent.onEvent(baseContext, "shareCompanyTotal_ID");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showLong("分享失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showLong("取消了分享！");
        }
    };

    /**
     * Only a reply whose code is 0 clears the flag and resets the label and icon. Any other code,
     * or a transport error, leaves bookmarked true, so the next tap tries to remove again.
     */
    public final void removeFavorite(String companyId) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                // Read as Number so that intValue works whatever numeric class the parsed map
                // holds.
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    ToastUtils.showLong("已取消收藏");
                    bookmarked = false;
                    bookmarkText.setText("收藏");
                    bookmarkIcon.setBackground(getDrawable(R.drawable.ic_bookmark));
                } else {
                    ToastUtils.showLong("取消失败");
                }
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.deleteBookmark(companyId, apiCallback);
    }


    /**
     * type is passed to addBookmark unchanged; the only caller here passes 77002.
     */
    public final void addFavorite(String companyId, int type) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    ToastUtils.showLong("已收藏");
                    MobclickAgent.onEvent(baseContext, "collectNewsTotal_ID");
                    bookmarked = true;
                    bookmarkText.setText("已收藏");
                    bookmarkIcon.setBackground(getDrawable(R.drawable.ic_bookmarked));
                } else {
                    ToastUtils.showLong("收藏失败");
                }
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.addBookmark(companyId, type, apiCallback);
    }

    /**
     * The page never reads the new state from the reply. After a success it flips the "tracked"
     * key of items[0] and updates the label and icon to match. A plain_result of 0 only shows a
     * toast, and a nonzero code or transport error shows the error view with state 80003.
     */
    public final void toggleTrack(int companyId) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                String errorMsg = getString(R.string.load_company_failed);
                showErrorView(errorMsg, 80003, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    Number data = (Number) result.get("plain_result");
                    if (data.intValue() == 0) {
                        ToastUtils.showLong(R.string.toast_error);
                    } else {
                        // With no base info row loaded yet, a successful reply changes nothing on
                        // screen.
                        if (items.size() > 0) {
                            Map map = (Map) items.get(0);
                            // equals(true) compares against Boolean.TRUE, so any value other than
                            // a Boolean true counts as untracked and takes the track branch.
                            if (map.get("tracked").equals(true)) {
                                map.put("tracked", false);
                                trackText.setText("追踪");
                                trackIcon.setBackgroundResource(R.drawable.ic_tag_line);
                                MobclickAgent.onEvent(baseContext, "CancelTrack_TrackCompanyTotal_ID");
                            } else {
                                map.put("tracked", true);
                                trackText.setText("已追踪");
                                trackIcon.setBackgroundResource(R.drawable.ic_tag);
                                MobclickAgent.onEvent(baseContext, "trackCompanyTotal_ID");
                            }
                        }
                    }
                } else {
                    String errorMsg = getString(R.string.load_company_failed);
                    showErrorView(errorMsg, 80003, statusView);
                }
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(apiCallback);
        CompanyApi.toggleTrack(companyId, apiCallback);
    }

    public final void loadBookmarkState(String entityId) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    // Reads the "bookmark" Boolean inside person_ItemBookmarkInfoVO and sets the
                    // flag, label and icon to match it.
                    Map data = (Map) result.get("person_ItemBookmarkInfoVO");
                    bookmarked = (Boolean) data.get("bookmark");
                    if (!bookmarked) {
                        bookmarkText.setText("收藏");
                        bookmarkIcon.setBackground(getDrawable(R.drawable.ic_bookmark));
                    } else {
                        bookmarkText.setText("已收藏");
                        bookmarkIcon.setBackground(getDrawable(R.drawable.ic_bookmarked));
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.load_company_failed));
                }
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.getBookmarkStatus(entityId, apiCallback);
    }

    /**
     * On a transport error it only shows a toast when rows are already on screen; otherwise it
     * swaps to the error view with the given message and state.
     */
    public final void loadCompanyByCode(String companyCode) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                String errorMsg = getString(R.string.load_company_failed);
                if (items.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    showErrorView(msg, state, statusView);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    // Clearing here makes a reload replace the rows instead of adding to them,
                    // since loadCompanyTabs appends to this same list.
                    items.clear();
                    Map data = (Map) result.get("person_CompanyVO");
                    // The track label and icon are set from the "tracked" key before the row is
                    // stored, which keeps them in step with items[0] for toggleTrack.
                    if (data.get("tracked").equals(true)) {
                        trackText.setText("已追踪");
                        trackIcon.setBackgroundResource(R.drawable.ic_tag);
                    } else {
                        trackText.setText("追踪");
                        trackIcon.setBackgroundResource(R.drawable.ic_tag_line);
                    }
                    companyInfo = data;
                    companyId = ((Number) data.get("id")).intValue();
                    corporateId = ((Number) data.get("corporateId")).intValue();
                    // The base row's type, added into the server map itself along with the code
                    // used for this request.
                    data.put("type", "company_detail_type_base_info");
                    data.put("code", companyCode);
                    items.add(data);
                    // The base row shows at once; tab rows are added later by loadCompanyTabs.
                    adapter.setData(items);
                    // Both calls below need the server's companyId, which is why they start only
                    // after it is stored; loadCompanyTabs also sends the corporateId read above.
                    loadCompanyTabs();
                    loadBookmarkState(companyId + "");
                } else {

                    items.clear();
                    //添加空数据
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        Map empty = new HashMap<>();
                        empty.put("type", "company_detail_visit_overrun");
                        empty.put("code", code);
                        items.add(empty);
                    } else {
                        String errorMsg = getString(R.string.load_company_failed);
                        showErrorView(errorMsg, 80003, statusView);
                    }
                    // setData runs in both branches, so the rows cleared above also leave the
                    // adapter.
                    adapter.setData(items);
                }
            }

            @Override
            public void onComplete() {
            }
        }, baseContext, true);
        requestManager.add(apiCallback);
        CompanyApi.getCompanyByCode(companyCode, apiCallback);
    }

    /**
     * Only looks up the code for companyId. A reply with code 0 stores companyCode and chains into
     * loadCompanyByCode, so the reload button later takes the code route.
     */
    public final void loadCompanyById() {

        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                showErrorView(msg, state, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    // The code is read from the top level of the reply map, not from a nested
                    // object.
                    companyCode = result.get("companyCode").toString();
                    loadCompanyByCode(companyCode);
                } else {
                    String errorMsg = getString(R.string.load_company_failed);
                    showErrorView(errorMsg, 80003, statusView);
                }
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(apiCallback);
        CompanyApi.getCompanyById(companyId, apiCallback);
    }

    /**
     * Each reply given to onSuccess is kept in results in arrival order, whatever its code.
     * onComplete then turns the reply at position i into a row of type detailTypes[i], so position
     * alone decides the type.
     */
    public final void loadCompanyTabs() {
        final List<Map> results = new ArrayList<>();
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int state) {
                showErrorView(msg, state, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    results.add(data);
                } else {
                    // Failed replies are still kept so the replies after them keep their positions
                    // and types.
                    results.add(data);
                    String errorMsg = baseContext.getString(R.string.load_company_failed);
                    if (items.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    } else {
                        showErrorView(errorMsg, 80003, statusView);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Rows are appended after the base row that loadCompanyByCode put in items. For
                // example, results with codes 0, 0 and 5 add two rows typed
                // company_detail_type_tags and company_detail_type_fundneed and drop position 2.
                for (int i = 0; i < results.size(); i++) {
                    Map result = results.get(i);
                    Number code = (Number) result.get("code");
                    // Position 4 carries its content as a JSON string in plain_result. It is
                    // parsed into a map with RDConstants.config, and is skipped when
                    // StringUtils.isEmpty(data) holds.
                    if (i == 4) {
                        String data = (String) result.get("plain_result");
                        if (!StringUtils.isEmpty(data)) {
                            Map obtained = (Map) RDConstants.config.fromJson(data, RDConstants.mapType);
                            obtained.put("type", detailTypes[i]);
                            items.add(obtained);
                        }
                    } else {
                        // Every position except 4 is added as the whole reply map, but only when
                        // the map is non-empty and its code is 0.
                        if (!ObjectUtils.isEmpty(result) && code.intValue() == 0) {
                            result.put("type", detailTypes[i]);
                            items.add(result);
                        }
                    }
                }
                // The adapter gets the full list once, after all replies are processed.
                adapter.setData(items);
            }

        }, baseContext, true);
        requestManager.add(apiCallback);
        CompanyApi.getCompanyTabs(companyId, companyCode, corporateId, apiCallback);
    }

    /**
     * The message is toasted unless StringUtils.isEmpty(msg) holds. States outside 80001–80005 keep
     * whatever error view was set before. The reload listener is replaced on every call.
     */
    public void showErrorView(String msg, int state, StatusView statusView) {
        if (!StringUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
        switch (state) {
            case 80001:
                statusView.setErrorView(layoutResId);
                break;
            case 80002:
                statusView.setErrorView(dialogLayoutResId);
                break;
            case 80003:
                statusView.setErrorView(accentColorResId);
                break;
            case 80004:
                statusView.setErrorView(emptyStateResId);
                break;
            case 80005:
                statusView.setErrorView(themeResId);
                break;
        }
        // The error view is shown for every state, including states that matched no case above.
        statusView.showErrorView();
        Button reload = statusView.findViewById(R.id.error_btn);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content view comes back before reloading. The reload takes the code route
                // whenever a code is known, which holds after loadCompanyById has succeeded once.
                statusView.showContentView();
                if (!StringUtils.isEmpty(companyCode)) {
                    loadCompanyByCode(companyCode);
                } else {
                    loadCompanyById();
                }
            }
        });
    }

    /**
     * 截取RecyclerView的所有内容，并按垂直方向拼接成一个长图
     *
     * @param recyclerView 需要截取的RecyclerView
     * @return 拼接好的长图Bitmap对象，没有Adapter时返回null
     */
    public static Bitmap captureLongScreenshot(RecyclerView recyclerView) {
        // Builds a fresh view holder for each position instead of reading attached children, so
        // rows scrolled off screen are captured too.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Bitmap bitmap = null;

        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            Paint paint = new Paint();

            // 用于保存截取到的每一项的Bitmap数据
            LruCache<String, Bitmap> cache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);

            int totalHeight = 0;
            for (int i = 0; i < itemCount; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);

                // 测量并布局每一项的View
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());

                // 设置DrawingCacheEnabled为true，以便获取View的Bitmap对象
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();

                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    // A row without a drawing cache is not stored, but its height still adds to
                    // totalHeight below.
                    cache.put(String.valueOf(i), drawingCache);
                }

                totalHeight += holder.itemView.getMeasuredHeight();
            }

            // 创建最终的长图Bitmap对象
            bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // 背景为纯色时先绘制背景色
            Drawable bgDrawable = recyclerView.getBackground();
            if (bgDrawable instanceof ColorDrawable) {
                // Only a solid ColorDrawable background is painted; any other background leaves
                // those pixels transparent.
                canvas.drawColor(((ColorDrawable) bgDrawable).getColor());
            }

            // 将每一项的Bitmap绘制到最终的长图Bitmap中
            int drawY = 0;
            for (int i = 0; i < itemCount; i++) {
                Bitmap itemBitmap = cache.get(String.valueOf(i));
                // A missing row does not advance drawY, so later rows move up and its unused
                // height stays blank at the bottom.
                if (itemBitmap == null) {
                    continue;
                }
                canvas.drawBitmap(itemBitmap, 0, drawY, paint);
                drawY += itemBitmap.getHeight();
                // Each row bitmap is recycled right after it is drawn onto the final image.
                itemBitmap.recycle();
            }
        }

        // Null only when the RecyclerView has no adapter.
        return bitmap;
    }
}
