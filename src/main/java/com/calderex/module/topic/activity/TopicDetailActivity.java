/*
 * Shows one topic's detail screen. onCreate reads topicId and topicName from the launching Intent,
 * binds views in initViews, then either checks the user's verification state first (for one topic
 * id) or requests the topic detail directly. fetchVerifyStatus calls fetchTopicDetail only when
 * that state is "Y" and otherwise shows a verification prompt. fetchTopicDetail stores the
 * response in topicData and binds it on the UI thread through bindTopic, which fills the header
 * and builds one pager fragment per tab. Every ApiCallback is added to subscriptions, which
 * onDestroy disposes.
 */
package com.calderex.module.topic.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import app.core.data.net.api.TopicApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import jp.wasabeef.glide.transformations.BlurTransformation;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.calderex.R;
import com.calderex.module.my.activity.MySetAreaActivity;
import com.calderex.module.my.activity.UpdateUserInfoActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicDetailActivity extends AppCompatActivity {

    /**
     * Read from the "topicId" Intent extra, defaulting to 0; it is sent with every API request and
     * handed to each tab fragment.
     */
    public int topicId;
    public String topicName;
    /**
     * The "person_MobileTopicVO" map from the detail response; toggleTrack reads and overwrites
     * its "tracked" entry.
     */
    public Map topicData;
    /**
     * Collects each request's ApiCallback so onDestroy can dispose them all at once.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();
    //子标签
    public NavigationView navigationView;
    public View statusBarView;
    public SlidingTabLayout tabLayout;
    public ConstraintLayout tabContainer;

    /**
     * Prompt shown in place of the tabs and content when the verification state is anything but
     * "Y".
     */
    public ConstraintLayout verifyLayout;
    public Button verifyButton;
    public NestedScrollView contentScrollView;

    //标签、logo
    public ImageView blurredBackground;
    public Button trackButton;
    public RoundImageView coverImage;
    public TextView titleText;
    public TextView descriptionText;
    public ConstraintLayout sectorLayout;
    public TextView areaText;
    public ViewPager viewPager;
    public TopicPagerAdapter pagerAdapter;
    /**
     * Filled by bindTopic with one fragment per tab and shared by reference with pagerAdapter.
     */
    public List<TopiciDetailTypeFragment> topicFragments = new ArrayList<>();

    /**
     * Asks for the user's verification info. The response's "plain_result" is a JSON string parsed
     * into a map, and the state is taken from its "verify" entry only when both "apply" and
     * "verify" are non-empty; otherwise the state stays "".
     */
    public final void fetchVerifyStatus() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (((Number) result.get("code")).intValue() == 0) {
                    // A null "plain_result" becomes "", so nothing is parsed and the state stays
                    // empty, which leads to the default prompt label below.
                    String plainResult = result.get("plain_result") == null ? "" : result.get("plain_result").toString();

                    String state = "";

                    if (!StringUtils.isEmpty(plainResult)) {
                        Map<String, Object> verifyData = (Map<String, Object>) RDConstants.config.fromJson(plainResult, RDConstants.mapType);
                        if (!ObjectUtils.isEmpty(verifyData.get("apply")) && !ObjectUtils.isEmpty(verifyData.get("verify"))) {
                            state = verifyData.get("verify").toString();
                        }
                    }

                    // Only "Y" unlocks the topic content. For example, a result without an "apply"
                    // entry leaves the state "" and falls into the else branch.
                    if (StringUtils.equals(state, "Y")) {
                        verifyLayout.setVisibility(View.GONE);
                        fetchTopicDetail();
                    } else {
                        verifyLayout.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.GONE);
                        tabContainer.setVisibility(View.GONE);
                        contentScrollView.setVisibility(View.GONE);

                        // "N" invites a retry, and "P" disables the button while the application
                        // is pending. Any other value, including "", shows the default label.
                        // Tapping an enabled button opens UpdateUserInfoActivity.
                        if (StringUtils.equals(state, "N")) {
                            verifyButton.setText("认证失败，重新认证");
                        } else if (StringUtils.equals(state, "P")) {
                            verifyButton.setText("认证中");
                            verifyButton.setEnabled(false);
                        } else {
                            verifyButton.setText("成为认证投资人");
                        }
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.showShort(message);
            }

            @Override
            public void onComplete() {
            }
        }, this, true);
        // Registered before the request starts so onDestroy also covers a request still in flight.
        subscriptions.add(callback);
        TopicApi.getVerifyInfo(callback);
    }

    /**
     * On code 0 it stores the topic map and posts bindTopic to the UI thread. A non-zero code
     * shows the generic failure string, and a request error shows the message it carries.
     */
    public final void fetchTopicDetail() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String message, int code) {
                ToastUtils.showShort(message);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (((Number) result.get("code")).intValue() == 0) {
                    topicData = (Map) result.get("person_MobileTopicVO");
                    // bindTopic changes views and adds fragments, so it is run through
                    // runOnUiThread rather than directly inside the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindTopic(topicData);
                        }
                    });
                } else {
                    ToastUtils.showLong(getString(R.string.common_request_fail));
                }
            }

            @Override
            public void onComplete() {
            }
        }, this, true);
        subscriptions.add(callback);
        TopicApi.getTopicDetail(topicId, callback);
    }

    /**
     * Expects a map with "topic" (holding "logo", "description" and "sectorRelevant"), a
     * "topicTabs" list whose entries each have "name", and a "tracked" flag.
     */
    public final void bindTopic(Map topic) {
        Map topicDetail = (Map) topic.get("topic");
        List<Map> topicTabs = (List<Map>) topic.get("topicTabs");
        Resources resource = getResources();
        Drawable trackedDrawable;
        // Only a value equal to Boolean true counts as tracked and gets icon 05. Anything else
        // gets icon 04, the same pairing toggleTrack uses.
        if (topic.get("tracked").equals(true)) {
            trackedDrawable = resource.getDrawable(R.drawable.ic_group_recommend_05, null);
        } else {
            trackedDrawable = resource.getDrawable(R.drawable.ic_group_recommend_04, null);
        }
        trackButton.setBackground(trackedDrawable);
        // The click listener is attached only here, after topicData is assigned, so toggleTrack
        // always has data to flip.
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTrack();
            }
        });
        RequestOptions options = new RequestOptions().placeholder(R.drawable.btn_top).dontAnimate().dontTransform();
        // The same logo URL is loaded twice: sharp and untransformed into coverImage, then cropped
        // and blurred into the background.
        Glide.with(this).load(topicDetail.get("logo").toString()).apply(options).into(coverImage);

        coverImage.setAdjustViewBounds(true);
        RequestOptions options2 = new RequestOptions().centerCrop().placeholder(R.drawable.btn_top).dontAnimate();
        // BlurTransformation applies a blur radius of 25 after downsampling the image by a factor
        // of 2.
        options2 = options2.transform(new BlurTransformation(25, 2));
        Glide.with(this).load(topicDetail.get("logo").toString()).apply(options2).into(blurredBackground);
        titleText.setText(topicName);
        descriptionText.setText(topicDetail.get("description").toString());
        // The sector row is shown only when "sectorRelevant" is exactly "Y".
        if (StringUtils.equals("Y", topicDetail.get("sectorRelevant").toString())) {
            sectorLayout.setVisibility(View.VISIBLE);
        } else {
            sectorLayout.setVisibility(View.GONE);
        }
        // Titles are index-aligned with topicFragments so tab i labels page i. For example, tabs
        // named A, B and C give the titles {"A","B","C"} and three fragments in the same order.
        String[] mHideTypeList = new String[topicTabs.size()];
        for (int i = 0; i < topicTabs.size(); i++) {
            Map tab = topicTabs.get(i);
            mHideTypeList[i] = tab.get("name").toString();
            topicFragments.add(TopiciDetailTypeFragment.newInstance(topicId, tab));
        }

        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(), topicFragments);
        // The offscreen limit equals the fragment count, so every tab page is kept alive once it
        // has been created.
        viewPager.setOffscreenPageLimit(topicFragments.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, mHideTypeList);
        viewPager.setCurrentItem(0);
        // The tab strip appears only for two or more tabs. A single tab shows its page with no
        // strip, and zero tabs leaves an empty pager with the strip hidden.
        if (topicTabs.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because every lookup targets that layout. onCreate also calls
     * it after reading topicName, which the navigation title uses.
     */
    public void initViews() {
        AppBarLayout appBarLayout = ((AppBarLayout) findViewById(R.id.appBarLayout));
        statusBarView = findViewById(R.id.status_bar_view);
        tabLayout = (SlidingTabLayout) findViewById(R.id.topic_tabs);
        tabContainer = (ConstraintLayout) findViewById(R.id.topic_tabs_container);
        contentScrollView = (NestedScrollView) findViewById(R.id.topic_content_scroll);
        verifyButton = (Button) findViewById(R.id.btn_verify_apply);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicDetailActivity.this, UpdateUserInfoActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getBaseContext(), "TopicInIdentificationTotal_ID");
            }
        });
        verifyLayout = (ConstraintLayout) findViewById(R.id.topic_tip_verify_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        FrameLayout parentContent = (FrameLayout) findViewById(R.id.parent_container);
        blurredBackground = (ImageView) findViewById(R.id.iv_logo);
        trackButton = (Button) findViewById(R.id.btn_follow);
        coverImage = (RoundImageView) findViewById(R.id.riv_logo);
        titleText = (TextView) findViewById(R.id.tv_title);
        descriptionText = (TextView) findViewById(R.id.tv_describe);
        sectorLayout = (ConstraintLayout) findViewById(R.id.cl_sector);
        areaText = (TextView) findViewById(R.id.tv_cmt);
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), MySetAreaActivity.class);
                startActivity(intent);
            }
        });
        // The back icon starts out white over the expanded header. The collapse listener below
        // switches it to the text color.
        navigationView = (NavigationView) findViewById(R.id.nv_view);
        navigationView.setLeftIcon(R.drawable.ic_group_return, getColor(R.color.colorWhiteIgnoreDk));
        navigationView.setTitleView(topicName);
        navigationView.setTitleViewTextColor(R.color.colorTxt4Dk);
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // rate = |offset| / totalScrollRange, which goes from 0 when the header is expanded to 1
        // when it is collapsed. For example, an offset of -150 with a range of 300 gives 0.5, so
        // the white status-bar background is half opaque. Once fully collapsed, the status bar
        // switches to light mode and the back icon is recolored.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float rate = Float.valueOf(Math.abs(verticalOffset)) / Float.valueOf(appBarLayout.getTotalScrollRange());
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                if (Math.abs(verticalOffset) < totalScrollRange) {
                    statusBarView.setBackgroundColor(getColor(R.color.colorWhiteIgnoreDk));
                    statusBarView.setAlpha(rate);
                    BarUtils.setStatusBarLightMode(TopicDetailActivity.this, false);
                    navigationView.setBackgroundColor(getColor(R.color.colorWhiteIgnoreDk));
                } else {
                    BarUtils.setStatusBarLightMode(TopicDetailActivity.this, true);
                    navigationView.setLeftIcon(R.drawable.ic_group_return, getColor(R.color.colorTxt4Dk));
                    statusBarView.setBackgroundColor(getColor(R.color.colorWhiteIgnoreDk));
                }
            }
        });
    }

    /**
     * 订阅
     */
    public final void toggleTrack() {
        // The API takes a list of topic ids; here it holds just the current one. The local
        // "tracked" flag, the icon and the analytics event change only on a code 0 response, so a
        // failed request leaves the button unchanged.
        List<Integer> param = new ArrayList<>();
        param.add(topicId);
        ApiCallback callback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (((Number) result.get("code")).intValue() == 0) {
                    Drawable trackedDrawable;
                    Resources resource = getResources();
                    // Flips the flag in topicData itself, so the next tap reads the new state and
                    // sends the opposite toggle.
                    if (topicData.get("tracked").equals(true)) {
                        topicData.put("tracked", false);
                        trackedDrawable = resource.getDrawable(R.drawable.ic_group_recommend_04, null);
                        MobclickAgent.onEvent(getBaseContext(), "CancelTrack_TrackTopicTotal_ID");
                    } else {
                        topicData.put("tracked", true);
                        trackedDrawable = resource.getDrawable(R.drawable.ic_group_recommend_05, null);
                        MobclickAgent.onEvent(getBaseContext(), "TrackTopicTotal_ID");
                    }
                    trackButton.setBackground(trackedDrawable);
                } else {
                    ToastUtils.showShort("关注失败！");
                }
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.showShort("关注失败！");
            }

            @Override
            public void onComplete() {
            }
        });
        subscriptions.add(callback);
        TopicApi.trackTopics(param, callback);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked and the status bar made transparent before the layout is set, so the
        // header draws behind the status bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_topic_detail_layout);

        final Intent intent = getIntent();
        // A missing extra yields 0, which still takes the direct fetchTopicDetail branch below.
        topicId = intent.getIntExtra("topicId", 0);
        topicName = intent.getStringExtra("topicName");
        initViews();
        if (topicId == 52) {//该专题需先判断认证状态
            fetchVerifyStatus();
        } else {
            // Topics without the verification step hide the prompt and fetch their details at
            // once.
            verifyLayout.setVisibility(View.GONE);
            fetchTopicDetail();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume to bound the analytics page session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        // Disposes every registered request callback before the activity is torn down by
        // super.onDestroy.
        subscriptions.dispose();
        super.onDestroy();
    }

    /**
     * Serves the fragment instances already built by bindTopic from a list held by reference,
     * rather than creating new ones in getItem. getCount reports 0 while that list is null.
     */
    public class TopicPagerAdapter extends FragmentPagerAdapter {
        public List<TopiciDetailTypeFragment> fragments = null;

        public TopicPagerAdapter(FragmentManager fm, List<TopiciDetailTypeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            if (this.fragments == null) {
                return 0;
            } else {
                return this.fragments.size();
            }
        }

    }
}
