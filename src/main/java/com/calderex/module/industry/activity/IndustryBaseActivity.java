/*
 * Base screen for industry pages: initViews wires the back button and looks up the list, refresh
 * and status views. It unpacks the industry map passed in the launching Intent into public fields.
 * handleTheVisitOverrun turns a negative result code into a notice in a title row, and one group
 * of codes also makes that notice open an account application page.
 */
package com.calderex.module.industry.activity;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;

import com.calderex.R;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.calderex.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class IndustryBaseActivity extends CommonNavActivity {

    public NavigationView navigationView;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    public int industryId;
    public String keyword;
    public String code;
    public List dataList = null;
    public Map industryBaseInfo = null;

    @Override
    public void initViews() {

        // A fresh empty list is created on every initViews call, so any data held by an earlier
        // list is dropped.
        dataList = new ArrayList();
        navigationView = this.getNavigationView();
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        statusView = findViewById(R.id.status_view);
        // Precondition: the Intent must carry a serialized Map under "baseInfo" with non-null
        // "id", "name" and "code" entries, or the cast or the following get calls throw.
        industryBaseInfo = (Map) getIntent().getSerializableExtra("baseInfo");
        // Casting to Number accepts any numeric type the server map holds; for example, a Double
        // 12.0 or a Long 12 both become 12.
        industryId = ((Number) industryBaseInfo.get("id")).intValue();
        keyword = industryBaseInfo.get("name").toString();
        code = industryBaseInfo.get("code").toString();

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }


    /**
     * The code is matched by value only; any code outside the listed groups leaves the title row
     * untouched.
     */
    public void handleTheVisitOverrun(VisitOverrunViewHolder titleViewHolder, int code) {

        switch (code) {
            case -105:
            case -106:
            case -108:
            case -109: {

                // Only the trailing substring of the prompt is drawn in the theme color, marking
                // it as the tappable part.
                SpannableString sb = SpanUtils.highlight
                        (baseContext.getResources().getColor(R.color.color_theme, null),
                                "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
                titleViewHolder.titleText.setText(sb);
                titleViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The web page is chosen by the "type" extra, and "name" supplies its
                        // title text.
                        Intent intent = new Intent(baseContext, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        startActivity(intent);
                    }
                });
                break;
            }
            case -110:
            case -111:
                titleViewHolder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                break;
            case -112:
            case -113: {
                titleViewHolder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                break;
            }

            default:
                break;


        }
    }


}
