/*
 * Base fragment for investor-detail pages. It supplies a shared recycler and refresh layout, the
 * data list, the investor identifiers taken from the arguments, and a helper that fills a
 * visit-overrun header by result code. allocInstance builds a subclass from its class name and
 * attaches the arguments, which initData reads back later. Subclasses must call super.initData
 * before using dataArr or the views.
 */
package com.calderex.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;

import com.calderex.R;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.calderex.utils.SpanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestorDetailBaseFragment extends BaseFragment {

    /**
     * Stays null until initData runs. Subclasses hand this same list to their adapters.
     */
    public List dataArr = null;//数据集合

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    //当前投资机构id
    public int investorId;
    public String investorCode;
    public String investorName;

    // item ViewHolder
    public Map getViewHolderMap() {
        // Returns the live map, so callers share and can modify the same instance.
        return viewHolderMap;
    }
    public Map<Integer, RecyclerView.ViewHolder> viewHolderMap = new HashMap();

    /**
     * className must be the fully qualified name of a subclass with a public no-argument
     * constructor, since Class.forName(...).newInstance() is used. The bundle keys here must match
     * the ones read in initData. The code and name are stored with putSerializable but read back
     * with getString, which works because the stored values are Strings.
     */
    public static InvestorDetailBaseFragment allocInstance(String investorCode, int investorId, String investorName, String className){
        InvestorDetailBaseFragment fragment = null;
        try {
            fragment = (InvestorDetailBaseFragment) Class.forName(className).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("investorCode", investorCode);
        bundle.putSerializable("investorName", investorName);
        bundle.putInt("investorId", investorId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override
    public void initData() {
        // A new list is made on each initData call, so any adapter built earlier keeps the old
        // list.
        dataArr = new ArrayList();

        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: investorId is 0 and investorCode and
        // investorName are null.
        if (bundle != null) {
            investorCode = bundle.getString("investorCode");
            investorId = bundle.getInt("investorId");
            investorName = bundle.getString("investorName");
        }

        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout)mView.findViewById(R.id.refresh_layout);
    }

    // 处理访问异常
    public void handleTheVisitOverrun(VisitOverrunViewHolder viewHolder, int code) {
        // The codes fall into three groups, and any other code leaves titleText unchanged. Only
        // the first group highlights the trailing link text and makes the title tappable. A tap
        // opens WebViewActivity with type and name extras.
        if (code == -105 || code == -106 || code == -108 || code == -109) { // 个人账户
            SpannableString message = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme,null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
            viewHolder.titleText.setText(message);
            viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "apply_the_org_account");
                    intent.putExtra("name", "申请试用机构账户");
                    startActivity(intent);
                }
            });
        } else if (code == -110 || code == -111) { // 试用账户
            viewHolder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
        } else if (code == -112 || code == -113) { // 访问异常
            viewHolder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
        }
    }
}
