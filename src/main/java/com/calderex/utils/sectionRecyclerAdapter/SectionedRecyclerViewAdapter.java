/*
 * Base RecyclerView adapter that lays sections out flat: each section is a header, then its items,
 * then a footer if hasFooterInSection says so. getItemCount adds up these parts. locate turns a
 * flat position back into a section, an index within the section and a part type by walking the
 * sections in order. getItemViewType, onBindViewHolder and isSectionHeaderPosition all use locate,
 * and FilterSpanLookup uses isSectionHeaderPosition to let headers span the grid.
 */
package com.calderex.utils.sectionRecyclerAdapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter made of sections: each section shows a header, its items, and a footer
 * when hasFooterInSection says so. Subclasses give the counts and the holders per part.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three view types are negative, and getItemViewType returns only these, so
     * onCreateItemViewHolder always receives TYPE_ITEM.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position);

    /**
     * Finds the part at an adapter position: {section, item index in the section (-1 for header
     * and footer), view type}.
     */
    private int[] locate(int position) {
        // For section A with 2 items and a footer, then section B with 1 item and no footer:
        // position 3 is A's footer, 4 is B's header, and 5 becomes {1, 0, TYPE_ITEM}. Each lookup
        // walks the sections from the start, so its cost grows with the number of sections.
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            if (position == 0) {
                return new int[]{section, -1, TYPE_SECTION_HEADER};
            }
            position--;
            int itemCount = getItemCountForSection(section);
            if (position < itemCount) {
                return new int[]{section, position, TYPE_ITEM};
            }
            position -= itemCount;
            if (hasFooterInSection(section)) {
                if (position == 0) {
                    return new int[]{section, -1, TYPE_SECTION_FOOTER};
                }
                position--;
            }
        }
        // Reached when the position is past the last part, for example position 6 in the layout
        // above, or any position when there are no sections.
        throw new IndexOutOfBoundsException("No section part at this position");
    }

    public boolean isSectionHeaderPosition(int position) {
        return locate(position)[2] == TYPE_SECTION_HEADER;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // Each section adds one header, its items and an optional footer. For the example
            // above, (1+2+1)+(1+1+0) = 6.
            count += 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[2];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item binding gets the index within the section, not the flat position. The subclass
        // counts must not change between getItemCount and binding, or locate will map positions to
        // the wrong parts.
        int[] part = locate(position);
        if (part[2] == TYPE_SECTION_HEADER) {
            onBindHeaderViewHolder(holder, part[0]);
        } else if (part[2] == TYPE_SECTION_FOOTER) {
            onBindFooterViewHolder(holder, part[0]);
        } else {
            onBindItemViewHolder(holder, part[0], part[1]);
        }
    }
}
