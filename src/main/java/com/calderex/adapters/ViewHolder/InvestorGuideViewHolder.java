/*
 * Caches the two text views, two copy-button text views and the background image of an
 * investor-guide row, looked up once by id from the inflated item view. Each field is cast from
 * findViewById, so the layout must hold those ids with matching view types.
 */
package com.calderex.adapters.ViewHolder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;

public class InvestorGuideViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView briefText;
    public TextView copyButtonOne;
    public TextView copyButtonTwo;

    public ImageView backgroundImage;

    public InvestorGuideViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.wx_tv_1);
        briefText = (TextView) itemView.findViewById(R.id.wx_tv_2);
        copyButtonOne = (TextView) itemView.findViewById(R.id.copy_btn_1);
        copyButtonTwo = (TextView) itemView.findViewById(R.id.copy_btn_2);
        backgroundImage = (ImageView) itemView.findViewById(R.id.bg_img);
    }
}
