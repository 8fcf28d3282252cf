/*
 * Shows a list of report rows, each a Map, in a RecyclerView. The row's "type" value decides
 * whether it is a notice row or a report row. Callers pass the rows and a search keyword through
 * setData, which redraws the whole list, and the keyword is highlighted in each report title. Type
 * 100001 rows carry a "code" that picks one of three notices. Every other row shows a title, a
 * summary line and a downloaded mark, and passes taps to the ReportClickListener set by
 * setClickListener.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calderex.R;
import com.calderex.adapters.ViewHolder.ReportViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calderex.utils.SpanUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReportLibAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the list object given to setData, not a copy, so the caller's later changes appear
     * after the next notify.
     */
    private List items = null;
    public ReportClickListener clickListener;

    /**
     * Text highlighted in titles; setData replaces it together with the rows.
     */
    public String keyword = "";

    /// 超出访问的提示
    private void bindOverrunMessage(VisitOverrunViewHolder holder, int code) {

        // Codes -105, -106, -108 and -109 show a notice whose tail is highlighted in the theme
        // color; tapping it opens WebViewActivity with type "apply_the_org_account". A code
        // outside the three groups leaves the holder's text as it was.
        if(code == -105 || code == -106 || code == -108 || code == -109) {

            SpannableString spanString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
            holder.titleText.setText(spanString);
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "apply_the_org_account");
                    intent.putExtra("name", "申请试用机构账户");
                    context.startActivity(intent);
                }
            });
        }
        else if(code == -110 || code == -111) {
            holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
        }
        else if(code == -112 || code == -113) {
            holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
        }
    }

    public ReportLibAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setData(List data, String keyword) {
        this.items = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setClickListener(ReportClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row map needs a "type" whose string form parses as an int, or this throws. 100001
        // selects the notice layout in onCreateViewHolder and the notice binding in
        // onBindViewHolder.
        return Integer.valueOf(((Map)this.items.get(position)).get("type").toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 100001) {

            View view = this.inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
            return new VisitOverrunViewHolder(view);
        }
        else {

            View view = this.inflater.inflate(R.layout.report_list_item_layout, parent, false);
            return new ReportViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Map item = (Map) this.items.get(position);

        int type = Integer.valueOf(item.get("type").toString());

        if (type == 100001) {
            // 超出访问
            this.bindOverrunMessage((VisitOverrunViewHolder)holder, Integer.valueOf(item.get("code").toString()));

        }
        else {

            ReportViewHolder viewHolder = (ReportViewHolder)holder;

            // isBP is true when the row's "isBP" value is missing or empty by ObjectUtils.isEmpty,
            // and such rows take the full report layout. Rows with a non-empty isBP show only name
            // and date.
            boolean isBP = ObjectUtils.isEmpty(item.get("isBP"));
            if (isBP) {

                SpannableString spanString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), item.get("title").toString(), this.keyword);
                viewHolder.titleText.setText(spanString);

                String sourceString = item.get("source").toString();
                String marketSourceString  = "";

                if (!ObjectUtils.isEmpty(item.get("marketSource"))) {
                    marketSourceString = item.get("marketSource").toString();
                }
                // Any source text containing "null" counts as empty, so a source of "null" falls
                // back to marketSource. If both are empty, the summary has an empty slot between
                // the double spaces.
                if(StringUtils.isEmpty(sourceString) || sourceString.contains("null")) {
                    sourceString = "";
                }
                if(StringUtils.isEmpty(marketSourceString) || marketSourceString.contains("null")) {
                    marketSourceString = "";
                }
                if (StringUtils.isEmpty(sourceString)) {
                    sourceString = marketSourceString;
                }

                // createTime must be a boxed Long value (epoch ms); size may be any Number. A
                // missing value fails.
                String dateString = TimeUtils.date2String(new Date((Long) item.get("createTime")));

                // For example, a size of 1536 becomes "1.5kb". The summary then reads date, source
                // and size, plus "  (N页)" when "pages" is non-empty.
                String sizeString = this.formatSize(((Number) item.get("size")).longValue());

                if(ObjectUtils.isEmpty(item.get("pages"))) {
                    viewHolder.briefText.setText(dateString + "  " +sourceString + "  " + sizeString);
                }
                else {
                    viewHolder.briefText.setText(dateString + "  " +sourceString + "  " + sizeString + "  (" + item.get("pages") + "页)");
                }

                String fileName = item.get("fileid").toString();
                // The download icon is shown when the named preference file holds a key equal to
                // the row's fileid. INVISIBLE rather than GONE keeps its space, so the row layout
                // does not shift.
                Boolean isExist = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileName);
                viewHolder.downloadIcon.setVisibility(isExist?View.VISIBLE:View.INVISIBLE);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap passes the whole row map back; with no listener set, it is
                        // ignored.
                        if(clickListener != null) {
                            clickListener.onItemClick(item);
                        }
                    }
                });
            }
            else {

                // Rows with a non-empty isBP use "name" for the title and show only the creation
                // date.
                SpannableString spanString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), item.get("name").toString(), this.keyword);
                viewHolder.titleText.setText(spanString);

                String dateString = TimeUtils.date2String(new Date((Long) item.get("createTime")));

                viewHolder.briefText.setText(dateString);

                String fileName = item.get("fileid").toString();
                Boolean isExist = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileName);
                viewHolder.downloadIcon.setVisibility(isExist?View.VISIBLE:View.INVISIBLE);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(clickListener != null) {
                            clickListener.onItemClick(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks the largest unit the size reaches and prints one decimal. 1073741824 gives "1.0GB",
     * 1572864 gives "1.5MB" and 1536 gives "1.5kb". Anything below 1024, zero included, prints as
     * whole bytes, e.g. "500B".
     */
    private String formatSize(long size) {

        if (size >= 1024 * 1024 * 1024) {

            float value = size / (float)(1024 * 1024 * 1024);

            String sizeString = String.format("%.1f", value) + "GB";

            return sizeString;
        }

        if (size >= 1024 * 1024) {

            float value = size / (float)(1024 * 1024);

            String sizeString = String.format("%.1f", value) + "MB";

            return sizeString;
        }

        if (size >= 1024) {

            float value = size / (float)1024;

            String sizeString = String.format("%.1f", value) + "kb";

            return sizeString;
        }

        String sizeString = size + "B";

        return  sizeString;
    }


    /**
     * Receives the raw row map of the tapped report row.
     */
    public interface ReportClickListener {
        void onItemClick(Map item);
    }
}
