/*
 * Drives the company detail screen, and the screens it opens, against the stub server for a
 * logged-in user, then checks both the rows shown and the data the server stored. open builds the
 * detail screen for company c001 and waits for its items. row forces a tall layout of a list and
 * finds the row that shows a text, and shows searches a view tree for visible text. Each tap is
 * followed by waitFor, because replies arrive on other threads and are posted to the main looper.
 */
package com.calderex.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.app.screenshot.ScreenshotHolder;
import com.calderex.StubServerRule;
import com.calderex.module.h5.ScreenshotActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.home.activity.CompanyFeedBackActivity;
import com.calderex.module.home.activity.CompanyGongShangActivity;
import com.calderex.module.home.activity.CompanyListMoreActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Opened as a funding event row of the Home page opens it (extras code, name, id). */
    private CompanyNativeDetailActivity open() {
        // Stores user 1 and a session token in both the store and the server before the screen
        // starts, so the screen's first requests carry a known session.
        rule.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyNativeDetailActivity.class)
                .putExtra("code", "c001").putExtra("name", "云川智能").putExtra("id", 1);
        CompanyNativeDetailActivity activity = Robolectric.buildActivity(CompanyNativeDetailActivity.class, intent).setup().get();
        // Waits until the item list holds more than five entries, the point the tests take as
        // loading done.
        StubServerRule.waitFor(() -> activity.items.size() > 5);
        return activity;
    }

    /** Lays the whole list out and returns the row showing this text. */
    static View row(RecyclerView list, String text) {
        // Runs posted work first, so pending adapter changes apply before the layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring 1080 px wide and up to 40000 px tall lets the list attach nearly every row at
        // once, not just a screen's worth, so rows far down can be found and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            // A matching text counts only if it is shown. A hidden match returns false, and the
            // caller's loop goes on with the following siblings.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets SmartRefreshLayout's autoRefresh animation run (it starts the first load). */
    static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void detailShowsSectionsTracksUntracksBookmarksAndGatesShare() {
        CompanyNativeDetailActivity activity = open();
        // The stub data for c001 gives exactly 11 items.
        assertEquals(11, activity.items.size());
        row(activity.recyclerView, "云川智能是一家");
        row(activity.recyclerView, "成员3");
        row(activity.recyclerView, "云川智能动态1");
        row(activity.recyclerView, "北辰机器人");

        // The first tap adds c001 to user 1's tracked list on the server, and the second tap below
        // removes it again.
        activity.findViewById(R.id.share_layout).performClick();
        StubServerRule.waitFor(() -> "已追踪".equals(activity.trackText.getText().toString()));
        assertEquals(List.of("c001"), rule.server.find("users", "userId", 1).get("trackedCompanies"));
        activity.findViewById(R.id.share_layout).performClick();
        StubServerRule.waitFor(() -> "追踪".equals(activity.trackText.getText().toString()));
        assertEquals(List.of(), rule.server.find("users", "userId", 1).get("trackedCompanies"));

        activity.bookmarkLayout.performClick();
        StubServerRule.waitFor(() -> "已收藏".equals(activity.bookmarkText.getText().toString()));

        // The navigation bar's right image button opens a popup whose list holds the
        // long-screenshot entry.
        activity.findViewById(R.id.right_view_item1_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clears the shared bitmap, so the height check below shows that this tap made a new one.
        ScreenshotHolder.getInstance().bitmap = null;
        row(popup.getContentView().findViewById(R.id.recyclerView), "截长图").performClick();
        assertFalse(popup.isShowing());
        assertEquals(ScreenshotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ScreenshotHolder.getInstance().bitmap.getHeight() > 0);
    }

    /** A company with a BP: the funding-need card's button opens the file, one row per page. */
    @Test
    public void businessPlanOpensWithItsPages() {
        rule.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyNativeDetailActivity.class)
                .putExtra("code", "c004").putExtra("name", "青禾农业").putExtra("id", 4);
        CompanyNativeDetailActivity activity = Robolectric.buildActivity(CompanyNativeDetailActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> activity.items.size() > 5);
        // The BP button sits in the row that shows c004's highlight text.
        row(activity.recyclerView, "示例项目亮点 4").findViewById(R.id.bp_dowload_btn).performClick();
        PdfViewActivity pdf = StubServerRule.startNext();
        assertEquals("c004-bp.pdf", pdf.getNavigationView().getTitleView().getText().toString());
        RecyclerView pages = pdf.findViewById(R.id.pdf_recycler_view);
        // Waits for the first page to render. The stub file has 3 pages, one row each.
        StubServerRule.waitFor(() -> pages.getChildCount() > 0);
        assertEquals(3, pages.getAdapter().getItemCount());
    }

    @Test
    public void trackingPastTheLimitLeavesTheCompanyUntracked() {
        // Fills user 1's tracked list with 50 entries before the screen opens, so the next track
        // request goes past the limit.
        List<Object> full = new java.util.ArrayList<>();
        for (int i = 0; i < 50; i++) {
            full.add("x" + i);
        }
        rule.server.find("users", "userId", 1).put("trackedCompanies", full);
        CompanyNativeDetailActivity activity = open();
        // Wraps the server's track route so each answer's plain_result is recorded while the route
        // still answers as before.
        java.util.function.BiFunction<Map<String, Object>, String, Map<String, Object>> track = rule.server.routes.get("company/track");
        List<Object> answers = new java.util.ArrayList<>();
        rule.server.routes.put("company/track", (body, token) -> {
            Map<String, Object> answer = track.apply(body, token);
            answers.add(answer.get("plain_result"));
            return answer;
        });
        activity.findViewById(R.id.share_layout).performClick();
        StubServerRule.waitFor(() -> answers.size() == 1);
        // Keeps the looper running another half second after the answer, giving the screen time to
        // act on it before the label is checked.
        long end = System.currentTimeMillis() + 500;
        StubServerRule.waitFor(() -> System.currentTimeMillis() > end);
        // Exactly one request was made, and its answer carried plain_result 0. The label still
        // shows untracked, and the list still holds 50 entries.
        assertEquals(List.of(0), answers);
        assertEquals("追踪", activity.trackText.getText().toString());
        assertEquals(50, full.size());
    }

    @Test
    public void registrationRowOpensRegistrationInformation() {
        CompanyNativeDetailActivity activity = open();
        row(activity.recyclerView, "工商信息").performClick();
        CompanyGongShangActivity gongShang = StubServerRule.startNext();
        StubServerRule.waitFor(() -> gongShang.items.size() > 2);
        row(gongShang.recyclerView, "法人1");
        row(gongShang.recyclerView, "股东乙1");
        row(gongShang.recyclerView, "注册资本变更");
        row(gongShang.recyclerView, "暂无");
    }

    @Test
    public void moreListsShowAllMembersAndCompetitors() {
        CompanyNativeDetailActivity activity = open();
        row(activity.recyclerView, "团队成员").performClick();
        CompanyListMoreActivity members = StubServerRule.startNext();
        animate();
        // Waits until the more list holds all five members of the stub company.
        StubServerRule.waitFor(() -> members.items.size() == 5);
        row(members.recyclerView, "成员5");

        members.finish();
        row(activity.recyclerView, "竞争对手").performClick();
        CompanyListMoreActivity competitors = StubServerRule.startNext();
        animate();
        // The expected count is the companies sharing c001's industry, minus c001 itself, capped
        // at 20. For example, 8 such companies give 7.
        long same = rule.server.table("companies").stream().filter(c -> "人工智能".equals(c.get("industryName"))).count() - 1;
        StubServerRule.waitFor(() -> competitors.items.size() == Math.min(20, same));
        row(competitors.recyclerView, "Nova Robotics").performClick();
        // Tapping a competitor starts a detail screen with that company's code.
        assertEquals("c012", shadowOf(competitors).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void feedbackSendsSelectedTagsAndTextForThePage() {
        CompanyNativeDetailActivity activity = open();
        activity.feedbackLayout.performClick();
        CompanyFeedBackActivity feedback = StubServerRule.startNext();
        // Selects the tag showing this text. The submitted description starts with the selected
        // tags.
        row(feedback.recyclerView, "工商信息").performClick();
        ((EditText) feedback.findViewById(R.id.input)).setText("注册资本有误");
        assertTrue(feedback.submitButton.isEnabled());
        feedback.submitButton.performClick();
        StubServerRule.waitFor(() -> feedback.contentLayout3.getChildCount() == 1 && shows(feedback.contentLayout3, "提交成功"));
        Map<String, Object> sent = rule.server.table("pageFeedbacks").get(0);
        // The stored desc is the tag, a comma, a fixed prefix and then the typed text.
        assertEquals("工商信息,详细描述：注册资本有误", sent.get("desc"));
        // The feedback carries the address of the page it concerns, ending in c001's overview
        // path.
        assertTrue(sent.get("url").toString().endsWith("/company/c001/overview"));
    }
}
