/*
 * Caches the single title text view of a notice row, which YanBaoAdapter.setOverrunTip fills with
 * a message chosen by the row's code.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calderex.R;

public class VisitOverrunViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public VisitOverrunViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.title_tv);
    }
}
