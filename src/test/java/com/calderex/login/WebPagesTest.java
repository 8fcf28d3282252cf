/*
 * Drives the in-app web page screen under Robolectric against a stub server, checking for each
 * page type which title and URL it loads and which native controls it adds. Each test logs user 1
 * in and builds the screen through open, which passes a type extra and one payload extra. It then
 * reads the URL last loaded by the shadow WebView. On news and research pages a bookmark icon or
 * share entry is tapped, and the result is checked on screen and against user 1's bookmarks in the
 * stub server. The waits poll until the asynchronous server replies have landed.
 */
package com.calderex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.config.ApiConfig;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.module.h5.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Builds and sets up the screen from an intent holding the type, a name made from the type,
     * and the one payload extra under the given key. The disclaimer case shows that this fallback
     * name becomes the title when the type has none of its own.
     */
    private static WebViewActivity open(String type, String key, Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", "页面" + type);
        intent.putExtra(key, value);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Goes through the Robolectric shadow of the agent's WebView, so it sees the URL that was
     * requested, not what rendered.
     */
    private static String loadedUrl(WebViewActivity page) {
        return shadowOf(page.agentWeb.getWebCreator().getWebView()).getLastLoadedUrl();
    }

    /** User 1's bookmark of the item on the server: its itemType, or null. */
    @SuppressWarnings("unchecked")
    private Object bookmark(String itemId) {
        // A user without a bookmarks key gives an empty list, so the method returns null instead
        // of throwing. The item type is widened to long so assertions can compare it with long
        // literals such as 77001L, whatever numeric type the server stored.
        for (Map<String, Object> b : (List<Map<String, Object>>) rule.server.find("users", "userId", 1).getOrDefault("bookmarks", List.of())) {
            if (itemId.equals(b.get("itemId"))) {
                return ((Number) b.get("itemType")).longValue();
            }
        }
        return null;
    }

    @Test
    public void newsPageShowsRelatedAndTogglesBookmark() throws Exception {
        rule.logIn();
        WebViewActivity page = open("news_detail", "newsLink", "n001");
        assertEquals("新闻详情", page.navigationView.getTitleView().getText().toString());
        assertEquals(ApiConfig.BASE_URL + "/news/n001", loadedUrl(page));

        // The related-items pager is filled from a server reply, and the root layout becomes
        // visible only at that point.
        StubServerRule.waitFor(() -> page.rootLayout.getVisibility() == View.VISIBLE);
        assertEquals(3, page.viewPager.getAdapter().getCount());
        // Page 0 opens the company detail for c001. Page 1 is laid out only after setCurrentItem,
        // so the test waits for a second child before clicking it.
        page.viewPager.getChildAt(0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CompanyNativeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c001", next.getStringExtra("code"));
        page.viewPager.setCurrentItem(1);
        StubServerRule.waitFor(() -> page.viewPager.getChildCount() > 1);
        page.viewPager.getChildAt(1).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(InvestorNativeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i001", next.getStringExtra("code"));

        ImageView bookmark = page.findViewById(R.id.right_view_item1_iv);
        // Waiting for the unbookmarked icon first makes the click toggle from a known starting
        // state.
        StubServerRule.waitFor(() -> icon(bookmark) == R.drawable.share_icon_collection);
        bookmark.performClick();
        // isReady tracks the bookmarked state: it turns true after adding and false after
        // removing. Each wait makes sure the server write is done before the bookmarks are read.
        StubServerRule.waitFor(() -> page.isReady);
        assertEquals(77001L, bookmark("n001"));
        assertEquals(R.mipmap.ic_collect_highlight, icon(bookmark));
        bookmark.performClick();
        StubServerRule.waitFor(() -> !page.isReady);
        assertNull(bookmark("n001"));
        assertEquals(R.drawable.share_icon_collection, icon(bookmark));
    }

    /**
     * Compares icons by the drawable resource they were created from. An empty ImageView gives 0.
     */
    private static int icon(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sharePopupOffersWeChatAndBookmark() {
        rule.logIn();
        WebViewActivity page = open("news_detail", "newsLink", "n002");
        // The visible bookmark icon is taken as the sign that the page finished setting up before
        // the share popup is opened.
        StubServerRule.waitFor(() -> page.findViewById(R.id.right_view_item1_iv).getVisibility() == View.VISIBLE);
        page.navigationView.rightIcon.performClick();
        // The share popup's list has three entries. The third is the bookmark entry, and tapping
        // it stores the same itemType as the icon does.
        RecyclerView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_recycleView);
        StubServerRule.waitFor(() -> items.getChildCount() == 3);
        assertEquals("收藏", ((TextView) items.getChildAt(2).findViewById(R.id.menu_title)).getText().toString());
        items.getChildAt(2).performClick();
        StubServerRule.waitFor(() -> page.isReady);
        assertEquals(77001L, bookmark("n002"));
    }

    @Test
    public void otherPageTypesLoadTheirUrls() throws Exception {
        rule.logIn();
        // The research payload is a map with an id and an empty link. The loaded URL is built from
        // the id, giving /research/y004.
        Map<String, Object> yanbao = new HashMap<>();
        yanbao.put("_id", "y004");
        yanbao.put("link", "");
        WebViewActivity research = open("rhino_yanbao_detail", "yanbaoMap", (Serializable) yanbao);
        assertEquals("研报详情", research.navigationView.getTitleView().getText().toString());
        assertEquals(ApiConfig.BASE_URL + "/research/y004", loadedUrl(research));
        StubServerRule.waitFor(() -> research.findViewById(R.id.right_view_item1_iv).getVisibility() == View.VISIBLE);
        research.findViewById(R.id.right_view_item1_iv).performClick();
        StubServerRule.waitFor(() -> research.isReady);
        assertEquals(77005L, bookmark("y004"));

        // The disclaimer and account-application types read no payload, so a dummy extra under key
        // x fills the slot.
        WebViewActivity disclaimer = open("rhino_disclaimer", "x", "");
        assertEquals("页面rhino_disclaimer", disclaimer.navigationView.getTitleView().getText().toString());
        assertEquals(ApiConfig.BASE_URL + "/static/privacy/statement.html", loadedUrl(disclaimer));

        // For the ad type, the url extra is loaded as given.
        assertEquals("https://www.wjx.cn/jq/60512003.aspx", loadedUrl(open("rhino_AD", "url", "https://www.wjx.cn/jq/60512003.aspx")));
        WebViewActivity apply = open("apply_the_org_account", "x", "");
        assertEquals("http://m.sample-site.example/pro", loadedUrl(apply));
        // On the account-application page, the navigation bar's right icon opens a popup window,
        // which is checked to be showing.
        apply.navigationView.rightIcon.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
