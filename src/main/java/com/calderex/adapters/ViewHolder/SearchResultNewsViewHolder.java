/*
 * Holds the title, brief and content text views of a news row. YanBaoAdapter fills the title and
 * brief and hides the content view for every news row it binds.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calderex.R;

public class SearchResultNewsViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView briefText;
    public TextView contentText;

    public SearchResultNewsViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.news_title_tv);
        briefText = (TextView) itemView.findViewById(R.id.news_brief_tv);
        contentText = (TextView) itemView.findViewById(R.id.news_content_tv);
    }
}
