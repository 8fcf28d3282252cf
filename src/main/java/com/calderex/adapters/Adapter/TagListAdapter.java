package com.calderex.adapters.Adapter;

import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * Tag rows of the company detail: the list holds tag maps, and each row supplies getView for its
 * own tag layout.
 */
public abstract class TagListAdapter extends TagAdapter<Object> {

    public TagListAdapter(List tags) {
        super(tags);
    }
}
