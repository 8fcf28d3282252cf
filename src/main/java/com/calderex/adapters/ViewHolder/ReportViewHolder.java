/*
 * Holds a report row's title, brief text and download icon, found by id once when the holder is
 * created, so an adapter can fill them directly on each bind.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;

public class ReportViewHolder extends RecyclerView.ViewHolder{

    public TextView titleText;
    public TextView briefText;
    public ImageView downloadIcon;

    public ReportViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.report_title_tv);
        briefText = (TextView) itemView.findViewById(R.id.brief_tv);
        downloadIcon = (ImageView) itemView.findViewById(R.id.have_download_icon);

    }
}
