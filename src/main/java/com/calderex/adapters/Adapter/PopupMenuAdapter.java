/*
 * Lists strings as the rows of a popup menu and reports each tap with the row view and its index.
 * Only the last row shows its top line. A row whose text is exactly "已报错" uses the forbid color,
 * and every other row uses the first-level text color.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderex.R;
import com.blankj.utilcode.util.StringUtils;

import java.util.List;

public class PopupMenuAdapter extends RecyclerView.Adapter {
    /**
     * Null until setItems is called, and getItemCount counts null as empty. Each element is shown
     * through toString.
     */
    private List items = null;
    private Context context;
    private LayoutInflater inflater;
    private OnMoreItemClickListener clickListener;
    public interface OnMoreItemClickListener {
        void onItemClick(View v, int position);
    }
    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }
    public void setClickListener(OnMoreItemClickListener clickListener){
        this.clickListener = clickListener;
    }
    public PopupMenuAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.more_item_cell, parent, false);
        return new MoreTitleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final String item = items.get(position).toString();
        MoreTitleHolder holderView = (MoreTitleHolder) holder;
        holderView.titleView.setText(item);
        // With three items, only position 2 shows the top line. Every other row sets it to GONE,
        // which clears a holder recycled from the last slot.
        if(items.size() - 1 == position){
            holderView.topLine.setVisibility(View.VISIBLE);
        }else{
            holderView.topLine.setVisibility(View.GONE);
        }
        // The color is reset on every bind, so a holder recycled from the "已报错" row does not keep
        // the forbid color.
        int color = ContextCompat.getColor(context, R.color.color_text_one_level);
        if (StringUtils.equals((CharSequence)item, (CharSequence)"已报错")) {
            color = ContextCompat.getColor(context, R.color.color_forbid);
        }
        holderView.titleView.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class MoreTitleHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        View topLine;
        View bottomLine;

        public MoreTitleHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line_view);
            bottomLine = itemView.findViewById(R.id.bottom_line_view);
            titleView = itemView.findViewById(R.id.title_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Attached once per holder; getAdapterPosition gives the row's current index
                    // at tap time.
                    clickListener.onItemClick(v, MoreTitleHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
