/*
 * Keeps the views of a company search result: icon, name, tag, brief, a second tag and a
 * TrackedButton. All are found by id in the constructor and cast, so the inflated layout must
 * contain each id with a matching view class, or the cast throws a ClassCastException.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;
import com.calderex.widget.TrackedButton;

public class SearchResultCompanyViewHolder extends RecyclerView.ViewHolder {
    public ImageView companyIcon;
    public TextView companyNameText;
    public TextView tagText;
    public TextView companyBriefText;
    public TextView companyTagText;
    public TrackedButton trackButton;

    public SearchResultCompanyViewHolder(View itemView) {
        super(itemView);

        companyIcon = (ImageView) itemView.findViewById(R.id.company_icon);
        companyNameText = (TextView) itemView.findViewById(R.id.company_name_tv);
        tagText = (TextView) itemView.findViewById(R.id.tag_tv);
        companyBriefText = (TextView) itemView.findViewById(R.id.company_brief);
        companyTagText = (TextView) itemView.findViewById(R.id.company_tag);
        trackButton = (TrackedButton) itemView.findViewById(R.id.btn_track);
    }
}
