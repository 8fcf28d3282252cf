/*
 * Holds the views of a row with an image and two texts, each text with a copy button beside it.
 * They are looked up by id once, when the holder is made, so binding code can set them without
 * further lookups.
 */
package common.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;

/**
 * Holds the guide image of the investor detail screen and its two texts, each with a copy button.
 */
public class ActionViewHolder extends RecyclerView.ViewHolder {
    public ImageView actionImage;
    public TextView firstText;
    public TextView firstCopyButton;
    public TextView secondText;
    public TextView secondCopyButton;

    public ActionViewHolder(View itemView) {
        super(itemView);
        actionImage = (ImageView) itemView.findViewById(R.id.action_image);
        firstText = (TextView) itemView.findViewById(R.id.action_first_text);
        firstCopyButton = (TextView) itemView.findViewById(R.id.action_first_copy);
        secondText = (TextView) itemView.findViewById(R.id.action_second_text);
        secondCopyButton = (TextView) itemView.findViewById(R.id.action_second_copy);
    }
}
