/*
 * Shows a company's registration details as a scrolling list split into sections. initViews reads
 * the company code and a section index from the launching Intent and starts loadPersonInfo. Its
 * success stores personId and corporateId and chains into loadCompanyDetail, which parses the
 * detail JSON into detail and chains into buildItems. buildItems flattens detail into items, a
 * list of maps each tagged with an "item_type" that the inner adapter uses as its view type, then
 * scrolls to the requested section header. A non-zero response code in either request instead
 * shows a single notice row or an error status.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.utils.SpanUtils;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;

import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 企业工商信息
 */
public class CompanyGongShangActivity extends CommonNavActivity {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;

    public CompanyGongShangAdapter adapter;

    /**
     * Read from the Intent extra "code" and sent to getCompanyByCode; it is only used to resolve
     * corporateId.
     */
    public String companyCode = null;
    public int personId;
    /**
     * Set from person_CompanyVO in loadPersonInfo; loadCompanyDetail sends it, so it must be
     * filled before that request is made.
     */
    public int corporateId;
    /**
     * Rows shared by buildItems, the error paths and the adapter; each entry is a Map whose
     * "item_type" picks the row layout.
     */
    public List items = null;
    /**
     * Parsed from "plain_result" in loadCompanyDetail; the basic-info row reads it directly at
     * bind time rather than through its own item map.
     */
    public Map detail = null;
    /**
     * Intent extra "index", default 0, used as an index into headerPositions: 0 registration, 1
     * shareholders, 2 members, 3 changes, 4 investments.
     */
    public int scrollIndex = 0;
    /**
     * List positions of the section header rows, in the order buildItems appends them.
     */
    public List headerPositions = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_gong_shang;
    }

    @Override
    public void initViews() {
        // items must exist before any response arrives, because both callbacks call items.clear()
        // on their error path.
        items = new ArrayList();
        setupNavigation();
        initViews4();
        // The refresh indicator is started here only; the success and error paths close it with
        // finishRefresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Finds the views, reads the Intent extras, attaches a vertical LinearLayoutManager and the
     * adapter, turns off user refresh and load-more, then starts the first request.
     */
    public final void initViews4() {
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.status_view);

        Intent intent = getIntent();
        companyCode = intent.getStringExtra("code");
        scrollIndex = intent.getIntExtra("index", 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CompanyGongShangAdapter(baseContext);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        // First step of the request chain: person info, then company detail, then buildItems.
        loadPersonInfo(companyCode);
    }

    /**
     * Looks up the company by code. On code 0 it stores the ids and moves on to the detail
     * request; otherwise it replaces the list with one notice row or shows an error status.
     */
    public final void loadPersonInfo(String str) {

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String msg, int code) {
                // Transport or server failures go straight to showResult with the message and code
                // received.
                showResult(msg, code, refreshLayout, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                Number code = (Number) resultMap.get("code");
                if (code.intValue() == 0) {
                    Map person_CompanyVO = (Map) resultMap.get("person_CompanyVO");
                    // Ids are read as Number and narrowed with intValue, so any numeric type the
                    // JSON parser produced works; 12.0 becomes 12.
                    Number personIdNumber = (Number) person_CompanyVO.get("id");
                    personId = personIdNumber.intValue();
                    Number corporateIdNumber = (Number) person_CompanyVO.get("corporateId");
                    corporateId = corporateIdNumber.intValue();

                    onPersonInfoLoaded(CompanyGongShangActivity.this);
                } else {
                    // Error path: the list is emptied first. A code in RDConstants.errorCodes
                    // becomes one row of type 100001 carrying that code, which the adapter binds
                    // through showTipByCode; any other code shows the generic error string with
                    // code 80003.
                    items.clear();
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        //次数超限
                        Map<String, Object> item = new HashMap<>();
                        item.put("item_type", 100001);
                        item.put("type", "company_detail_visit_overrun");
                        item.put("code", code);
                        items.add(item);
                    } else {
                        String message = getString(R.string.error);
                        showResult(message, 80003, refreshLayout, statusView);
                    }
                    // Both indicators are closed and the adapter notified, so the notice row or
                    // the emptied list is drawn.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The callback is wrapped and registered with requestManager before the request is issued.
        ApiCallback apiCallback = new ApiCallback(callback);
        requestManager.add(apiCallback);
        CompanyApi.getCompanyByCode(str, apiCallback);
    }

    /**
     * Static hand-off from the anonymous callback back to the activity, which runs the next
     * request.
     */
    public static void onPersonInfoLoaded(CompanyGongShangActivity activity) {
        activity.loadCompanyDetail();
    }

    /**
     * Requests the detail by corporateId set in loadPersonInfo. On code 0 it parses the
     * "plain_result" string into detail and builds the rows; other codes follow the same
     * notice-or-error path as loadPersonInfo.
     */
    public final void loadCompanyDetail() {
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String msg, int code) {
                showResult(msg, code, refreshLayout, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                Number code = (Number) resultMap.get("code");
                if (code.intValue() == 0) {
                    // "plain_result" holds JSON text. It is turned into a String, then parsed with
                    // RDConstants.config and RDConstants.mapType.
                    String plainString = resultMap.get("plain_result").toString();
                    detail = (Map) RDConstants.config.fromJson(plainString,
                            RDConstants.mapType);

                    onDetailLoaded(CompanyGongShangActivity.this);
                } else {
                    items.clear();
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        //次数超限
                        Map<String, Object> item = new HashMap<>();
                        item.put("item_type", 100001);
                        item.put("type", "company_detail_visit_overrun");
                        item.put("code", code);
                        items.add(item);
                    } else {
                        String message = getString(R.string.error);
                        showResult(message, 80003, refreshLayout, statusView);
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Unlike the first request, this ApiCallback also receives baseContext and true.
        ApiCallback apiCallback = new ApiCallback(callback, baseContext, true);
        requestManager.add(apiCallback);
        CompanyApi.getCompanyDetail(corporateId, apiCallback);
    }

    /**
     * Gives the adapter the Context used to read resources in showTipByCode.
     */
    public static Context getResourceContext(CompanyGongShangActivity ctx) {
        return ctx.baseContext;
    }

    /**
     * Gives the adapter the Context used to build the Intent that opens WebViewActivity.
     */
    public static Context getIntentContext(CompanyGongShangActivity ctx) {
        return ctx.baseContext;
    }

    /**
     * Static hand-off that builds the list once detail has been parsed.
     */
    public static void onDetailLoaded(CompanyGongShangActivity activity) {
        activity.buildItems();
    }

    /**
     * Rebuilds the whole list from detail in a fixed order: registration, shareholders, members,
     * changes, investments. Each section is one header row (item_type 0) followed by its data
     * rows, or by a single placeholder row (item_type 6) when ObjectUtils.isEmpty reports the list
     * or it has no entries. So every header is followed by at least one row.
     */
    public final void buildItems() {
        items.clear();
        Map<String, Object> e = null;
        Map<String, Object> item = new HashMap<>();
        item.put("item_type", 0);
        item.put("hiden_top_view", true);
        item.put("title", "注册信息");
        items.add(item);
        // The registration header is the first row added, so its position is 0.
        headerPositions.add(0);
        item = new HashMap<>();
        // The basic-info row carries no data of its own; onBindViewHolder fills it from detail.
        item.put("item_type", 1);
        items.add(item);

        item = new HashMap<>();
        item.put("item_type", 0);
        item.put("hiden_top_view", false);
        item.put("title", "股东信息");
        items.add(item);
        // A header's position is the list size minus one right after it is added. With two
        // investors, positions run 0 registration header, 1 basic info, 2 shareholder header, 3
        // and 4 investors, 5 members header, so the first entries are 0, 2, 5.
        headerPositions.add(items.size() - 1);

        if (!ObjectUtils.isEmpty((detail.get("investors")))) {
            List investors = (List) detail.get("investors");
            if (investors.size() > 0) {
                for (int i = 0; i < investors.size(); i++) {
                    // Each investor map from detail is tagged in place and added as-is, so detail
                    // and items hold the same map objects.
                    e = (Map<String, Object>) investors.get(i);
                    e.put("item_type", 2);
                    items.add(e);
                }
            } else {
                // A present but empty list still gets one placeholder row, type 6.
                e = new HashMap<>();
                e.put("item_type", 6);
                items.add(e);
            }
        } else {
            // A missing or empty "investors" value also gets the placeholder, so the header never
            // stands alone.
            e = new HashMap<>();
            e.put("item_type", 6);
            items.add(e);
        }

        item = new HashMap<>();
        item.put("item_type", 0);
        item.put("hiden_top_view", false);
        item.put("title", "主要成员");
        items.add(item);
        headerPositions.add(items.size() - 1);

        // Same pattern for members, tagged type 3.
        if (!ObjectUtils.isEmpty((detail.get("members")))) {
            List members = (List) detail.get("members");
            if (members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    e = (Map<String, Object>) members.get(i);
                    e.put("item_type", 3);
                    items.add(e);
                }
            } else {
                e = new HashMap<>();
                e.put("item_type", 6);
                items.add(e);
            }
        } else {
            e = new HashMap<>();
            e.put("item_type", 6);
            items.add(e);
        }

        item = new HashMap<>();
        item.put("item_type", 0);
        item.put("hiden_top_view", false);
        item.put("title", "工商变更");
        items.add(item);
        headerPositions.add(items.size() - 1);

        // Same pattern for change records, tagged type 4.
        if (!ObjectUtils.isEmpty((detail.get("changeInfo")))) {
            List changeInfo = (List) detail.get("changeInfo");
            if (changeInfo.size() > 0) {
                for (int i = 0; i < changeInfo.size(); i++) {
                    e = (Map<String, Object>) changeInfo.get(i);
                    e.put("item_type", 4);
                    items.add(e);
                }
            } else {
                e = new HashMap<>();
                e.put("item_type", 6);
                items.add(e);
            }
        } else {
            e = new HashMap<>();
            e.put("item_type", 6);
            items.add(e);
        }

        item = new HashMap<>();
        item.put("item_type", 0);
        item.put("hiden_top_view", false);
        item.put("title", "对外投资");
        items.add(item);
        headerPositions.add(items.size() - 1);

        // Same pattern for outward investments, tagged type 5.
        if (!ObjectUtils.isEmpty((detail.get("invests")))) {
            List invests = (List) detail.get("invests");
            if (invests.size() > 0) {
                for (int i = 0; i < invests.size(); i++) {
                    e = (Map<String, Object>) invests.get(i);
                    e.put("item_type", 5);
                    items.add(e);
                }
            } else {
                e = new HashMap<>();
                e.put("item_type", 6);
                items.add(e);
            }
        } else {
            e = new HashMap<>();
            e.put("item_type", 6);
            items.add(e);
        }

        // Close the refresh indicator, then notify, so the full list is laid out before the
        // scroll.
        refreshLayout.finishRefresh();
        adapter.notifyDataSetChanged();

        // Jumps to the header chosen by scrollIndex; an "index" extra of 2 lands on the 工商变更
        // header.
        recyclerView.scrollToPosition((int) headerPositions.get(scrollIndex));
    }

    /**
     * Sets the title; the back button calls onBackPressed and the right button does nothing.
     */
    public final void setupNavigation() {
        NavigationView navigationView = getNavigationView();
        navigationView.setTitleView("工商信息");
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

    /**
     * Inner adapter that reads the activity's items and detail directly; each row's view type is
     * its "item_type" value.
     */
    public class CompanyGongShangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LayoutInflater inflater;

        public CompanyGongShangAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while items is null.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map<String, Object> item = (Map<String, Object>) items.get(position);
            // The value is printed and then parsed, so it must print as a whole number; buildItems
            // and the notice row always store an int.
            int item_type = Integer.valueOf(item.get("item_type").toString()).intValue();
            return item_type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Maps each type to a layout and holder: 100001 notice, 0 header, 1 basic info, 2
            // shareholder, 3 member, 4 change, 5 investment, 6 empty placeholder (which reuses the
            // investment layout).
            if (viewType == 100001) {
                View view = inflater.inflate(R.layout.search_noticebar_layout, parent, false);
                VisitOverrunViewHolder holder = new VisitOverrunViewHolder(view);
                return holder;
            } else if (viewType == 0) {
                View view = inflater.inflate(R.layout.company_gong_shang_top_view, parent, false);
                TopViewHolder holder = new TopViewHolder(view);
                return holder;
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.layout_company_gong_shang_basic_info, parent, false);
                BasicInfoHolder holder = new BasicInfoHolder(view);
                return holder;
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.layout_company_gong_shang_shareholder, parent, false);
                ShareholderHolder holder = new ShareholderHolder(view);
                return holder;
            } else if (viewType == 3) {
                View view = inflater.inflate(R.layout.layout_company_gong_shang_member, parent, false);
                MemberHolder holder = new MemberHolder(view);
                return holder;
            } else if (viewType == 5) {
                View view = inflater.inflate(R.layout.layout_company_gong_shang_invest, parent, false);
                InvestHolder holder = new InvestHolder(view);
                return holder;
            } else if (viewType == 4) {
                View view = inflater.inflate(R.layout.layout_company_gong_shang_change_info, parent, false);
                ChangeInfoHolder holder = new ChangeInfoHolder(view);
                return holder;
            } else if (viewType == 6) {
                View view = inflater.inflate(R.layout.layout_company_gong_shang_invest, parent, false);
                EmptyInfoHolder holder = new EmptyInfoHolder(view);
                return holder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Type 6 has no branch here, because EmptyInfoHolder sets its text when it is created.
            Map<String, Object> item = (Map<String, Object>) items.get(position);
            int itemType = Integer.valueOf(item.get("item_type").toString()).intValue();
            if (itemType == 100001) {
                VisitOverrunViewHolder noticeHolder = (VisitOverrunViewHolder) holder;
                int code = Integer.valueOf(item.get("code").toString()).intValue();
                showTipByCode(noticeHolder, code);
            } else if (itemType == 0) {
                TopViewHolder topViewHolder = (TopViewHolder) holder;
                // Only the registration header stores true, so topView is hidden for the first
                // section and shown for all the others.
                boolean hidenTopView = Boolean.valueOf(item.get("hiden_top_view").toString()).booleanValue();
                if (hidenTopView) {
                    topViewHolder.topView.setVisibility(View.GONE);
                } else {
                    topViewHolder.topView.setVisibility(View.VISIBLE);
                }
                topViewHolder.titleText.setText(item.get("title").toString());
            } else if (itemType == 1) {
                BasicInfoHolder basicInfoHolder = (BasicInfoHolder) holder;
                // Name, legal person, registered capital and business scope are printed with
                // toString with no empty check, unlike establishTime and industry.
                basicInfoHolder.nameText.setText(detail.get("name").toString());
                basicInfoHolder.legalPersonText.setText(detail.get("legalPersonName").toString());
                basicInfoHolder.regCapitalText.setText(detail.get("regCapital").toString());

                String establishTime = "未知";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                if (!ObjectUtils.isEmpty(detail.get("establishTime"))) {
                    // establishTime goes through its string form to a long, then
                    // TimeUtils.millis2String formats it with yyyy-MM-dd in the default locale. It
                    // stays "未知" when ObjectUtils.isEmpty holds for the value.
                    long canshu = Long.valueOf(detail.get("establishTime") + "").longValue();
                    establishTime = TimeUtils.millis2String(canshu, sdf);
                }
                basicInfoHolder.establishTimeText.setText(establishTime);
                // When ObjectUtils.isEmpty holds, industry text is left unset. This is safe from
                // stale text only because there is exactly one basic-info row.
                if (!ObjectUtils.isEmpty(detail.get("industry"))) {
                    basicInfoHolder.industryText.setText(detail.get("industry").toString());
                }
                basicInfoHolder.businessScopeText.setText(detail.get("businessScope").toString());
            } else if (itemType == 2) {
                ShareholderHolder shareholderHolder = (ShareholderHolder) holder;
                String shareholderName = item.get("name").toString();
                // long names stack name and rate vertically
                if (shareholderName.length() > 8) {
                    // Both branches set orientation and both layout params, because recycled
                    // holders keep whatever the previous shareholder set. A 9-character name
                    // stacks the name and rate; an 8-character name keeps them side by side.
                    shareholderHolder.capitalLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    shareholderHolder.nameLayout.setLayoutParams(paramsName);

                    LinearLayout.LayoutParams paramsRate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    shareholderHolder.rateLayout.setLayoutParams(paramsRate);
                } else {
                    shareholderHolder.capitalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Zero width with weight 1.0 on both name and rate splits the row evenly
                    // between them.
                    LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    shareholderHolder.nameLayout.setLayoutParams(paramsName);

                    LinearLayout.LayoutParams paramsRate = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    shareholderHolder.rateLayout.setLayoutParams(paramsRate);
                }
                shareholderHolder.shareholderNameText.setText(item.get("name").toString());
                shareholderHolder.shareholderTypeText.setText(item.get("type").toString());

                // Only the first should_capitals entry's rate is shown. If any level is missing or
                // StringUtils.isEmpty holds for the result, a dash placeholder is shown instead.
                String shouldCapitalRate = "";
                if (!ObjectUtils.isEmpty(item.get("should_capitals"))) {
                    List should_capitals = (List) item.get("should_capitals");
                    if (!ObjectUtils.isEmpty(should_capitals)) {
                        Map should_capitalsFirst = (Map) should_capitals.get(0);
                        if (!ObjectUtils.isEmpty(should_capitalsFirst)) {
                            if (!ObjectUtils.isEmpty(should_capitalsFirst.get("rate"))) {
                                shouldCapitalRate = should_capitalsFirst.get("rate").toString();
                            }
                        }
                    }
                }
                if (StringUtils.isEmpty(shouldCapitalRate)) {
                    shouldCapitalRate = "  -  ";
                }
                shareholderHolder.shareRateText.setText(shouldCapitalRate);
            } else if (itemType == 3) {
                MemberHolder memberHolder = (MemberHolder) holder;
                // A full-width colon is appended to the position, so "董事" shows as "董事：".
                String positionStr = item.get("position").toString() + "：";
                memberHolder.positionText.setText(positionStr);
                memberHolder.memberNameText.setText(item.get("name").toString());
            } else if (itemType == 5) {
                InvestHolder investHolder = (InvestHolder) holder;
                investHolder.nameText.setText(item.get("name").toString());
            } else if (itemType == 4) {
                ChangeInfoHolder changeInfoHolder = (ChangeInfoHolder) holder;
                // Each change row shows time, item, before and after values as their plain
                // strings.
                changeInfoHolder.changeTimeText.setText(item.get("changeTime").toString());
                changeInfoHolder.changeItemText.setText(item.get("changeItem").toString());
                changeInfoHolder.contentBeforeText.setText(item.get("contentBefore").toString());
                changeInfoHolder.contentAfterText.setText(item.get("contentAfter").toString());
            }
        }

        /**
         * Fills the notice row by code. For -105, -106, -108 and -109 it shows a highlighted link
         * that opens WebViewActivity. For -110 and -111 it shows the trial-account text, and for
         * -112 and -113 the unusual-access text. Any other code leaves the layout's own text.
         */
        public final void showTipByCode(VisitOverrunViewHolder holder, int code) {
            switch (code) {
                case -105:
                case -106:
                case -108:
                case -109:
                    // SpanUtils.highlight gets the color, the full sentence and the trailing
                    // phrase to color; the color is resolved with a null theme.
                    SpannableString spanString = SpanUtils.highlight(getResourceContext(CompanyGongShangActivity.this).getResources().getColor(R.color.blue_0057E2, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
                    holder.titleText.setText(spanString);
                    holder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The Intent is built from baseContext but started from the activity,
                            // with "type" and "name" extras for the web page.
                            Intent intent = new Intent(getIntentContext(CompanyGongShangActivity.this), WebViewActivity.class);
                            intent.putExtra("type", "apply_the_org_account");
                            intent.putExtra("name", "申请试用机构账户");
                            CompanyGongShangActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case -110:
                case -111:
                    holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                    break;
                case -112:
                case -113:
                    holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                    break;
                default:
                    break;
            }
        }

        /**
         * Holds the four text views of one change record.
         */
        public class ChangeInfoHolder extends RecyclerView.ViewHolder {

            public TextView changeTimeText;
            public TextView changeItemText;
            public TextView contentBeforeText;
            public TextView contentAfterText;

            public ChangeInfoHolder(@NonNull View itemView) {
                super(itemView);
                changeTimeText = itemView.findViewById(R.id.change_time);
                changeItemText = itemView.findViewById(R.id.change_item);
                contentBeforeText = itemView.findViewById(R.id.content_before);
                contentAfterText = itemView.findViewById(R.id.content_after);
            }
        }

        /**
         * Holds the single name text of an investment row.
         */
        public class InvestHolder extends RecyclerView.ViewHolder {

            public TextView nameText;

            public InvestHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
            }
        }

        /**
         * Holds the six text views of the single basic-info row.
         */
        public class BasicInfoHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public TextView legalPersonText;
            public TextView regCapitalText;
            public TextView establishTimeText;
            public TextView industryText;
            public TextView businessScopeText;

            public BasicInfoHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
                legalPersonText = itemView.findViewById(R.id.legal_person);
                establishTimeText = itemView.findViewById(R.id.establish_time);
                regCapitalText = itemView.findViewById(R.id.reg_capital);
                industryText = itemView.findViewById(R.id.industry);
                businessScopeText = itemView.findViewById(R.id.business_scope);
            }
        }

        /**
         * Sets its text and color once at creation, since no bind step runs for type 6; it uses
         * the investment layout's "name" view.
         */
        public class EmptyInfoHolder extends RecyclerView.ViewHolder {

            public TextView emptyText;

            public EmptyInfoHolder(@NonNull View itemView) {
                super(itemView);
                emptyText = itemView.findViewById(R.id.name);
                emptyText.setText("暂无此信息");
                emptyText.setTextColor(getColor(R.color.black_222222));
            }
        }

        /**
         * Holds the name and position texts of one member row.
         */
        public class MemberHolder extends RecyclerView.ViewHolder {

            public TextView memberNameText;
            public TextView positionText;

            public MemberHolder(@NonNull View itemView) {
                super(itemView);
                memberNameText = itemView.findViewById(R.id.member_name);
                positionText = itemView.findViewById(R.id.position);
            }
        }

        /**
         * Holds the shareholder texts and the three layouts whose orientation and weights change
         * with the name's length.
         */
        public class ShareholderHolder extends RecyclerView.ViewHolder {

            public TextView shareholderNameText;
            public TextView shareholderTypeText;
            public TextView shareRateText;
            public LinearLayout capitalLayout;
            public LinearLayout nameLayout;
            public LinearLayout rateLayout;

            public ShareholderHolder(@NonNull View itemView) {
                super(itemView);
                shareholderNameText = itemView.findViewById(R.id.shareholder_name);
                shareholderTypeText = itemView.findViewById(R.id.shareholder_type);
                shareRateText = itemView.findViewById(R.id.share_rate);
                capitalLayout = itemView.findViewById(R.id.capital_layout);
                nameLayout = itemView.findViewById(R.id.name_layout);
                rateLayout = itemView.findViewById(R.id.rate_layout);
            }
        }

        /**
         * Holds a header's title and the topView that hiden_top_view shows or hides.
         */
        public class TopViewHolder extends RecyclerView.ViewHolder {

            public View topView;
            public TextView titleText;

            public TopViewHolder(View itemView) {
                super(itemView);
                topView = itemView.findViewById(R.id.top_view);
                titleText = itemView.findViewById(R.id.title);
            }
        }
    }
}
