/*
 * Renders sections of filter tags from a list of maps. Each section map carries a "name", an
 * "unfold" flag, a "type" and an "arr" list of tag maps, each with a "name" and a "selected" flag.
 * All state lives in those maps: header clicks flip "unfold", tag clicks rewrite "selected", and
 * each click ends with notifyDataSetChanged so counts and bindings are rebuilt from the maps. A
 * long section shows only maxCollapsedCount * 3 tags until it is expanded. The optional listener
 * is told after every tag click.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;
import com.calderex.utils.sectionRecyclerAdapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterViewAdapter extends SectionedRecyclerViewAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so the click handlers below change the caller's maps in
     * place.
     */
    public ArrayList<Map> sections;
    private Context context;
    public FilterChangeListener listener;
    /**
     * Counts collapsed rows; the tag limit is three times this value, so the default of 2 shows 6
     * tags.
     */
    private int maxCollapsedCount = 2;

    public FilterViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnFilterChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The second argument replaces maxCollapsedCount, so a value of 3 lets a section show 9 tags
     * before it needs expanding.
     */
    public void setData(ArrayList<Map> arr, int defaultLongArrItemNUm) {
        sections = arr;
        maxCollapsedCount = defaultLongArrItemNUm;
        notifyDataSetChanged();
    }

    public interface FilterChangeListener {
        void onFilterChanged();
    }

    @Override
    public int getSectionCount() {
        // Reports zero sections until setData runs; the other overrides index sections directly
        // and expect data to be set.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getItemCountForSection(int section) {
        Map sec = sections.get(section);
        // Goes through toString, so "unfold" can be stored as a number or a string; the header
        // click writes an Integer.
        int unfoldVal = Integer.parseInt(sec.get("unfold").toString());
        List arr = (List) sec.get("arr");
        //折叠状态
        if (arr.size() > maxCollapsedCount * 3) {
            // With maxCollapsedCount 2 and 10 tags, the section reports 6 items when "unfold" is 0
            // and all 10 when it is 1; a section of 6 or fewer tags reports its full size either
            // way.
            if (unfoldVal == 0) {
                return maxCollapsedCount * 3;
            }
            return arr.size();
        }
        return arr.size();

    }

    @Override
    public boolean hasFooterInSection(int section) {
        // No section has a footer, so the footer factory can return null and the footer binder
        // does nothing.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.filter_list_header_layout, parent, false);
        return new HeadHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.filter_tag_view, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int section) {
        final Map sec = sections.get(section);
        HeadHolder headHolder = (HeadHolder) holder;
        List arr = (List) sec.get("arr");
        // Read once per bind and captured by the click handler below; notifyDataSetChanged rebinds
        // the header, so the captured value is fresh after each toggle.
        final int unfoldVal = Integer.parseInt(sec.get("unfold").toString());
        headHolder.titleText.setText(sec.get("name").toString());
        //折叠状态
        if (arr.size() > maxCollapsedCount * 3) {
            // The expand text and arrow appear only when the section is over the collapsed limit,
            // using the same test as getItemCountForSection; INVISIBLE keeps their space reserved
            // in the header.
            headHolder.moreIcon.setVisibility(View.VISIBLE);
            headHolder.moreText.setVisibility(View.VISIBLE);
            if (unfoldVal == 0) {
                headHolder.moreText.setText("展开");
                headHolder.moreIcon.setBackgroundResource(R.mipmap.more_up);
            } else {
                headHolder.moreText.setText("收起");
                headHolder.moreIcon.setBackgroundResource(R.mipmap.more_down);
            }
        } else {
            headHolder.moreIcon.setVisibility(View.INVISIBLE);
            headHolder.moreText.setVisibility(View.INVISIBLE);
        }
        // The header is clickable even for short sections; there the toggle still flips "unfold"
        // but the item count stays the same.
        headHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (unfoldVal == 0) {
                    sec.put("unfold", 1);
                } else {
                    sec.put("unfold", 0);
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder getHolder, final int section, final int position) {
        //得到具体section
        final Map sec = sections.get(section);
        ItemHolder holder = (ItemHolder) getHolder;
        final List arr = (List) sec.get("arr");
        final Map item = (Map) arr.get(position);
        // This value is captured for the click handler, which toggles from it; it is refreshed on
        // the rebind that follows each click.
        final int selectedVal = Integer.parseInt(item.get("selected").toString());
        String titleStr = item.get("name").toString();
        holder.tagText.setText(titleStr);
        // Names of seven or more characters get text size 10, shorter ones 12.
        if (titleStr.length() >= 7) {
            holder.tagText.setTextSize(10);
        } else {
            holder.tagText.setTextSize(12);
        }
        // Any value other than 0 counts as selected and gets the theme background with white text.
        if (selectedVal == 0) {
            holder.tagText.setTextColor(context.getResources().getColor(R.color.color_text_one_level,null));
            holder.tagLayout.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5,null));
        } else {
            holder.tagText.setTextColor(context.getResources().getColor(R.color.white,null));
            holder.tagLayout.setBackgroundColor(context.getResources().getColor(R.color.color_theme,null));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section "type" picks the rule on each click: 0 keeps the first tag exclusive
                // with the rest, 10 allows one selection, and any other value toggles tags
                // independently.
                int secType = Integer.parseInt(sec.get("type").toString());
                //第一项与其余项互斥
                if (secType == 0) {
                    if (selectedVal == 0) {
                        item.put("selected", 1);
                        // Selecting a later tag clears only tag 0, and selecting tag 0 clears tags
                        // 1 onward, so after such a click tag 0 and the others are not selected
                        // together.
                        if (position != 0) {
                            Map item0 = (Map) arr.get(0);
                            //0-0非选中
                            item0.put("selected", 0);

                        } else {
                            for (int i = 1; i < arr.size(); i++) {
                                Map item0 = (Map) arr.get(i);
                                item0.put("selected", 0);
                            }
                        }
                    } else {
                        item.put("selected", 0);
                    }
                } else if (secType == 10) {
                    // Clears every tag before setting the clicked one, leaving exactly one
                    // selected; clicking the selected tag clears it, so no tag may be selected.
                    if (selectedVal == 0) {
                        //将其余的置为非选中
                        for (int i = 0; i < arr.size(); i++) {
                            Map citem = (Map) arr.get(i);
                            citem.put("selected", 0);
                        }
                        item.put("selected", 1);
                    } else {
                        item.put("selected", 0);
                    }

                } else {
                    if (selectedVal == 0) {
                        item.put("selected", 1);
                    } else {
                        item.put("selected", 0);
                    }
                }
                // Rebinds everything so colors and captured values match the new state before the
                // listener runs.
                notifyDataSetChanged();
                if (listener != null)
                    listener.onFilterChanged();
            }
        });
    }

    public class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View convertView) {
            super(convertView);
            titleText = (TextView) convertView.findViewById(R.id.head_title_tv);
            moreText = (TextView) convertView.findViewById(R.id.more_title_tv);
            moreIcon = (ImageView) convertView.findViewById(R.id.more_icon);
        }
        ImageView moreIcon;
        TextView moreText;
        TextView titleText;
    }

    public  class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View convertView) {
            super(convertView);
            tagText = (TextView) convertView.findViewById(R.id.tag_tv);
            tagLayout  = (ConstraintLayout) convertView.findViewById(R.id.tag_bg_layout);
        }

        TextView tagText;
        ConstraintLayout tagLayout;
    }
}
