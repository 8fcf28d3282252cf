/*
 * Shows topic rows from a list of Maps that the caller owns. Each row has a logo, name,
 * description, an optional relevance tag, an optional update time and a track button. The type
 * given at construction decides where a row's fields live: type 0 reads them from the row map, any
 * other type from its nested "topic" map. The "tracked" flag is read from the row map for every
 * type. The caller changes the list, then calls refreshData, notifyItemInsertedAt or
 * notifyItemRemovedAt, and taps reach the two listeners with the row position.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.TrackedButton;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class TopicItemAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The same ArrayList the caller passed in, which this adapter never modifies. The caller must
     * keep its contents and the notify calls in step.
     */
    private ArrayList<Map> topics = null;
    private int type = 0;

    private TopicTrackListener trackListener;

    private TopicItemClickListener itemClickListener;

    public TopicItemAdapter(Context context, ArrayList topics, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
        this.type = type;
    }

    public interface TopicTrackListener{
        void onTrackClick(View view,int position);
    }
    public void setTrackListener(TopicTrackListener listener) {
        this.trackListener = listener;
    }

    public interface TopicItemClickListener{
        void onItemClick(View view,int position);
    }
    public void setItemClickListener(TopicItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public void refreshData() {
        this.notifyDataSetChanged();
    }
    /**
     * These forward to RecyclerView's single-item notifications, so inserts and removals can
     * animate instead of redrawing the whole list.
     */
    public void notifyItemInsertedAt(int index) {
        this.notifyItemInserted(index);
    }

    public void notifyItemRemovedAt(int index) {
        this.notifyItemRemoved(index);
    }


    @Override
    public int getItemCount() {
        return this.topics == null ? 0 : this.topics.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.all_topic_item_layout, parent, false);
        return new TopicViewHolder(view);
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView updateTimeView;
        TextView tagView;
        RoundImageView logoView;
        TrackedButton trackButton;

        public TopicViewHolder(View view) {
            super(view);

            nameView = (TextView)view.findViewById(R.id.tv_theme_name);
            descriptionView = (TextView)view.findViewById(R.id.tv_theme_content);
            updateTimeView = (TextView)view.findViewById(R.id.tv_theme_update_time);
            tagView = (TextView)view.findViewById(R.id.tv_theme_tag);
            logoView = (RoundImageView) view.findViewById(R.id.iv_theme_img);

            trackButton = (TrackedButton) view.findViewById(R.id.btn_track);

            // Both listeners are called without a null check, so each must be set before a row or
            // its track button can be tapped. getAdapterPosition() is RecyclerView.NO_POSITION,
            // i.e. -1, while the row is being removed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v,getAdapterPosition());
                }
            });
            trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackListener.onTrackClick(v,getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map model = this.topics.get(position);

        Resources resources = context.getResources();

        // Glide shows the preload_img drawable until the logo has loaded.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.preload_img);

        Drawable img = null;
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        // A "tracked" value equal to Boolean true gets the theme_untrack_style background, and any
        // other value gets theme_tracked_style. A row without the key throws.
        if(model.get("tracked").equals(true)){
            img = resources.getDrawable(R.drawable.theme_untrack_style, null);
        }else {
            img = resources.getDrawable(R.drawable.theme_tracked_style, null);
        }

        viewHolder.trackButton.setBackground(img);

        if(this.type == 0) {
            Glide.with(this.context).load(model.get("logo").toString()).apply(options).into(viewHolder.logoView);
            viewHolder.logoView.setAdjustViewBounds(true);
            // The tag shows only when sectorRelevant is exactly "Y", and its text is always reset
            // from the string resource.
            if(StringUtils.equals(model.get("sectorRelevant").toString(), "Y")) {
                viewHolder.tagView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.tagView.setVisibility(View.GONE);
            }
            viewHolder.tagView.setText(R.string.guide_theme_tag);
            viewHolder.nameView.setText(model.get("name").toString());
            viewHolder.descriptionView.setText(model.get("description").toString());

            // The update time shows only for a non-null value, which must then be a Long of epoch
            // milliseconds. It is shown as the formatted date followed by "更新". Otherwise the view
            // is GONE and takes no space.
            if(model.get("lastMessageTime") != null && !StringUtils.isEmpty(String.valueOf(model.get("lastMessageTime")))) {
                String timeString = TimeUtils.date2String(new Date((Long) model.get("lastMessageTime")));
                viewHolder.updateTimeView.setText(timeString + "更新");
                viewHolder.updateTimeView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.updateTimeView.setVisibility(View.GONE);
            }
        }
        else {

            // 其他类型的数据在 topic 字段中
            Map subModel = (Map)model.get("topic");

            // Same binding as type 0, applied to the nested "topic" map; a row without one throws
            // here.
            Glide.with(this.context).load(subModel.get("logo").toString()).apply(options).into(viewHolder.logoView);
            viewHolder.logoView.setAdjustViewBounds(true);

            if(StringUtils.equals(subModel.get("sectorRelevant").toString(), "Y")) {
                viewHolder.tagView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.tagView.setVisibility(View.GONE);
            }
            viewHolder.tagView.setText(R.string.guide_theme_tag);
            viewHolder.nameView.setText(subModel.get("name").toString());
            viewHolder.descriptionView.setText(subModel.get("description").toString());
            if(subModel.get("lastMessageTime") != null && !StringUtils.isEmpty(String.valueOf(subModel.get("lastMessageTime")))) {
                String timeString = TimeUtils.date2String(new Date((Long) subModel.get("lastMessageTime")));
                viewHolder.updateTimeView.setText(timeString + "更新");
                viewHolder.updateTimeView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.updateTimeView.setVisibility(View.GONE);
            }
        }
    }
}
