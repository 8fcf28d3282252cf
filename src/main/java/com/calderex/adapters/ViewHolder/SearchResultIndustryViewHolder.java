/*
 * Looks up an industry search row's title, company count, brief text and background image by id
 * once per holder, so an adapter binding many rows reuses these references instead of searching
 * the view tree each time.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;

public class SearchResultIndustryViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView companyCountText;
    public TextView briefText;
    public ImageView backgroundImage;

    public SearchResultIndustryViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.industry_title_tv);
        companyCountText = (TextView) itemView.findViewById(R.id.company_count_tv);
        briefText = (TextView) itemView.findViewById(R.id.brief_tv);
        backgroundImage = (ImageView) itemView.findViewById(R.id.industry_bg_img);
    }

}
