/*
 * Wraps a divider row view that needs no bound data, so it caches no child views.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SplitLineViewHolder extends RecyclerView.ViewHolder {
    public SplitLineViewHolder(View itemView) {
        super(itemView);

    }

}
