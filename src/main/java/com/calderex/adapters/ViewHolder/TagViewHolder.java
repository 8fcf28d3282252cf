/*
 * Holds the icon, name, count and description views of one tag row. It looks each one up by id
 * once, in the constructor, so the adapter that binds rows can set them through these public
 * fields without calling findViewById again.
 */
package com.calderex.adapters.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;

/**
 * Holds a recommended industry tag row: icon, name, company count and description.
 */
public class TagViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView nameView;
    public TextView countView;
    public TextView descView;

    public TagViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.tag_icon_iv);
        nameView = (TextView) itemView.findViewById(R.id.tag_name_tv);
        countView = (TextView) itemView.findViewById(R.id.tag_count_tv);
        descView = (TextView) itemView.findViewById(R.id.tag_desc_tv);
    }
}
