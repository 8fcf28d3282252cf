/*
 * Shows a feedback form where the user picks one or more section tags from a four-column grid and
 * types a description, then posts both to a feedback endpoint. The intent extras "code" and "type"
 * choose the tag list, the title and the target URL: "company" picks the first label list, and any
 * other value, including null, picks the second. Tag state lives in one list of maps, each holding
 * a "name" and a 0/1 "selected" value. The adapter's click handler writes to that list, and
 * hasSelectedTag and postFeedback read from it. Every text change and every tag tap re-checks the
 * submit button, which turns blue and enabled only when both trimmed text and a selected tag
 * exist.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.calderex.module.industry.activity.GridDividerItemDecoration;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyFeedBackActivity extends CommonNavActivity {
    public EditText feedbackInput;
    public Button submitButton;
    public RecyclerView recyclerView;
    public SelectTagAdapter adapter;
    /**
     * Holds raw HashMaps with keys "name" and "selected". After setItems, the adapter holds this
     * same instance.
     */
    public List items = null;
    public ConstraintLayout contentLayout3;
    public String type;
    public String code;
    /**
     * Twelve labels for the company case, which fill exactly three rows of the four-column grid.
     */
    public String[] tabs1 = {"基本信息", "标签画像", "所属赛道", "公司简介", "公司动态", "工商信息", "融资历程", "团队成员", "招聘信息", "相关新闻", "竞争对手", "其他"};
    /**
     * Ten labels for the other case, so the last grid row holds two.
     */
    public String[] tabs2 = {"基本信息", "机构简介", "公司动态", "投资动向", "投资阶段", "投资事件", "相关新闻", "联系方式", "管理基金", "其他"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_feed_back;
    }


    @Override
    public void initViews() {
        items = new ArrayList();
        // This must run before the type check below, because it reads type and code from the
        // intent. Without it, type is still null and the second list is always shown.
        initNavigation();
        feedbackInput = findViewById(R.id.input);
        submitButton = findViewById(R.id.submit);
        contentLayout3 = findViewById(R.id.content3);
        recyclerView = findViewById(R.id.recyclerView);

        adapter = new SelectTagAdapter(baseContext);
        // Here -1 means MATCH_PARENT for both width and height. The dp18 margins apply on the left
        // and right only.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -1);
        int space = (int) baseContext.getResources().getDimension(R.dimen.dp18);
        params.setMargins(space, 0, space, 0);
        recyclerView.setLayoutParams(params);
        // The same dp18 value sets the spacing drawn between grid cells.
        GridDividerItemDecoration g = new GridDividerItemDecoration(space, baseContext.getResources().getColor(R.color.colorLine, null));
        recyclerView.addItemDecoration(g);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(baseContext, 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        if (StringUtils.equals(type, "company")) {
            for (int i = 0; i < tabs1.length; i++) {
                Map m = new HashMap();
                m.put("name", tabs1[i]);
                // Each tag starts as Integer 0. Other code tests equals(1) and casts to Number, so
                // the value must stay an Integer.
                m.put("selected", 0);
                items.add(m);

            }
        } else {
            for (int i = 0; i < tabs2.length; i++) {
                Map m = new HashMap();
                m.put("name", tabs2[i]);
                m.put("selected", 0);
                items.add(m);
            }

        }

        // Passes the list itself, so the adapter's toggles are visible to hasSelectedTag and
        // postFeedback.
        adapter.setItems(items);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String input = feedbackInput.getText().toString().trim();
                // This listener checks only the text. The need for a tag is enforced only through
                // the button's enabled state.
                if (!StringUtils.isEmpty(input)) {
                    postFeedback(input);
                } else {
                    ToastUtils.showLong("请输入反馈内容！");
                }
            }
        });

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Enabling needs both non-blank text and at least one selected
                // tag.
                if (s.toString().trim().length() > 0 && hasSelectedTag()) {
                    submitButton.setBackground(getDrawable(R.drawable.bg_corner_blue));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackground(getDrawable(R.drawable.bg_corner_grey));
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disables the button again whenever the trimmed text is empty, for example when
                // only spaces remain.
                if ((s.toString().trim().length() <= 0)) {
                    submitButton.setBackground(getDrawable(R.drawable.bg_corner_grey));
                    submitButton.setEnabled(false);
                }

            }
        });

    }

    /**
     * Builds a map with "desc" and "url" from the selected tags, the input and the intent extras,
     * then sends it through BookmarkApi. The callback is registered with requestManager before the
     * request starts.
     */
    public final void postFeedback(String input) {

        ApiCallback callback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                // A code of 0 swaps the contents of content3 for the success layout. Any other
                // code shows a retry toast and leaves the form in place.
                if (code.intValue() == 0) {
                    contentLayout3.removeAllViews();
                    View view2 = LayoutInflater.from(baseContext).inflate(R.layout.activity_company_feed_success, null);
                    contentLayout3.addView(view2);

                } else {
                    ToastUtils.showShort("出错了再试一下");
                }
            }

            @Override
            public void onError(String errorDesc, int errorCode) {
                ToastUtils.showShort(errorDesc);
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(callback);
        Map data = new HashMap();
        List selectedTags = new ArrayList();
        // Collects the names whose "selected" equals Integer 1, keeping list order.
        for (int i = 0; i < items.size(); i++) {
            Map item1 = (Map) items.get(i);
            Object selected = item1.get("selected");
            if (selected.equals(1)) {
                selectedTags.add(item1.get("name").toString());
            }
        }

        String desc = "";
        // Joins the names with commas and no trailing comma. Selecting the first and third company
        // labels gives "first,third".
        for (int i = 0; i < selectedTags.size(); i++) {
            if (i == 0) {
                desc = selectedTags.get(0).toString();
            } else {
                desc += ("," + selectedTags.get(i).toString());
            }

        }

        // With input "abc", desc becomes the joined names, then the fixed comma-led label, then
        // "abc". With no tag selected, desc is empty and the value starts with that comma.
        data.put("desc", desc + ",详细描述：" + input);
        String url;
        if (StringUtils.equals(type, "company")) {
            // The URL points at the overview page of the company or investor given by the code
            // extra.
            url = ApiConfig.BASE_URL + "/company/" + code + "/overview";
        } else {
            url = ApiConfig.BASE_URL + "/investor/" + code + "/overview";
        }
        data.put("url", url);

        BookmarkApi.postFeedback(data, callback);
    }


    /**
     * Sets the back button to behave like a system back press. It also loads code and type from
     * the intent, which initViews and postFeedback rely on, and titles the bar by type.
     */
    public final void initNavigation() {
        NavigationView navigationView = getNavigationView();

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onRightClick(View menuView) {

            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        type = intent.getStringExtra("type");
        if (StringUtils.equals(type, "company")) {

            navigationView.setTitleView("公司反馈");
        } else {
            navigationView.setTitleView("机构反馈");
        }
    }

    /**
     * Stops at the first map whose "selected" equals 1. It returns false for an empty list.
     */
    public final boolean hasSelectedTag() {
        boolean flag = false;
        for (int i = 0; i < items.size(); i++) {
            Map map = (Map) items.get(i);
            if (map.get("selected").equals(1)) {
                flag = true;
                break;
            }
        }
        return flag;

    }


    public class SelectTagAdapter extends RecyclerView.Adapter {
        public Context context;

        /**
         * Null until setItems is called, which is why getItemCount guards against null.
         */
        public List<Map> items = null;
        public LayoutInflater inflater;

        public SelectTagAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the reference and redraws every cell.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public View rootView;

            public TagViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tag_name);
                ConstraintLayout contentLayout = itemView.findViewById(R.id.content);

                this.rootView = itemView;
                // A white cell background, so the divider colour shows only in the gaps between
                // cells.
                itemView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite, null));

            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_style, parent, false);
            return new TagViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Map item = items.get(position);

            TagViewHolder holder1 = (TagViewHolder) holder;
            holder1.name.setText(item.get("name").toString());
            holder1.name.setTextSize(13);

            // Captured by the click listener below, so a tap toggles based on the value at bind
            // time.
            Number selected = (Number) item.get("selected");

            if (selected.intValue() == 0) {
                holder1.name.setTextColor(context.getResources().getColor(R.color.color_gray_v3, null));
                holder1.name.setBackgroundResource(R.drawable.bg_tag_unselect);
            } else {
                holder1.name.setTextColor(context.getResources().getColor(R.color.colorWhite, null));
                holder1.name.setBackgroundResource(R.drawable.bg_tag_select);
            }

            holder1.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips 0 to 1 or 1 to 0 inside the shared map. notifyItemChanged then rebinds
                    // this cell, which refreshes its colours and the captured value for the next
                    // tap.
                    if (selected.intValue() == 0) {
                        item.put("selected", 1);
                    } else {
                        item.put("selected", 0);
                    }

                    String input = feedbackInput.getText().toString().trim();
                    // Repeats the text watcher's rule, so that selecting or clearing a tag updates
                    // the button without any typing.
                    if (!hasSelectedTag() || (input.length() <= 0)) {
                        submitButton.setBackground(getDrawable(R.drawable.bg_corner_grey));
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setBackground(getDrawable(R.drawable.bg_corner_blue));
                        submitButton.setEnabled(true);
                    }

                    notifyItemChanged(position);

                }
            });


        }

        @Override
        public int getItemCount() {
            // Returns 0 before setItems has been called.
            return items == null ? 0 : items.size();
        }
    }
}
