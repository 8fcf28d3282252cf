/*
 * Binds a list of maps to rows inflated from item_contact. Each row's text is the map's "name",
 * and a tap passes the map itself to the click listener.
 */
package app.core.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;

import java.util.List;
import java.util.Map;

/**
 * One row per industry of the A to Z list, showing its name; a tap reports the row's map.
 */
public class ContactsAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public List<Map> items;
    public OnContactsBeanClickListener listener;

    public interface OnContactsBeanClickListener {
        void onContactsBeanClick(Map contactBean);
    }

    public ContactsAdapter(LayoutInflater inflater, List<Map> items) {
        this.inflater = inflater;
        this.items = items;
    }

    public void setOnContactsBeanClickListener(OnContactsBeanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Map item = items.get(position);
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        // String.valueOf makes a map without "name" show the text null instead of failing.
        viewHolder.nameView.setText(String.valueOf(item.get("name")));
        // A new listener is set on each bind, so a recycled row reports the map of its current
        // position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding still works; with none set,
                // taps are ignored.
                if (listener != null) {
                    listener.onContactsBeanClick(item);
                }
            }
        });
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name_tv);
        }
    }
}
