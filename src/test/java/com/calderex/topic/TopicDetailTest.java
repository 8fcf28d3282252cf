/*
 * Robolectric tests of the topic detail screen. Each test logs in on the stub server, opens the
 * activity with topicId and topicName extras, and then polls the fields the activity exposes with
 * TopicTabTest.await until the server's answers arrive. The first test takes topic 50 through its
 * header, both tab lists, loading more, the follow button and the area link. The second opens
 * topic 52 three times and changes the server's user record before each open, so the screen is
 * seen with no, pending and granted verification.
 */
package com.calderex.topic;

import static com.calderex.topic.TopicTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calderex.StubServerRule;
import com.calderex.module.my.activity.MySetAreaActivity;
import com.calderex.module.my.activity.UpdateUserInfoActivity;
import com.calderex.module.topic.activity.TopicDetailActivity;
import com.calderex.module.topic.activity.TopiciDetailTypeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The detail as the topic lists start it. */
    private static TopicDetailActivity open(int topicId, String topicName) {
        // setup() takes the activity to resumed with its views in place, but answers from the
        // server still come later, which is why every check afterwards waits.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("topicName", topicName);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /**
     * Pops the oldest started intent, so each call consumes one; if nothing was started, this
     * chain throws a NullPointerException.
     */
    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void detailShowsTabsByTimeFollowAndSectorLink() {
        rule.logIn();
        TopicDetailActivity detail = open(50, "并购观察");
        // messages may still be null before the first answer, so it is checked before its size; 10
        // is the size of the first page.
        await(() -> detail.topicFragments.size() == 2 && detail.topicFragments.get(0).messages != null
                && detail.topicFragments.get(0).messages.size() == 10);
        assertEquals("并购观察", detail.titleText.getText().toString());
        assertEquals("主题并购观察的说明文字。", detail.descriptionText.getText().toString());
        assertTrue(detail.tabLayout.isShown());

        // topics tab: newest first, older ones by the last row's time
        TopiciDetailTypeFragment topics = detail.topicFragments.get(0);
        // autoLoadMore is retried until the layout accepts the request; reaching 12 rows then
        // means one more page of 2 arrived.
        await(topics.refreshLayout::autoLoadMore);
        await(() -> topics.messages.size() == 12);
        // Checks strictly descending order across 11 pairs, from (0,1) to (10,11), including
        // (9,10), where the second page joins the first.
        for (int i = 1; i < 12; i++) {
            assertTrue((long) topics.messages.get(i - 1).get("publishTime") > (long) topics.messages.get(i).get("publishTime"));
        }
        assertEquals(2001, topics.messages.get(0).get("type"));

        // related tab: messages by time, the kinds the list has rows for
        ((ViewGroup) detail.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        TopiciDetailTypeFragment related = detail.topicFragments.get(1);
        await(() -> related.messages != null && related.messages.size() == 9 && related.recyclerView.getChildCount() > 0);
        assertEquals(List.of(2002, 2005, 2006, 2003, 2002), related.messages.subList(0, 5).stream().map(m -> m.get("type")).toList());

        // follow: topic 50 is followed, the button unfollows it
        detail.trackButton.performClick();
        // follows is read only once, so the wait below passes only if the server removes 50L from
        // this same list; contains needs a Long here, since an Integer 50 never equals one.
        List<?> follows = (List<?>) rule.server.find("users", "userId", 1).get("trackedTopics");
        await(() -> !follows.contains(50L) && detail.topicData.get("tracked").equals(false));

        assertTrue(detail.sectorLayout.isShown());
        detail.areaText.performClick();
        assertEquals(MySetAreaActivity.class.getName(), nextStarted());
    }

    @Test
    public void topic52AsksForVerificationUntilVerified() {
        rule.logIn();
        Map<String, Object> user = rule.server.find("users", "userId", 1);
        TopicDetailActivity detail = open(52, "认证投资人专享");
        // the layout shows the panel and the content; the answer hides the content
        await(() -> detail.contentScrollView.getVisibility() == View.GONE);
        assertTrue(detail.verifyLayout.isShown());
        assertEquals("成为认证投资人", detail.verifyButton.getText().toString());
        detail.verifyButton.performClick();
        assertEquals(UpdateUserInfoActivity.class.getName(), nextStarted());

        user.put("verifyApply", "{\"username\":\"李明\",\"verify\":\"P\"}");
        user.put("verify", "P");
        // A new screen is opened so that the pending state is what the server sends from the
        // start, rather than a change to the screen already open.
        TopicDetailActivity pending = open(52, "认证投资人专享");
        await(() -> pending.verifyButton.getText().toString().equals("认证中"));
        assertFalse(pending.verifyButton.isEnabled());
        assertTrue(pending.topicFragments.isEmpty());

        user.put("verify", "Y");
        TopicDetailActivity verified = open(52, "认证投资人专享");
        // Once verify is Y, the tab fragments are built again, which pending did not do.
        await(() -> verified.topicFragments.size() == 2);
        assertEquals(View.GONE, verified.verifyLayout.getVisibility());
    }
}
