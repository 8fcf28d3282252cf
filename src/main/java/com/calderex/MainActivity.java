package com.calderex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.calderex.Receivers.MIMessageReceiver;
import com.calderex.base.BaseActivity;
import com.calderex.module.home.activity.HomeFragment;
import com.calderex.module.industry.activity.IndustryFragment;
import com.calderex.module.message.activity.DynamicMessageFragment;
import com.calderex.module.my.activity.MyFragment;
import com.calderex.module.topic.activity.TopicFragment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the tab pages (home, industry, topic, message, my) in a ViewPager with a bottom
 * tab bar. Routes a push that started the app (paramsUrlStr) and relays pushes to the message tab.
 */
public class MainActivity extends BaseActivity {

    public ViewPager viewPager;
    public LinearLayout tabBar;
    public List<Fragment> fragments = new ArrayList<>();

    /** The type of a push not yet handed on to the message page. */
    public String pushType;

    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息页: show the feed of the pushed type
            viewPager.setCurrentItem(3);
            pushType = intent.getStringExtra("type");
            relayPush();
        }
    };

    /** The message page listens for the type only while it is resumed: hand it on then. */
    public void relayPush() {
        if (pushType != null && fragments.get(3).isResumed()) {
            Intent relay = new Intent("the_push_message_2");
            relay.putExtra("type", pushType);
            pushType = null;
            LocalBroadcastManager.getInstance(this).sendBroadcast(relay);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.main_view_pager);
        tabBar = findViewById(R.id.main_tab_bar);
        fragments.add(new HomeFragment());
        fragments.add(new IndustryFragment());
        fragments.add(new TopicFragment());
        fragments.add(new DynamicMessageFragment());
        fragments.add(new MyFragment());
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int position = i;
            tabBar.getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(position));
        }
        selectTab(0);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                relayPush();
            }
        }, false);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("the_push_message"));
        routePush(getIntent());
    }

    public void selectTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getColor(i == position ? R.color.tab_color : R.color.top_title_normal_color));
        }
    }

    /**
     * A push that reached the app before it ran, handed on by RDLaunchActivity: the Huawei push
     * screen's intent, or the MiPush payload, routed now that the main screen is open.
     */
    public void routePush(Intent intent) {
        Map pushMap = (Map) intent.getSerializableExtra("xiaomiPushMap");
        if (pushMap != null) {
            MIMessageReceiver.action(pushMap, this);
        }
        String paramsUrlStr = intent.getStringExtra("paramsUrlStr");
        if (paramsUrlStr != null) {
            try {
                startActivity(Intent.parseUri(paramsUrlStr, Intent.URI_INTENT_SCHEME));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }
}
