/*
 * Shows a list of industry tags, each with its companies, plus a search box that swaps the list
 * for remote search results. initViews binds the views and calls loadTags. Its success handler
 * rebuilds tags and then calls loadCompanies, which files each company under the tag whose "id"
 * equals the company's "tagId" and hands tags to the adapter. Non-blank input sends a search per
 * change and shows searchResults; blank input puts tags back. Failures show a toast when the list
 * already has content and the error page otherwise, and the error page's button reloads from
 * loadTags.
 */
package com.calderex.module.home.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.adapters.Adapter.IndustryLibAdapter;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.widget.nav.NavigationView;
import com.shehuan.statusview.StatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryLibActivity extends CommonNavActivity {

    private RecyclerView recyclerView;
    private StatusView statusView;
    private TextView cancelView;
    private EditText searchInput;
    private ImageView clearIcon;
    private ConstraintLayout searchLayout;
    private IndustryLibAdapter adapter;
    /**
     * Tag maps taken from the server reply and changed in place: each gets "inUnfold", "cell_type"
     * 0 and, after companies load, an "arr" list.
     */
    private List tags = null;
    /**
     * Stays null until the first successful company load, and the error branches use it as a sign
     * that content is already on screen.
     */
    private List companies = null;
    /**
     * Result rows use cell_type 1, the entry added on top when there are results uses 2, and the
     * single entry added when there are none uses 3.
     */
    private List searchResults = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_industry_lib;
    }

    @Override
    public void initViews() {
        // companies is left null here on purpose, meaning "never loaded".
        tags = new ArrayList();
        searchResults = new ArrayList();

        setupNavigation();
        bindViews();
        // Only tags are requested here; companies are requested from the tags success handler,
        // because grouping walks the tag list.
        loadTags();
    }

    private void loadCompanies() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onError(String serverMsg, int code) {
                if (companies != null) {
                    ToastUtils.showShort(serverMsg);
                } else {
                    showError(serverMsg, code);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    List list = (List) response.get("list");
                    // After the first success companies is never null again, which is all the
                    // error checks look at.
                    if (companies == null) {
                        companies = new ArrayList(list);
                    } else {
                        companies.clear();
                    }

                    // Each tag is compared against every company. For example, a tag with id 3 and
                    // companies with tagId 3, 5 and 3 gets an "arr" holding the first and third
                    // company.
                    for (int i = 0; i < tags.size(); i++) {
                        Map tag = (Map) tags.get(i);
                        int tagId = Integer.valueOf(tag.get("id").toString());
                        List arr = new ArrayList();
                        for (int j = 0; j < list.size(); j++) {
                            Map company = (Map) list.get(j);
                            if (tagId == Integer.valueOf(company.get("tagId").toString())) {
                                arr.add(company);
                            }
                        }

                        // "arr" is replaced on every load, so a reload does not pile up
                        // duplicates.
                        tag.put("arr", arr);
                    }

                    // The adapter gets the tags list object itself, the same one the text watcher
                    // restores when the search box is emptied.
                    adapter.setItems(tags);
                } else {
                    String msg = baseContext.getString(R.string.network_request_error);
                    // When tags are already on screen (companies loaded once), a failure only
                    // shows a toast; the full error page appears only when there is nothing to show.
                    if (companies != null) {
                        ToastUtils.showShort(msg);
                    } else {
                        showError(msg, 80003);
                    }
                }
            }

        }, baseContext, true);

        requestManager.add(apiCallback);
        RegionApi.loadIndustries(apiCallback);
    }

    private void loadTags() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onError(String serverMsg, int code) {
                if (tags.size() > 0) {
                    ToastUtils.showShort(serverMsg);
                } else {
                    showError(serverMsg, code);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    List list = (List) response.get("list");
                    // Cleared before refilling, so a retry after an error does not duplicate tags.
                    tags.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Map tag = (Map) list.get(i);
                        // Every tag starts with inUnfold 0, and cell_type 0 marks it as a tag row,
                        // apart from the search rows built in searchRemote.
                        tag.put("inUnfold", 0);
                        tag.put("cell_type", 0);
                        tags.add(tag);
                    }

                    // Companies are requested only after tags succeed, so a tag failure never
                    // leaves companies grouped against an empty list.
                    loadCompanies();
                } else {
                    String msg = baseContext.getString(R.string.network_request_error);
                    if (tags.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showError(msg, 80003);
                    }
                }
            }

        }, baseContext, true);

        requestManager.add(apiCallback);
        RegionApi.loadIndustryTags(apiCallback);
    }

    /**
     * Called on every non-blank text change and on the keyboard search action. Earlier requests
     * are not cancelled; the keyword check in onSuccess drops stale replies.
     */
    private void searchRemote(String keyword) {
        SearchSubcribe.searchIndustries(keyword, new ApiCallback(new ResponseCallback() {

            @Override
            public void onError(String serverMsg, int code) {
                showError(serverMsg, code);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                // Replies for text that is no longer in the box are ignored.
                if (!keyword.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                Number code = (Number) response.get("code");
                // Cleared even when the code is non-zero, so old results never mix with new ones.
                searchResults.clear();
                if (code.intValue() == 0) {
                    Map data = (Map) response.get("data");
                    Map industry = (Map) data.get("industry");
                    List list = (List) industry.get("list");
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        Map highlight = (Map) map.get("highlight");
                        // Takes the highlighted name and strips the <em> tags from it; for
                        // example, "<em>AI</em> chips" becomes "AI chips".
                        String name = highlight.get("industry_name").toString().trim();
                        name = name.replace("<em>", "").replace("</em>", "");
                        map.put("name", name);
                        map.put("cell_type", 1);
                        searchResults.add(map);
                    }
                    // With two hits the list ends up with three entries: the cell_type 2 entry at
                    // index 0, then the two results. With no hits it holds the single cell_type 3
                    // entry, so the list is never blank.
                    if (searchResults.size() > 0) {
                        Map map = new HashMap();
                        map.put("cell_type", 2);
                        searchResults.add(0, map);
                    } else {
                        Map map = new HashMap();
                        map.put("cell_type", 3);
                        searchResults.add(map);
                    }

                    adapter.setItems(searchResults);
                } else {
                    String msg = baseContext.getString(R.string.network_request_error);
                    // A search failure always shows the full error page, unlike the tag and
                    // company loads.
                    showError(msg, 80003);
                }
            }

        }, baseContext, false));
    }

    /**
     * Shows a toast, picks the error layout from the code and shows the error page. Its button
     * goes back to the content view and reloads tags, not the last search.
     */
    public void showError(String serverMsg, int code) {
        ToastUtils.showShort(serverMsg);
        // For codes outside 80001 to 80005 no case matches, so the error layout already set on
        // statusView is used.
        switch (code) {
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

        statusView.showErrorView();
        Button error = statusView.findViewById(R.id.error_btn);
        // A new listener is set on each call, replacing the one set before.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showContentView();
                loadTags();
            }
        });
    }

    private void setupNavigation() {
        NavigationView navigationView = getNavigationView();
        navigationView.setTitleView("赛道库");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        statusView = findViewById(R.id.status);
        cancelView = (TextView) findViewById(R.id.cancel);
        searchInput = (EditText) findViewById(R.id.input);
        clearIcon = (ImageView) findViewById(R.id.clear);
        searchLayout = (ConstraintLayout) findViewById(R.id.search_input_layout);
        searchLayout.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IndustryLibAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls of 2 pixels or less are ignored, so small jitter does not close the
                // keyboard.
                if (Math.abs(dy) > 2) {
                    hideKeyboard();
                }
            }
        });

        // 清空搜索框
        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearIcon.setVisibility(View.INVISIBLE);
                // Setting empty text fires the text watcher, which puts the tag list back in the
                // adapter.
                searchInput.setText("");
            }

        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelView.setVisibility(View.GONE);
                clearIcon.setVisibility(View.INVISIBLE);
                searchInput.clearFocus();
                // Focus is cleared before the text is emptied, and the text watcher then restores
                // the tag list; the cancel button stays hidden until the box gets focus again.
                searchInput.setText("");
                hideKeyboard();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchRemote(searchInput.getText().toString().trim());
                    hideKeyboard();
                    // Returning true consumes the search action, so the keyboard does not act on
                    // it again.
                    return true;
                }
                return false;
            }

        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each non-blank change sends a request, for example one request each for "A" and
                // then "AI" while typing.
                if (s.toString().trim().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchRemote(searchInput.getText().toString().trim());
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);

                    adapter.setItems(tags);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the restore from onTextChanged for blank text, so the tag list shows in
                // either callback.
                if (s.toString().trim().length() <= 0) {
                    adapter.setItems(tags);
                }
            }

        });
    }
}
