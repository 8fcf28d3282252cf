/*
 * Shows a row of title tabs from maps with "name" and "selected", coloring selected tabs and
 * optionally marking them with a line view. Clicks go to the ItemClickListener passed in. The
 * adapter never writes "selected", so the highlight changes only when the caller updates the maps
 * and rebinds.
 */
package com.calderex.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderex.R;
import com.blankj.utilcode.util.StringUtils;

import java.util.List;
import java.util.Map;

public  class TopTitleListViewAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List items = null;
    private Context context;
    /**
     * selectedColor and normalColor are color resource ids, resolved with context.getColor on each
     * bind.
     */
    private int selectedColor;
    private int normalColor;
    private ItemClickListener listener;
    /**
     * Unboxed on every bind, so it must not be null.
     */
    private Boolean showLine;

    public TopTitleListViewAdapter(Context context, List items, int selectedColor, int normalColor, Boolean showLine, ItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.showLine = showLine;
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View getView, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.top_title_view_layout, parent, false);
        return new TopTitleHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder getHolder, final int position) {
        final Map item = (Map) items.get(position);
        String title = item.get("name").toString();
        TopTitleHolder holder = (TopTitleHolder) getHolder;
        holder.titleView.setText(title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound; there is no null check, so
                // a listener must be supplied.
                listener.onItemClick(v, position);
            }
        });
    
        // Only the string "1" counts as selected; a numeric 1 also matches through toString, but
        // "1.0" does not.
        String selectedStr = item.get("selected").toString();
        if (StringUtils.equals(selectedStr, "1")) {
            // With showLine false, a selected row's line is set to GONE and an unselected row's
            // line is left untouched.
            if (showLine){
                holder.lineView.setVisibility(View.VISIBLE);
                holder.lineView.setBackgroundColor(context.getColor(selectedColor));
            }
            else
                holder.lineView.setVisibility(View.GONE);
            holder.titleView.setTextColor(context.getColor(selectedColor));

        } else {
            holder.titleView.setTextColor(context.getColor(normalColor));
            if (showLine)
            holder.lineView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    
    class TopTitleHolder extends RecyclerView.ViewHolder {
        public TopTitleHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.top_title);
            lineView = convertView.findViewById(R.id.line_view);
        }
        TextView titleView;
        View lineView;
    }
    
}
