package com.calderex.utils.view;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calderex.adapters.Adapter.FilterViewAdapter;

/**
 * Spans for the filter grid: a section header takes the whole row, a tag one column.
 */
public class FilterSpanLookup extends GridLayoutManager.SpanSizeLookup {

    private final FilterViewAdapter adapter;
    private final GridLayoutManager layoutManager;

    public FilterSpanLookup(FilterViewAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
    }
}
