/*
 * Shows a sorted list of item maps fetched with RegionApi.fetchAllRegions, grouped under
 * first-letter headers, with a side IndexBar that jumps to each letter and flashes it in a popup.
 * loadHotIndustries keeps the response in contactList and sorts it by "firstLetter". buildIndex
 * then copies it into contacts, records where each letter starts in letterPositions, and calls
 * setupRecyclerView, which wires the adapter, the section decoration and the IndexBar to that same
 * map. buildIndex reads the first row directly, so it needs a non-empty contactList.
 */
package com.calderex.widget.ContactsView;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import app.core.ui.contacts.ContactsAdapter;
import app.core.ui.contacts.decoration.LetterSectionDecoration;

import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.calderex.widget.ContactsView.common.IndexBar;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表的Activity
 */
public class ContactListActivity extends CommonNavActivity {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /* 索引值和标签的对应关系 */
    public LinkedHashMap<Integer, String> letterPositions;
    public TextView hotCountView;
    public PopupWindow letterPopup;

    public ContactsAdapter contactsAdapter;
    /**
     * Rows shown by the adapter; buildIndex refills it from contactList in sorted order.
     */
    public ArrayList<Map> contacts;
    public View view;
    /**
     * Set from the first successful response only; a later response with code 0 sorts and indexes
     * the existing list.
     */
    public List contactList = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contract_list;
    }

    @Override
    public void initViews() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        NavigationView navigationElements = getNavigationView();
        navigationElements.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        navigationElements.setTitleView("所有领域");

        hotCountView = findViewById(R.id.all_industry_count);
        recyclerView = findViewById(R.id.recycler_view);

        loadHotIndustries();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    public final void addLetterPosition(int position, String letterString) {
        // letterPositions is created in buildIndex, so this may only be called from that point on.
        letterPositions.put(position, letterString);
    }

    /**
     * 构建首字母对应的集合
     */
    public final void buildIndex() {
        if (letterPositions == null) {
            letterPositions = new LinkedHashMap<>();
        }
        // Both collections are cleared first, so a rebuild replaces their contents rather than
        // appending to them.
        letterPositions.clear();
        contacts.clear();

        for (int i = 0; i < contactList.size(); i++) {
            Map industry = (Map) contactList.get(i);
            contacts.add(industry);
        }

        // Position 0 always opens a section. Later letters are compared with the previous row
        // ignoring case, so firstLetter values A, A, B, b, C give {0: A, 2: B, 4: C}.
        addLetterPosition(0, contacts.get(0).get("firstLetter").toString());
        for (int i = 1; i < contacts.size(); i++) {
            Map value1 = contacts.get(i - 1);
            Map value2 = contacts.get(i);
            if (!value1.get("firstLetter").toString().equalsIgnoreCase(value2.get("firstLetter").toString())) {
                addLetterPosition(i, value2.get("firstLetter").toString());
            }
        }
        // The RecyclerView is set up only after letterPositions is complete, because the
        // decoration and the IndexBar read it.
        setupRecyclerView();

        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * 加载全部行业
     */
    public final void loadHotIndustries() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> mapObject) {
                // code must be a Number; any value other than 0 leaves the screen unchanged.
                int statusCode = ((Number) mapObject.get("code")).intValue();

                if (statusCode == 0) {
                    List responseList = (List) mapObject.get("list");

                    // The count shows the response size, even when contactList already held items
                    // from an earlier response.
                    hotCountView.setText(responseList.size() + "个热门领域");
                    if (contactList == null) {
                        contactList = new ArrayList<>(responseList);
                    }
                    // String.compareTo is case-sensitive, so upper-case letters sort before
                    // lower-case ones; buildIndex relies on equal letters being adjacent.
                    Collections.sort(contactList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Map map1 = (Map) o1;
                            Map map2 = (Map) o2;
                            return map1.get("firstLetter").toString().compareTo(map2.get("firstLetter").toString());
                        }
                    });

                    // buildIndex reads contacts.get(0), so an empty list is skipped here.
                    if (contactList.size() > 0) {
                        buildIndex();
                    }
                }

            }

            @Override
            public void onError(String errMsg, int statusCode) {

            }

            @Override
            public void onComplete() {

            }
        }, baseContext, true);
        // The callback is registered with requestManager before RegionApi starts the fetch.
        requestManager.add(apiCallback);
        RegionApi.fetchAllRegions(apiCallback);
    }

    public final void dismissLetterPopup() {
        // letterPopup is created in showLetterPopup and stays null until the first show.
        letterPopup.dismiss();
    }

    public final void setupAdapter() {
        // A new adapter is built on each setupRecyclerView call; a row tap opens the detail screen
        // for that row's map.
        contactsAdapter = new ContactsAdapter(LayoutInflater.from(this), contacts);
        contactsAdapter.setOnContactsBeanClickListener(new ContactsAdapter.OnContactsBeanClickListener() {
            @Override
            public void onContactsBeanClick(Map contactBean) {
                openIndustryDetail(contactBean);
            }
        });
    }

    public final void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.addItemDecoration(new LetterSectionDecoration(this, letterPositions));

        setupAdapter();

        recyclerView.setAdapter(contactsAdapter);

        IndexBar indexBar = findViewById(R.id.indexbar);
        // IndexBar letters follow the insertion order of letterPositions, which is ascending row
        // position.
        indexBar.setNavigators(new ArrayList<>(letterPositions.values()));
        indexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingStart(String s) {
                showLetterPopup(s);
            }

            @Override
            public void onTouchingEnd(String s) {
                dismissLetterPopup();
            }

            @Override
            public void onTouchingLetterChanged(String s) {
                showLetterPopup(s);
                // Scrolls the row that starts letter s to the top; a letter not in the map causes
                // no scroll.
                for (Integer key : letterPositions.keySet()) {
                    if (letterPositions.get(key).equals(s)) {
                        layoutManager.scrollToPositionWithOffset(key, 0);
                        break;
                    }
                }
            }
        });
    }

    public final void openIndustryDetail(Map contactBean) {
        Intent intent = new Intent(baseContext, IndustryDetailActivity.class);
        // The map's "code" is passed as a String extra; a missing code throws
        // NullPointerException.
        intent.putExtra("code", contactBean.get("code").toString());
        startActivity(intent);
    }

    public final void showLetterPopup(String letterString) {
        /* 展示选中的字母 */
        if (letterPopup == null) {
            // One popup and its view are made once and reused; later calls only change the text.
            view = getLayoutInflater().inflate(R.layout.alert_dialog_letter_hint, null);
            letterPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            letterPopup.setOutsideTouchable(true);
        }
        ((TextView) view.findViewById(R.id.tv_country)).setText(letterString);
        // Showing is posted to the decor view's queue, so it runs after the current call returns
        // rather than inside it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                /*
                 * showAtLocation - 指定父视图，指定对齐方式，在偏移为 x y 的位置显示
                 * */
                letterPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
            }
        });
    }
}
