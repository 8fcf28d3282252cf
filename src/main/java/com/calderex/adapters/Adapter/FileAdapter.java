package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.ReportViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.utils.SpanUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Report and file rows: report-library rows (report_title, report_fileid, report_creation_date,
 * report_publisher_names, report_size, report_pages) and stored file rows (title or name or
 * filename, fileid, createTime). A row whose "type" is 100001 is a visit-limit notice. A tap hands
 * the row's map to the FileClickListener.
 */
public class FileAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List items = null;
    private String keyword = "";
    private FileClickListener fileClickListener;

    public interface FileClickListener {
        void onFileClick(Map item);
    }

    public FileAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List data, String keyword) {
        this.items = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setOnFileClickListener(FileClickListener listener) {
        this.fileClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object type = ((Map) items.get(position)).get("type");
        return type == null ? 0 : Integer.valueOf(type.toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100001) {
            return new VisitOverrunViewHolder(inflater.inflate(R.layout.visit_overrun_view_layout, parent, false));
        }
        return new ReportViewHolder(inflater.inflate(R.layout.report_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Map item = (Map) items.get(position);
        if (getItemViewType(position) == 100001) {
            bindNotice((VisitOverrunViewHolder) holder, Integer.valueOf(item.get("code").toString()));
            return;
        }
        ReportViewHolder viewHolder = (ReportViewHolder) holder;
        String title = firstText(item, "report_title", "title", "name", "filename");
        viewHolder.titleText.setText(SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), title, keyword));

        String brief = "";
        if (!ObjectUtils.isEmpty(item.get("report_creation_date"))) {
            // "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd", then the first publisher and the size.
            brief = item.get("report_creation_date").toString().split("T")[0];
            List publishers = (List) item.get("report_publisher_names");
            if (!ObjectUtils.isEmpty(publishers) && !publishers.get(0).toString().contains("null")) {
                brief += "  " + publishers.get(0);
            }
            if (!ObjectUtils.isEmpty(item.get("report_size"))) {
                brief += "  " + formatSize(((Number) item.get("report_size")).longValue());
            }
            if (!ObjectUtils.isEmpty(item.get("report_pages"))) {
                brief += "  (" + item.get("report_pages") + "页)";
            }
        } else if (!ObjectUtils.isEmpty(item.get("createTime"))) {
            brief = TimeUtils.date2String(new Date(((Number) item.get("createTime")).longValue()));
        }
        viewHolder.briefText.setText(brief);

        String fileId = firstText(item, "report_fileid", "fileid");
        boolean downloaded = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileId);
        viewHolder.downloadIcon.setVisibility(downloaded ? View.VISIBLE : View.INVISIBLE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileClickListener != null) {
                    fileClickListener.onFileClick(item);
                }
            }
        });
    }

    /**
     * The text of the first key that holds a value, or "".
     */
    private String firstText(Map item, String... keys) {
        for (String key : keys) {
            if (!ObjectUtils.isEmpty(item.get(key))) {
                return item.get(key).toString();
            }
        }
        return "";
    }

    private String formatSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.1f", size / (float) (1024 * 1024 * 1024)) + "GB";
        }
        if (size >= 1024 * 1024) {
            return String.format("%.1f", size / (float) (1024 * 1024)) + "MB";
        }
        if (size >= 1024) {
            return String.format("%.1f", size / (float) 1024) + "KB";
        }
        return size + "B";
    }

    private void bindNotice(VisitOverrunViewHolder holder, int code) {
        if (code == -105 || code == -106 || code == -108 || code == -109) {
            holder.titleText.setText(SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>"));
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "apply_the_org_account");
                    intent.putExtra("name", "申请试用机构账户");
                    context.startActivity(intent);
                }
            });
        } else if (code == -110 || code == -111) {
            holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
        } else if (code == -112 || code == -113) {
            holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
        }
    }
}
