/*
 * Runs a search screen whose list shows either two cached sections (hot search words and hot
 * industries) or live suggestions for the typed text. The text is held in SharedPreferences
 * through SPUtils. initViews builds the views and restores the cached sections. It then calls
 * loadHotSearchWords, which saves fresh words and chains into loadSearchSections to fetch
 * industries and rebuild sectionList. Each text change calls loadSuggestions. A non-empty result
 * replaces the sections in the adapter, and blank text or an empty result hands sectionList back.
 * Searches go through performSearch to SearchAllResultActivity, and cell taps open
 * IndustryDetailActivity by code.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.adapters.Adapter.SearchHistoryAdapter;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页：热搜、热门行业与搜索联想
 */
public class SearchHistoryActivity extends CommonNavActivity {
    public RecyclerView recyclerView;

    public NavigationView navigationView;
    public ImageView searchIcon;
    public Button cancelButton;

    public EditText searchEditText;
    public ImageView clearImage;
    public SearchHistoryAdapter adapter;
    /**
     * Created in initViews11 and holding up to two section maps with keys title, type (0 for hot
     * words, 1 for industries) and arr; every path that stops showing suggestions hands this list
     * back to the adapter.
     */
    public ArrayList<Map<String, Object>> sectionList;
    /**
     * Shared by all suggestion responses and cleared at the start of each response that still
     * matches the field.
     */
    public List resultList = new ArrayList();


    @Override
    public int getLayoutId() {
        return R.layout.act_index_home_search;
    }

    @Override
    public void initViews() {
        // Must run first, because it creates sectionList and the adapter that the cache restore
        // below writes into.
        initViews11();
        List dataArr = null;
        List dataArr2 = null;
        // Each cache uses an SPUtils file named the same as its key; loadHotSearchWords and
        // loadSearchSections write these values.
        boolean ishaskey = SPUtils.getInstance("SPUtils_search_hot_search").contains("SPUtils_search_hot_search");
        if (ishaskey) {
            String storeddata = SPUtils.getInstance("SPUtils_search_hot_search").getString("SPUtils_search_hot_search");
            dataArr = (List) RDConstants.config.fromJson(storeddata, RDConstants.listType);
        }

        boolean ishaskey2 = SPUtils.getInstance("SPUtils_search_hot_Industry").contains("SPUtils_search_hot_Industry");
        if (ishaskey2) {
            String storeddata = SPUtils.getInstance("SPUtils_search_hot_Industry").getString("SPUtils_search_hot_Industry");
            dataArr2 = (List) RDConstants.config.fromJson(storeddata, RDConstants.listType);
        }

        // Both caches must exist, otherwise nothing is shown until the network calls return;
        // unlike loadSearchSections, an empty cached list still gets its section here.
        if (dataArr != null && dataArr2 != null) {
            sectionList.clear();
            Map titleMap0 = new HashMap();
            titleMap0.put("title", "星海热搜");
            titleMap0.put("type", 0);
            titleMap0.put("arr", dataArr);
            Map titleMap = new HashMap();
            titleMap.put("title", "热门行业");
            titleMap.put("type", 1);
            titleMap.put("arr", dataArr2);
            sectionList.add(titleMap0);
            sectionList.add(titleMap);
            adapter.updateItems(sectionList);
        }


        // Fetches fresh data even when the cache was shown, so the cached sections are replaced
        // once both requests succeed.
        loadHotSearchWords();
    }

