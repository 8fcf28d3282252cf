/*
 * Shows a list of maps as rows of a title and a selection icon, and reports taps by row index.
 * setData swaps the whole list and redraws every row; each holder's click handler reads the
 * listener field at tap time, so a listener set after the rows exist is still called.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;

import java.util.List;
import java.util.Map;

public class ItemAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Null until setData is called; getItemCount treats null as no rows.
     */
    private List items = null;
    private Context context;
    private EditItemClickListener listener;

    public ItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(EditItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List arr){
        items = arr;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.edit_user_info_item, parent, false);
        return new EditUserInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder getHolder, int position) {
        // Each map must hold "title" and "selected"; only a "selected" value whose string form is
        // exactly "0" hides the icon, so "1", "true" or any other value shows it.
        Map item = (Map) items.get(position);
        EditUserInfoHolder holder = (EditUserInfoHolder) getHolder;
        holder.titleText.setText(item.get("title").toString());
        if (item.get("selected").toString().equals("0")) {
            holder.selectedIcon.setVisibility(View.GONE);
        } else {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    
    class EditUserInfoHolder extends RecyclerView.ViewHolder {
        public EditUserInfoHolder(View convertView) {
            super(convertView);
            titleText = (TextView) convertView.findViewById(R.id.title_name);
            selectedIcon = (ImageView) convertView.findViewById(R.id.selected_img);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current index at tap time, not the index
                    // it had when it was bound.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }

        TextView titleText;
        ImageView selectedIcon;
    }
    
    public interface EditItemClickListener {
        void onItemClick(int position);
    }
}
