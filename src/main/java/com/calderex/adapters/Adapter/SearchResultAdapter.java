/*
 * Renders search filter maps as tappable titles and keeps a single selection per filter type.
 * Binding reads "title", "type" and "selected" from each map. A tap on an option clears "selected"
 * on every map of its type, sets its own to 1, redraws all rows and then calls the load listener
 * so the screen can load again with the new choice. The caller's maps are changed in place, so the
 * screen can read the choice from the list it passed in.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;

import java.util.List;
import java.util.Map;

/**
 * The row of search filters above the report list. Each filter map has "title", "type" and
 * "selected": type 5001 is a group label, other types are options of which one per type is
 * selected. Selecting an option asks the screen to load again through OnLoadMoreListener.
 */
public class SearchResultAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List filters;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public SearchResultAdapter(Context context, List filters) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.filters = filters;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(inflater.inflate(R.layout.report_filter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Map filter = (Map) filters.get(position);
        // "type" and "selected" may hold any value whose toString parses as an int, such as
        // Integer 1 or the String "1". A missing key or non-numeric text throws.
        final int type = Integer.valueOf(filter.get("type").toString());
        boolean selected = Integer.valueOf(filter.get("selected").toString()) == 1;
        TextView titleText = ((FilterHolder) holder).titleText;
        titleText.setText(filter.get("title").toString());
        // Group labels get the plain colour and drop any listener a reused view still carries,
        // then return before the option styling.
        if (type == 5001) {
            titleText.setTextColor(context.getResources().getColor(R.color.color_text_one_level, null));
            titleText.setOnClickListener(null);
            return;
        }
        titleText.setTextColor(context.getResources().getColor(selected ? R.color.color_theme : R.color.color_text_one_level, null));
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears every option of the tapped type, including the tapped one, before
                // selecting it. For example, with A and B both of type 3 and A selected, tapping B
                // sets A to 0 and B to 1.
                for (Object other : filters) {
                    Map otherFilter = (Map) other;
                    if (Integer.valueOf(otherFilter.get("type").toString()) == type) {
                        otherFilter.put("selected", 0);
                    }
                }
                filter.put("selected", 1);
                // All rows are redrawn because the position of the previously selected option is
                // not tracked.
                notifyDataSetChanged();
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        FilterHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.filter_title_tv);
        }
    }
}
