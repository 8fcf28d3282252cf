/*
 * Covers the screens reached from the My tab's menu rows, plus one screen started directly. Each
 * is checked against user 1's record on the stub server or against SPUtils storage. openRow opens
 * the My tab once per test, keeps the MyFragment in the field my, taps a menu position and returns
 * the activity that tap started; row and until come from MyTabTest. Fixtures are put on the user
 * before the screen opens. Server effects (bookmarks, sectors, feedbacks, uploads, verification
 * state) are read back after waiting for the screen to finish or change.
 */
package com.calderex.my;

import static com.calderex.my.MyTabTest.row;
import static com.calderex.my.MyTabTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.data.net.config.ApiConfig;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.adapters.Adapter.UpdateUserAdapter;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.my.activity.EditUserInfoActivity;
import com.calderex.module.my.activity.MyFragment;
import com.calderex.module.my.activity.MySetAreaActivity;
import com.calderex.module.my.activity.MySetFeedbackActivity;
import com.calderex.module.my.activity.UpdateUserInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The screens the My tab's rows open: collections, downloads, sectors, feedback, about/contact/
 * cancel, investor verification, and the user-info edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * JUnit 4 makes a new instance for each test method, so this starts as null in every test.
     */
    private MyFragment my;

    /**
     * Tests put fixtures into this map before opening a screen, and the app's requests read or
     * change the record the server holds.
     */
    private Map<String, Object> user() {
        return rule.server.find("users", "userId", 1);
    }

    /** Opens the My tab (first call) and taps the menu row; the screen it starts. */
    private <T extends Activity> T openRow(int position) {
        // Only the first call opens the app. Later calls tap the same menu, where 0 is
        // verification, 1 downloads, 2 collections, 3 sectors, 4 feedback, 5 about, and 6 and 7
        // are screens with a contact button.
        if (my == null) {
            MainActivity main = MyTabTest.openMyTab(rule);
            my = (MyFragment) main.fragments.get(4);
        }
        row(my.recyclerView, position).performClick();
        return StubServerRule.startNext();
    }

    private static Map<String, Object> mark(String itemId, int itemType) {
        // Wrapped in a HashMap because Map.of returns an immutable map.
        return new HashMap<>(Map.of("itemId", itemId, "itemType", itemType));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectionsListByTabAndRemove() {
        // company 2, with investor i002 and industry ind002 bookmarked too
        user().put("bookmarks", new ArrayList<>(Arrays.asList(mark("1", 77002), mark("2", 77002), mark("n001", 77001),
                mark(rule.server.find("investors", "code", "i002").get("id").toString(), 77003),
                mark(rule.server.find("industries", "code", "ind002").get("id").toString(), 77004))));
        // The fixtures are two company bookmarks (ids 1 and 2), one news item, and one investor
        // and one industry. The last two use the server ids found by code, so their itemIds match
        // the server.
        Activity collections = openRow(2);
        ViewPager pager = collections.findViewById(R.id.viewpager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        RecyclerView companies = tabs.getItem(0).getView().findViewById(R.id.recycler_view);

        // Row 1 shows company 1, so row 0 is company 2. Its track button removes bookmark "2",
        // which leaves four bookmarks and one company row.
        assertEquals(rule.server.find("companies", "id", 1).get("name"),
                ((TextView) row(companies, 1).findViewById(R.id.company_name_tv)).getText().toString());
        row(companies, 0).findViewById(R.id.btn_track).performClick();
        until(() -> companies.getAdapter().getItemCount() == 1);
        List<Map<?, ?>> marks = (List<Map<?, ?>>) user().get("bookmarks");
        assertEquals(4, marks.size());
        assertFalse(marks.stream().anyMatch(m -> "2".equals(m.get("itemId"))));

        // Tab 3 lists news, and its first row shows the title of n001.
        pager.setCurrentItem(3);
        RecyclerView news = tabs.getItem(3).getView().findViewById(R.id.recycler_view);
        assertEquals(rule.server.find("news", "id", "n001").get("title"),
                ((TextView) row(news, 0).findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void downloadedFilesOpenInPdfView() {
        // The downloads screen lists entries stored in this SPUtils file as JSON keyed by file id.
        // Here that is one report and one file flagged isBP.
        SPUtils files = SPUtils.getInstance("SPUtils_reports_data_file_name");
        files.put("r001", "{\"report_fileid\":\"r001\",\"report_title\":\"人工智能行业研究报告\",\"fileid\":\"r001\",\"title\":\"人工智能行业研究报告\","
                + "\"source\":\"研究院\",\"createTime\":1763913600000,\"size\":121000,\"pages\":11}");
        files.put("f7", "{\"fileid\":\"f7\",\"filename\":\"bp.pdf\",\"name\":\"bp.pdf\",\"isBP\":\"Y\",\"createTime\":1763654400000}");
        Activity downloads = openRow(1);
        RecyclerView list = downloads.findViewById(R.id.recyclerView);

        HashSet<String> urls = new HashSet<>();
        // Row order is not fixed, so url and name pairs go into a set. The report opens
        // /file/report/<id> with its title, and the other file opens /file/<fileid>/<filename>.
        for (int i = 0; i < 2; i++) {
            row(list, i).performClick();
            Intent pdf = shadowOf(downloads).getNextStartedActivity();
            assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
            urls.add(pdf.getStringExtra("url") + " " + pdf.getStringExtra("name"));
        }
        String base = ApiConfig.BASE_URL;
        assertEquals(new HashSet<>(Arrays.asList(base + "/file/report/r001 人工智能行业研究报告", base + "/file/f7/bp.pdf bp.pdf")), urls);
    }

    @Test
    public void sectorsLoadSelectUnselectAndSubmit() {
        user().put("sectors", new ArrayList<>(Arrays.asList(2L, 5L)));
        MySetAreaActivity area = openRow(3);
        until(() -> area.adapter.getItemCount() == 12);
        // The saved sectors are stored as longs, while the screen's selectedIds holds ints, hence
        // the comparison with [2, 5].
        assertEquals(Arrays.asList(2, 5), area.selectedIds);

        // Tapping row 2 twice cancels out. Row 1 holds saved sector 2 and is unselected, so its
        // isSelected becomes 0. Row 0 adds sector 1. Saving gives [5, 1]: the remaining saved pick
        // first, then new picks in tap order.
        row(area.recyclerView, 2).performClick();
        row(area.recyclerView, 2).performClick();
        row(area.recyclerView, 1).performClick();
        row(area.recyclerView, 0).performClick();
        assertEquals(0, area.sectors.get(1).get("isSelected"));
        area.navigationView.getRightTitle().performClick();
        until(area::isFinishing);
        assertEquals(Arrays.asList(5L, 1L), user().get("sectors"));

        // unselecting every saved sector clears them
        MySetAreaActivity again = openRow(3);
        until(() -> again.adapter.getItemCount() == 12);
        // Rows 4 and 0 hold the saved sectors 5 and 1. Unselecting both saves an empty list, not
        // the old one.
        row(again.recyclerView, 4).performClick();
        row(again.recyclerView, 0).performClick();
        again.navigationView.getRightTitle().performClick();
        until(again::isFinishing);
        assertEquals(Arrays.asList(), user().get("sectors"));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() {
        MySetFeedbackActivity feedback = openRow(4);
        // Whitespace-only text leaves the button disabled. performClick still runs its handler,
        // which shows the empty-input toast and sends nothing.
        feedback.feedbackInput.setText("   ");
        assertFalse(feedback.sumbitBtn.isEnabled());
        feedback.sumbitBtn.performClick();
        until(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString().equals("请输入反馈内容！"));
        assertTrue(rule.server.table("feedbacks").isEmpty());

        feedback.feedbackInput.setText("希望增加导出功能");
        assertTrue(feedback.sumbitBtn.isEnabled());
        feedback.sumbitBtn.performClick();
        // The wait ends when the input view can no longer be found, after which exactly one
        // feedback with the typed text is stored.
        until(() -> feedback.findViewById(R.id.feedback_input) == null);
        assertEquals(1, rule.server.table("feedbacks").size());
        assertEquals("希望增加导出功能", rule.server.table("feedbacks").get(0).get("content"));
    }

    @Test
    public void aboutContactAndCancelScreens() {
        Activity about = openRow(5);
        assertEquals("版本号 V 1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // Positions 6 and 7 each have a contact button that starts a SENDTO intent with a mailto
        // URI.
        for (int position : new int[]{6, 7}) {
            Activity screen = openRow(position);
            screen.findViewById(R.id.contactButton).performClick();
            Intent mail = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());
        }
    }

    @Test
    public void investorVerificationUploadsPictureAndSubmitsForm() throws Exception {
        // Storage and camera permissions are granted and external storage is mounted, so the
        // picker path and the picture file can be used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        my = (MyFragment) MyTabTest.openMyTab(rule).fragments.get(4);
        // The tab is opened here rather than in openRow so the test can wait until the user info
        // is stored locally before the verification screen opens.
        until(() -> !SPUtils.getInstance().getString("AUTH_USER_INFO").isEmpty());
        UpdateUserInfoActivity verify = openRow(0);
        UpdateUserAdapter.UptateUserViewHolder form =
                (UpdateUserAdapter.UptateUserViewHolder) verify.recyclerView.getChildViewHolder(row(verify.recyclerView, 0));
        form.usernameInput.setText("李明");
        form.positionInput.setText("投资经理");
        form.emailInput.setText("li.ming@example.com");
        form.wechatInput.setText("liming");
        // Row 0 holds the whole form. With only the text fields filled, submit stays disabled.
        assertFalse(form.submitButton.isEnabled());

        form.avatarView.performClick();
        // Option 1 of the avatar popup starts ACTION_PICK. The result returns the URI of an 8 by 8
        // JPEG written to external storage.
        row(verify.popupView.findViewById(R.id.recyclerview), 1).performClick();
        Intent pick = shadowOf(verify).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        until(() -> verify.logo != null);
        // verify.logo holds the upload's gridId. The stored bytes start with FF D8, the JPEG
        // start-of-image marker, so the picture was sent as JPEG.
        byte[] uploaded = (byte[]) rule.server.find("uploads", "gridId", verify.logo).get("bytes");
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);

        until(() -> form.submitButton.isEnabled());
        form.submitButton.performClick();
        // Submitting sets the user's verify state to "P" and stores the form, including the
        // uploaded logo and the WeChat id.
        until(() -> verify.findViewById(R.id.btn_finished) != null);
        assertEquals("P", user().get("verify"));
        Map<?, ?> apply = (Map<?, ?>) user().get("verifyApply");
        assertEquals(verify.logo, apply.get("logo"));
        assertEquals("liming", apply.get("wechat"));
    }

    /** Nothing in the app starts this screen: started here with the extras it reads. */
    @Test
    public void editUserInfoSavesCompanyAndIdentity() {
        rule.logIn();
        // userInfo carries the current profile. The map extra picks the mode: type company shows a
        // text input whose saved value becomes orgName.
        HashMap<String, Object> info = new HashMap<>(Map.of("orgName", "远景资本", "identify", 61010,
                "username", "李明", "position", "投资经理"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("userInfo", info)
                .putExtra("map", new HashMap<>(Map.of("name", "公司", "type", "company", "value", "远景资本")));
        EditUserInfoActivity company = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        ((TextView) company.findViewById(R.id.inputEdit)).setText("星河资本");
        company.getNavigationView().getRightTitle().performClick();
        until(company::isFinishing);
        assertEquals("星河资本", user().get("orgName"));

        // putExtra replaces the map on the same intent. In identify mode the option matching
        // identitytype 61010 is row 0 and starts selected. Tapping row 1 saves 61020 and finishes,
        // while username stays as it was.
        intent.putExtra("map", new HashMap<>(Map.of("name", "身份", "type", "identify", "identitytype", "61010")));
        EditUserInfoActivity identity = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        RecyclerView options = identity.findViewById(R.id.identifyRecyclerView);
        assertEquals(View.VISIBLE, row(options, 0).findViewById(R.id.selected_img).getVisibility());
        row(options, 1).performClick();
        until(identity::isFinishing);
        assertEquals(61020L, ((Number) user().get("identify")).longValue());
        assertEquals("李明", user().get("username"));
    }
}