    /**
     * On ACTION_DOWN outside the focused EditText the keyboard is hidden, and the event is
     * consumed only when hiding reports success, so a tap that merely dismisses the keyboard does
     * not also reach the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        //获取当前焦点
        View v = getCurrentFocus();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(v, e)) {
                //隐藏键盘
                if (hideSoftInput(this, v)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Returns what hideSoftInputFromWindow reports; v must be non-null, which holds at the call
     * site because isTouchOutside returns true only for a non-null EditText.
     */
    public static Boolean hideSoftInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Compares the touch point with the view's window rectangle using strict bounds, so edges
     * count as outside: with left 100 and width 200, right is 300, and x = 300 is outside. Focus
     * on anything that is not an EditText returns false, so the keyboard is left alone.
     */
    public static boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取控件在窗口中的位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Second step of the chain started by loadHotSearchWords, taking its word list as an argument.
     * On code 0 it caches the industries and rebuilds sectionList, skipping any empty section, so
     * the adapter may get zero, one or two sections. On a non-zero code or an error the existing
     * sectionList, for example the one restored from cache, is shown again.
     */
    public final void loadSearchSections(List hotWords) {
        ApiCallback subscriber = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    // Cleared only on success, so failures keep the previously built sections.
                    sectionList.clear();
                    List industries = (List) response.get("list");

                    SPUtils.getInstance("SPUtils_search_hot_Industry").put("SPUtils_search_hot_Industry", RDConstants.config.toJson(industries));

                    Map titleMap0 = new HashMap();
                    titleMap0.put("title", "星海热搜");
                    titleMap0.put("type", 0);
                    titleMap0.put("arr", hotWords);
                    Map titleMap = new HashMap();
                    titleMap.put("title", "热门行业");
                    titleMap.put("type", 1);
                    titleMap.put("arr", industries);
                    if (hotWords.size() > 0) sectionList.add(titleMap0);
                    if (industries.size() > 0) sectionList.add(titleMap);
                    adapter.updateItems(sectionList);
                } else {
                    adapter.updateItems(sectionList);
                }
            }

            @Override
            public void onError(String message, int code) {
                adapter.updateItems(sectionList);
            }

            @Override
            public void onComplete() {
            }
        });
        // Registered in requestManager before the request starts, as in the other two loaders.
        requestManager.add(subscriber);
        SearchSubcribe.fetchAll(subscriber);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Redisplays the sections when returning, for example from the results screen; the field
        // may still hold the searched text set by performSearch, yet sections rather than
        // suggestions are shown.
        adapter.updateItems(sectionList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit is animated with no transition because of overridePendingTransition(0, 0) right
        // after finish.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * First step of the data chain: on code 0 the words are cached and loadSearchSections is
     * called with them. On a non-zero code nothing further happens, so industries are not fetched.
     * On error only a toast with the message is shown.
     */
    public final void loadHotSearchWords() {
        ApiCallback subscriber = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    List hotWords = (List) response.get("list");
                    SPUtils.getInstance("SPUtils_search_hot_search").put("SPUtils_search_hot_search", RDConstants.config.toJson(hotWords));

                    loadSearchSections(hotWords);
                }
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.showShort(message);
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(subscriber);
        SearchSubcribe.fetchTopItems(subscriber);
    }

    /**
     * Sends one request per text change, and the responses may come back in any order.
     */
    public final void loadSuggestions(String text) {
        ApiCallback subscriber = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                // Responses for text that is no longer in the field are ignored.
                if (!text.equals(searchEditText.getText().toString().trim())) {
                    return;
                }
                // Cleared on every current response, including a non-zero code, and reused across calls.
                resultList.clear();
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    Map data = (Map) response.get("data");
                    List companyList = (List) data.get("companyList");
                    List investorList = (List) data.get("investorList");
                    List industryList = (List) data.get("industryList");
                    List tagList = (List) data.get("tagList");

                    if (companyList.size() > 0) {
                        for (int i = 0; i < companyList.size(); i++) {
                            Map itemValue = (Map) companyList.get(i);
                            // Each item map is tagged in place with cell_type 66, and the four
                            // lists are appended in the order companies, investors, industries,
                            // tags.
                            itemValue.put("cell_type", 66);
                            resultList.add(itemValue);
                        }
                    }

                    if (investorList.size() > 0) {
                        for (int i = 0; i < investorList.size(); i++) {
                            Map itemValue = (Map) investorList.get(i);
                            itemValue.put("cell_type", 66);
                            resultList.add(itemValue);
                        }
                    }

                    if (industryList.size() > 0) {
                        for (int i = 0; i < industryList.size(); i++) {
                            Map itemValue = (Map) industryList.get(i);
                            itemValue.put("cell_type", 66);
                            resultList.add(itemValue);
                        }
                    }

                    if (tagList.size() > 0) {
                        for (int i = 0; i < tagList.size(); i++) {
                            Map itemValue = (Map) tagList.get(i);
                            itemValue.put("cell_type", 66);
                            resultList.add(itemValue);
                        }
                    }

                    // When all four lists are empty the sections come back; a non-zero code
                    // changes nothing on screen even though resultList was cleared.
                    if (resultList.size() > 0) {
                        adapter.setItems(resultList);
                    } else {
                        adapter.updateItems(sectionList);
                    }
                }
            }

            // Errors are ignored, so the list keeps whatever it last showed.
            @Override
            public void onError(String message, int code) {
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(subscriber);
        SearchSubcribe.searchByInput(text, subscriber);
    }

    /**
     * Replaces the navigation bar title with an inflated search bar and hides its back view, then
     * wires the cancel, clear, search-action and text-change handlers.
     */
    public final void initSearchBar() {
        navigationView = getNavigationView();
        navigationView.initView();
        navigationView.getBackView().setVisibility(View.GONE);
        ConstraintLayout view1 = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.view_searchbar_bg, null);
        navigationView.setCustomTitleView(view1);

        // Makes the search bar fill the title area in both width and height with no margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // 宽度（这里设置填充父布局）
                LinearLayout.LayoutParams.MATCH_PARENT   // 高度（这里设置填充父布局）
        );
        // 设置外边距
        layoutParams.setMargins(0, 0, 0, 0); // 左、上、右、下
        view1.setLayoutParams(layoutParams);


        LinearLayout ll = (LinearLayout) view1.findViewById(R.id.ll);
        Drawable drawable = getDrawable(R.drawable.bg);
        ll.setBackground(drawable);
        searchIcon = (ImageView) view1.findViewById(R.id.search_icon);
        cancelButton = (Button) view1.findViewById(R.id.cancel_button);

        clearImage = (ImageView) findViewById(R.id.clear_image);
        searchEditText = (EditText) view1.findViewById(R.id.search_edittext);


        searchIcon.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImage.setVisibility(View.INVISIBLE);
                // setText("") fires onTextChanged with empty text, which restores the sections.
                searchEditText.setText("");
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and it passes the untrimmed
                // text, unlike the trimmed text used for suggestions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 处理搜索逻辑
                    performSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so it shows the sections and hides the
                // clear icon instead of requesting suggestions.
                if (s.toString().trim().length() > 0) {
                    loadSuggestions(s.toString().trim());
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    adapter.updateItems(sectionList);
                    clearImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() <= 0) {
                    adapter.updateItems(sectionList);
                }
            }
        });
    }

    /**
     * Creates sectionList before initSearchBar so the text listener always has a list to fall back
     * to, then sets up a vertical RecyclerView with SearchHistoryAdapter.
     */
    public final void initViews11() {
        sectionList = new ArrayList<Map<String, Object>>();
        initSearchBar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.background, null));
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchHistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the keyboard only when the vertical scroll step is more than 2 pixels, so
                // tiny jitters leave it open.
                if (Math.abs(dy) > 2) {
                    hideKeyboard();
                }
            }
        });

        // Routes adapter events: cell taps open the detail screen, while tag and history taps both
        // run performSearch.
        adapter.setListener(new SearchHistoryAdapter.SearchHistoryListener() {
            @Override
            public void onCellClick(Map item) {
                openIndustryDetail(item);
            }

            @Override
            public void onTagClick(String key) {
                performSearch(key);
            }

            @Override
            public void onHistoryClick(String key) {
                performSearch(key);
            }

            @Override
            public void onClearHistory() {
                String str = SPUtils.getInstance().getString("SEARCH_HISTORY_LIST");
                String[] arr = str.split("_");
                List tempList = new ArrayList<>(Arrays.asList(arr));
                tempList.clear();
                // Empties the SEARCH_HISTORY_LIST value in the default SPUtils store, then redraws
                // the sections.
                SPUtils.getInstance().put("SEARCH_HISTORY_LIST", "");
                adapter.updateItems(sectionList);
            }
        });
    }

    public final void performSearch(String key) {
        hideKeyboard();
        // Setting the text fires the TextWatcher, so a non-blank key also starts a suggestion
        // request before the results screen opens.
        searchEditText.setText(key);
        // Puts the cursor at the end of the new text.
        searchEditText.setSelection(key.length());

        Intent intent = new Intent(SearchHistoryActivity.this, SearchAllResultActivity.class);
        intent.putExtra("searchTag", key);
        startActivity(intent);
        // Opens the results screen with the key under the extra searchTag and no transition
        // animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Expects the item to carry a "code" entry, which is passed to IndustryDetailActivity as a
     * string extra named code.
     */
    public final void openIndustryDetail(Map item) {
        Intent intent = new Intent(baseContext, IndustryDetailActivity.class);
        intent.putExtra("code", item.get("code").toString());
        startActivity(intent);
    }
}
