package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calderex.R;
import com.blankj.utilcode.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Rows are Maps whose "group_type" is used directly as the view type: 0 is the auth banner, 2 a
 * split line, and anything else a user-info item.
 */
public class MyUserInfoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Map> items;
    private OnUserInfoItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public MyUserInfoAdapter(Context context, List<Map> items, OnUserInfoItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Values other than 0 and 2 get the item layout. Bind fills only types 0 and 1, so other
        // values keep the layout's defaults.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.user_info_auth_layout, parent, false);
            return new AuthHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.user_info_splie_line_layout, parent, false);
            return new SplitLineHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.user_info_item_layout, parent, false);
            return new UserInfoItemHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map map = items.get(position);
        switch (holder.getItemViewType()) {
            case 0:
                AuthHolder authHolder = (AuthHolder) holder;
                // "img" must be an int drawable resource id.
                authHolder.authImage.setImageResource((int) map.get("img"));
                break;
            case 1:
                Resources resources = context.getResources();

                UserInfoItemHolder itemHolder = (UserInfoItemHolder) holder;
                itemHolder.titleEdit.setText(map.get("name").toString());
                String value = map.get("value").toString();
                itemHolder.contentEdit.setText(value);
                String update = map.get("isupdate").toString();
                String hideLine = map.get("hideline").toString();
                // The content field never takes focus, so tapping it fires the click listener
                // instead of editing the text.
                itemHolder.contentEdit.setFocusable(false);
                itemHolder.contentEdit.setFocusableInTouchMode(false);

                // "isupdate" equal to "0" marks the row read-only: the arrow is hidden and the
                // text greyed. Taps are forwarded only for exactly "1", so other values look
                // editable but do nothing.
                if (StringUtils.equals(update, "0")) {
                    itemHolder.rightImage.setVisibility(View.INVISIBLE);
                    // The theme-taking getColor exists from API 23 (M). Older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemHolder.contentEdit.setTextColor(resources.getColor(R.color.color_forbid, context.getTheme()));
                    } else {
                        itemHolder.contentEdit.setTextColor(resources.getColor(R.color.color_forbid));
                    }
                } else {
                    itemHolder.rightImage.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemHolder.contentEdit.setTextColor(resources.getColor(R.color.color_text_one_level, context.getTheme()));
                    } else {
                        itemHolder.contentEdit.setTextColor(resources.getColor(R.color.color_text_one_level));
                    }
                }

                // "hideline" equal to "1" hides the divider but keeps its space.
                if (StringUtils.equals(hideLine, "1")) {
                    itemHolder.lineView.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder.lineView.setVisibility(View.VISIBLE);
                }
                break;
        }


    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = (int) items.get(position)
                .get("group_type");
        return type;
    }

    class AuthHolder extends RecyclerView.ViewHolder {
        ImageView authImage;

        public AuthHolder(View itemView) {
            super(itemView);
            authImage = itemView.findViewById(R.id.img_auth);
            // This listener is set once per holder, so the row is looked up at tap time by the
            // index e() returns. It forwards only when "verify" is not "Y". itemClickListener must
            // be set before any tap.
            itemView.setOnClickListener(view -> {
                if (AuthHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!StringUtils.equals(items.get(AuthHolder.this.getAdapterPosition()).get("verify").toString(), "Y")) {
                    itemClickListener.onItemClick(view, AuthHolder.this.getAdapterPosition());
                }
            });
        }
    }

    class SplitLineHolder extends RecyclerView.ViewHolder {

        public SplitLineHolder(View itemView) {
            super(itemView);
        }
    }

    class UserInfoItemHolder extends RecyclerView.ViewHolder {
        EditText titleEdit;
        EditText contentEdit;

        View lineView;
        ImageView rightImage;

        public UserInfoItemHolder(View itemView) {
            super(itemView);
            titleEdit = itemView.findViewById(R.id.title_name);
            contentEdit = itemView.findViewById(R.id.content_value);
            lineView = itemView.findViewById(R.id.line_view);
            rightImage = itemView.findViewById(R.id.right_img);

            // Only rows whose "isupdate" is exactly "1" forward the tap. itemClickListener must
            // already be set.
            contentEdit.setOnClickListener(view -> {
                String update = items.get(UserInfoItemHolder.this.getAdapterPosition()).get("isupdate").toString();
                if (StringUtils.equals(update, "1")) {
                    itemClickListener.onItemClick(view, UserInfoItemHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public interface OnUserInfoItemClickListener {
        void onItemClick(View view, int position);
    }
}
