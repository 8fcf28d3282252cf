/*
 * Checks the report library's keyword search, its empty state and the PDF screen a report opens.
 * Each search sets the text, lets the screen settle and then sends the IME search action. The PDF
 * screen is built by hand from the started intent, since a started intent is only recorded, and is
 * then checked for the saved file, the title and one row per page.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.blankj.utilcode.util.SPUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.home.activity.ReportLibActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportLibTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** A keyword search narrows the reports; one with no hit shows the empty state; a report opens in the PDF screen, which saves the file. */
    @Test
    public void searchEmptyStateAndOpenReportFile() {
        ReportLibActivity lib = Home.open(rule, 4);
        Home.await(() -> lib.reports.size() == 20);

        lib.searchEdit.setText("新能源");
        Home.settle(lib);
        lib.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A hit must narrow below the first page of 20, so the size must fall between 1 and 19.
        Home.await(() -> lib.reports.size() > 0 && lib.reports.size() < 20);
        for (Map row : lib.reports) {
            assertTrue(row.get("report_title").toString().contains("新能源"));
        }

        lib.searchEdit.setText("无此报告");
        Home.settle(lib);
        lib.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Home.await(() -> lib.reports.isEmpty());
        // With no rows the refresh layout is hidden and the status view shows "暂无数据".
        assertEquals(View.GONE, lib.refreshLayout.getVisibility());
        assertTrue(Home.texts(lib.statusView).contains("暂无数据"));

        // Searching again brings rows back before one is opened.
        lib.searchEdit.setText("新能源");
        Home.settle(lib);
        lib.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Home.await(() -> lib.reports.size() > 0);
        Map report = lib.reports.get(0);
        Home.row(lib.recyclerView, 0).performClick();
        // A one-slot array lets the lambda store the intent, since locals captured by a lambda
        // must be effectively final.
        Intent[] next = new Intent[1];
        Home.await(() -> (next[0] = Home.next()) != null);
        assertEquals(PdfViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("url").endsWith("/file/report/" + report.get("report_fileid")));
        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, next[0]).setup().get();
        // The report's file id appearing in this named SPUtils store shows the PDF screen saved
        // the file.
        Home.await(() -> SPUtils.getInstance("SPUtils_reports_data_file_name").contains(report.get("report_fileid").toString()));
        assertEquals(report.get("report_title"), pdf.getNavigationView().getTitleView().getText().toString());
        // one row per page of the file
        RecyclerView pages = pdf.findViewById(R.id.pdf_recycler_view);
        Home.await(() -> pages.getChildCount() > 0);
        assertEquals(((Number) report.get("report_pages")).intValue(), pages.getAdapter().getItemCount());
        // A nonzero height shows the first page row was laid out, not only bound.
        assertTrue(pages.getChildAt(0).getHeight() > 0);
    }
}
