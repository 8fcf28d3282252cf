/*
 * Drives the industry library screen against the stub server and checks its list, its taps and its
 * search. Expected counts come from asking the stub server's own routes, so the assertions follow
 * whatever data the server holds. The first test walks the tag list, unfolds a tag, opens an
 * industry and searches. It then blocks one search reply with a latch to check that an answer
 * arriving after the box is cleared does not replace the tags. The second test swaps the industry
 * route for one that throws, then puts the saved handler back before pressing retry.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;

@RunWith(RobolectricTestRunner.class)
public class IndustryLibTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Tags with their industries (unfolded on a click, an industry opens its detail); typing searches. */
    @Test
    public void tagsUnfoldOpenIndustryAndSearch() {
        Activity lib = Home.open(rule, 3);
        RecyclerView list = lib.findViewById(R.id.rv);
        // The raw List cast is needed because the reply is read as a plain map; the size of its
        // "list" is the row count the adapter must reach.
        int tags = ((List) Home.ask(rule, "industry/lib/tags", Map.of()).get("list")).size();
        Home.await(() -> list.getAdapter().getItemCount() == tags);

        View tag = Home.row(list, 0);
        assertTrue(Home.texts(tag).contains("信息技术"));
        tag.findViewById(R.id.industry_lib_head_layout).performClick();
        TagFlowLayout industries = Home.row(list, 0).findViewById(R.id.industry_tag_flowlayout);
        assertTrue(Home.texts(industries).contains("人工智能"));
        // The child index is the position of the text in Home.texts, which lines up only while the
        // flow layout shows one text per child, in child order.
        industries.getChildAt(Home.texts(industries).indexOf("人工智能")).performClick();
        Intent next = Home.next();
        assertEquals(IndustryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ind001", next.getStringExtra("code"));

        ((EditText) lib.findViewById(R.id.input)).setText("医疗");
        // Row 0 is the header holding "最佳匹配", so the first result is at row 1; both must be
        // present before row 1 is checked.
        Home.await(() -> list.getAdapter().getItemCount() > 1 && Home.texts(Home.row(list, 0)).contains("最佳匹配"));
        assertTrue(Home.texts(Home.row(list, 1)).contains("医疗器械"));

        // a reply that comes after the box was cleared leaves the tags
        CountDownLatch late = new CountDownLatch(1);
        // The original handler is kept so the blocking wrapper can hand the request on to it once
        // released.
        BiFunction<Map<String, Object>, String, Map<String, Object>> search = rule.server.routes.get("search/industries");
        rule.server.routes.put("search/industries", (body, token) -> {
            try {
                late.await();
            } catch (InterruptedException e) {
                // BiFunction.apply cannot throw InterruptedException, so it is wrapped in an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
            return search.apply(body, token);
        });
        ((EditText) lib.findViewById(R.id.input)).setText("人工");
        ((EditText) lib.findViewById(R.id.input)).setText("");
        // Released only after the box is emptied, so the reply for "人工" arrives after the clear.
        late.countDown();
        // No event marks the late reply's arrival, so the test waits a fixed second of wall time
        // before checking that the tags are still listed.
        long settled = System.currentTimeMillis() + 1000;
        Home.await(() -> System.currentTimeMillis() > settled);
        assertEquals(tags, list.getAdapter().getItemCount());
        assertTrue(Home.texts(Home.row(list, 0)).contains("信息技术"));
    }

    /** The industries fail to load after the tags: the error page's retry loads both again. */
    @Test
    public void failedIndustriesShowErrorAndRetry() {
        BiFunction<Map<String, Object>, String, Map<String, Object>> industries = rule.server.routes.get("industry/lib");
        // Replaced before the screen opens, so the first industry load fails once the tags have
        // loaded.
        rule.server.routes.put("industry/lib", (body, token) -> {
            throw new IllegalStateException("industries down");
        });
        Activity lib = Home.open(rule, 3);
        // The button is looked up on each poll because it may not be in the hierarchy until the
        // error page appears.
        Home.await(() -> lib.findViewById(R.id.error_btn) != null && lib.findViewById(R.id.error_btn).isShown());
        // The saved handler is restored before the retry, so the retried requests succeed.
        rule.server.routes.put("industry/lib", industries);
        lib.findViewById(R.id.error_btn).performClick();
        RecyclerView list = lib.findViewById(R.id.rv);
        Home.await(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(Home.texts(Home.row(list, 0)).contains("信息技术"));
    }
}
