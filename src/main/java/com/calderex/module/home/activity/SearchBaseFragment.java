/*
 * Backs search-result fragments that show rows in a RecyclerView inside a SmartRefreshLayout.
 * allocInstance builds a subclass by class name and stores the search title in its arguments, and
 * initData reads the title back and binds the views. The helpers turn access-limit codes into a
 * message, either inline in an overrun row or in a dialog. Opening a report first checks a local
 * preferences store, then asks the server, and launches the PDF viewer when access is allowed.
 */
package com.calderex.module.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;

import com.calderex.R;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.SpanUtils;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBaseFragment extends BaseFragment {

    public RecyclerView          recyclerView;
    public SmartRefreshLayout refreshLayout;
    public String                searchTitle = null;

    /**
     * initData creates this list, and subclasses hand the same reference to their adapter, so
     * after that it must be changed in place rather than reassigned.
     */
    public List dataArr        = null;

    /**
     * fragmentName must be the fully qualified name of a SearchBaseFragment subclass with a public
     * no-argument constructor; reflection exceptions are printed and not rethrown.
     */
    public static SearchBaseFragment allocInstance(String title, String fragmentName) {
        SearchBaseFragment fragment = null;

        try {
            fragment = (SearchBaseFragment) Class.forName(fragmentName).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Bundle args = new Bundle();
        // The title is stored under "searchTitle", the key initData reads with getString.
        args.putSerializable("searchTitle", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override
    public void initData() {
        // A new empty list on each initData call, so rows from an earlier call are not kept.
        dataArr = new ArrayList();

        Bundle arguments = getArguments();
        if (arguments != null) {
            searchTitle = arguments.getString("searchTitle");
        }

        // mView is read here, so initData must run after the layout from getLayoutId has been
        // inflated.
        recyclerView = (RecyclerView)mView.findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refresh_layout);
    }

    /**
     * Codes -105, -106, -108 and -109 get a highlighted message whose click opens WebViewActivity
     * with type apply_the_org_account, -110/-111 and -112/-113 get plain text, and any other code
     * leaves the title view as it was.
     */
    public void handleTheVisitOverrun(VisitOverrunViewHolder overrunViewHolder, int code) {
        switch (code) {
            case -105:
            case -106:
            case -108:
            case -109: {
                String describeText = "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>";
                // SpanUtils.highlight is given the theme colour, the full text and the tail phrase
                // that acts as the link.
                SpannableString theString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), describeText, "请申请试用机构账户>>");
                overrunViewHolder.titleText.setText(theString);

                overrunViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        startActivity(intent);
                    }
                });
                break;
            }

            case -110:
            case -111: {
                overrunViewHolder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                break;
            }

            case -112:
            case -113: {
                overrunViewHolder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                break;
            }
        }
    }

    /**
     * reportMap must hold fileid, filename and title; for fileid 42 and filename a.pdf the URL is
     * BASE_URL + "/file/report/42/a.pdf", and the whole map is also passed as a Serializable
     * extra.
     */
    public void jumpPDFActivity(Map reportMap) {
        String baseUrl = ApiConfig.BASE_URL + "/file/report/";
        String urlString = baseUrl + reportMap.get("fileid") + "/" + reportMap.get("filename").toString();

        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("url", urlString);
        intent.putExtra("name", reportMap.get("title").toString());
        intent.putExtra("map", (Serializable) reportMap);

        startActivity(intent);
    }

    public void getReportPermission(final Map reportMap) {
        String reportId = reportMap.get("fileid").toString();
        // contains() is turned into a string and parsed back, so hasPermission is true only when
        // the named preferences file has a key equal to the file id.
        String key = String.valueOf(SPUtils.getInstance("SPUtils_reports_data_file_name").contains(reportId));
        boolean hasPermission = Boolean.valueOf(key);

        if (hasPermission) {
            jumpPDFActivity(reportMap);
        }
        else {
            // On the server's answer, code 0 opens the report, the eight access-limit codes show
            // the dialog, and any other code shows the generic service error.
            ApiCallback request = new ApiCallback(new ResponseCallback() {
                @Override
                public void onSuccess(Map map) {
                    Number code = (Number) map.get("code");
                    if (code.intValue() == 0) {
                        jumpPDFActivity(reportMap);
                    }
                    else if (code.intValue() == -105 || code.intValue() == -106 || code.intValue() == -110 || code.intValue() == -112 ||
                            code.intValue() == -111 || code.intValue() == -113 || code.intValue() == -108 || code.intValue() == -109) {
                        // Same eight codes that handleTheVisitOverrun maps to messages.
                        showFriendAlterDidalog(code.intValue());
                    }
                    else {
                        ToastUtils.showShort(context.getString(R.string.error_service));
                    }
                }

                @Override
                public void onError(String message, int code) {
                    ToastUtils.showLong(message);
                }

                @Override
                public void onComplete() {
                }
            });

            // Registered in compositeDisposable before the request is sent.
            compositeDisposable.add(request);

            Map param = new HashMap();
            param.put("reportId", reportMap.get("fileid").toString());
            ReportApi.checkReportAccess(param, request);
        }
    } // end of getReportPermission

    public void showFriendAlterDidalog(final int code) {
        // dialogs have to be created on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Codes outside the three groups leave this empty, so the dialog then shows no
                // message body.
                String describeText = "";
                switch (code) {
                    case -105:
                    case -106:
                    case -108:
                    case -109: {
                        describeText = "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>";
                        break;
                    }

                    case -110:
                    case -111: {
                        describeText = "试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版";
                        break;
                    }

                    case -112:
                    case -113: {
                        describeText = "您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。";
                        break;
                    }
                }

                // The dialog always offers the apply button, whatever the code, and the button
                // starts the activity through context rather than the fragment.
                new AlertDialog.Builder(context)
                        .setIcon(R.mipmap.app_icon)
                        .setTitle("访问限制提示")
                        .setMessage(describeText)
                        .setPositiveButton("申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("type", "apply_the_org_account");
                                intent.putExtra("name", "申请试用机构账户");
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
} // End of SearchBaseFragment class
