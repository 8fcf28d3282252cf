/*
 * Builds a sectioned search-suggestion screen as one flat list of Map cells, each tagged with a
 * "cell_type". The types are 11 for titles, 22 and 33 for three-column tag grids, 44 for the saved
 * history list, 55 for a clear-history row and 66 for an alternate title. updateItems turns server
 * sections into these cells through buildCells, then appends a history section read from
 * preferences under SEARCH_HISTORY_LIST. Each grid or history cell hosts a nested RecyclerView
 * whose SubListAdapter binds the single tags or entries, and every tap goes to the one
 * SearchHistoryListener. Deleting a history entry rewrites the stored string and calls
 * refreshHistoryCell, which drops the section from the outer list once it is empty.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Flat cell list. updateItems and buildCells clear and add to it in place, so a list given to
     * setItems must allow both.
     */
    private List<Map> items = null;

    private SearchHistoryListener listener;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    // 搜索点击了历史的回调
    public interface SearchHistoryListener {

        /**
         * onHistoryClick gets a saved keyword and onTagClick a plain tag or alternate title.
         * onCellClick gets a type 33 tag map, and onClearHistory fires from the 55 row. The
         * adapter changes no stored history for that last call.
         */
        void onHistoryClick(String keyword);
        void onTagClick(String keyword);
        void onCellClick(Map model);
        void onClearHistory();

    }

    public void setListener(SearchHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the cell list as given, without buildCells, so each map must already carry
     * "cell_type".
     */
    public void setItems( List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // 更新cell
    public void updateItems(List list) {
        // Starts from an empty list each time, so repeated calls do not duplicate sections.
        // buildCells then appends the server sections and, after them, the history section.
        if(this.items == null) {
            this.items = new ArrayList<>();
        }
        if(this.items.size() > 0) {
            this.items.clear();
        }
        this.buildCells(list);

        this.notifyDataSetChanged();
    }

    // 搜索历史以 "_" 拼接保存
    private List<String> loadHistory() {

        List<String> arr = new ArrayList<>();

        // History is one string joined by "_", e.g. "a_b_c" yields [a, b, c]. A missing or empty
        // value yields an empty list.
        String arrString = SPUtils.getInstance().getString("SEARCH_HISTORY_LIST");
        if(arrString == null || arrString.isEmpty()) {
            return arr;
        }
        // The list from Arrays.asList has a fixed size; here it is only read, as the "arr" of the
        // 44 cell.
        List<String> tempArr = Arrays.asList(arrString.split("_"));
        if(tempArr == null) {
            return new ArrayList<>();
        }
        return tempArr;
    }

    // 删除历史后同步外层的历史cell
    private void refreshHistoryCell(List list) {
        // Acts only on the first 44 cell found; other cell types are skipped.
        if(this.items == null) {
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if(getItemViewType(i) != 44) {
                continue;
            }
            // With entries left, the caller has already handed the list to the nested adapter.
            // Only the stored "arr" is swapped here, with no outer notify.
            if(list.size() > 0) {
                this.items.get(i).put("arr", list);
                return;
            }
            // With no entries left, the whole section goes: the clear row after the cell, then the
            // history cell, then the title before it. Removing from the highest index down keeps i
            // on the history cell. For [11, 22, 11, 44, 55] with i = 3, this removes indexes 4, 3
            // and 2, leaving [11, 22].
            if(i + 1 < this.items.size() && getItemViewType(i + 1) == 55) {
                this.items.remove(i + 1);
            }
            this.items.remove(i);
            if(i > 0 && getItemViewType(i - 1) == 11) {
                this.items.remove(i - 1);
            }
            notifyDataSetChanged();
            return;
        }
    }

    public void buildCells(List list) {

        // Each input map needs "type". 0 makes a title plus a 22 grid of plain strings, 1 makes a
        // title plus a 33 grid of maps with a "name", and other types add nothing. The "arr" list
        // is shared with the input map, not copied.
        for (int i = 0; i< list.size();i++) {

            Map tempMap = (Map)list.get(i);

            int type = Integer.valueOf(tempMap.get("type").toString());
            if(type == 0) {

                Map cellOfTitle = new HashMap();
                cellOfTitle.put("cell_type", 11);
                cellOfTitle.put("title", tempMap.get("title"));

                this.items.add(cellOfTitle);

                Map cellOfArr = new HashMap();
                cellOfArr.put("cell_type", 22);
                cellOfArr.put("arr", tempMap.get("arr"));

                this.items.add(cellOfArr);
            }
            else if(type == 1) {
                Map cellOfTitle = new HashMap();
                cellOfTitle.put("cell_type", 11);
                cellOfTitle.put("title", tempMap.get("title"));
                        this.items.add(cellOfTitle);

                Map cellOfArr = new HashMap();
                cellOfArr.put("cell_type", 33);
                cellOfArr.put("arr", tempMap.get("arr"));

                this.items.add(cellOfArr);
            }
        }


        // 搜索历史

        List<String> arr = this.loadHistory();

        // The history section goes last and only when at least one entry is stored. It adds three
        // cells in a fixed order, title, 44 list and 55 clear row, which refreshHistoryCell relies
        // on.
        if(arr.size() > 0) {

            Map cellOfTitle = new HashMap();
            cellOfTitle.put("cell_type", 11);
            cellOfTitle.put("title", "搜索历史");
            this.items.add(cellOfTitle);

            Map cellOfArr = new HashMap();
            cellOfArr.put("cell_type", 44);
            cellOfArr.put("arr", arr);
            this.items.add(cellOfArr);

            Map cellOfClear = new HashMap();
            cellOfClear.put("cell_type", 55);
            this.items.add(cellOfClear);
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout is driven by each cell's "cell_type", not the input's "type"; a cell without it
        // throws.
        return Integer.parseInt(this.items.get(position).get("cell_type").toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 22, 33 and 44 share one nested-list layout, and SubListViewHolder picks grid or list by
        // type. Types not handled here yield null.
        if(viewType == 11) {

            View view = this.inflater.inflate(R.layout.search_history_title_layout, parent, false);

            return new HeadTitleViewHolder(view);
        }
        else if(viewType == 33 || viewType == 22 || viewType == 44) {

            View view = this.inflater.inflate(R.layout.recyclerview_layout, parent, false);
            return new SubListViewHolder(view, viewType);
        }
        else if(viewType == 55) {

            View view = this.inflater.inflate(R.layout.delete_history_layout, parent, false);
            return new DeleteHistoryViewHolder(view);
        }
        else if(viewType == 66) {
            View view = this.inflater.inflate(R.layout.search_alter_title_layout, parent, false);

            return new AlterTitleViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Map item = this.items.get(position);
        int cellType = this.getItemViewType(position);

        if(cellType == 11) {

            HeadTitleViewHolder viewHolder = (HeadTitleViewHolder)holder;

            viewHolder.titleView.setText(item.get("title").toString());
        }
        else if (cellType == 33 || cellType == 22 || cellType == 44) {

            SubListViewHolder viewHolder = (SubListViewHolder)holder;

            // Rebinding hands this cell's own "arr" to the nested adapter, so a reused holder
            // shows the new cell's entries.
            List arr = (List)item.get("arr");

            viewHolder.adapter.setItems(arr);
        }
        else if(cellType == 55) {

            DeleteHistoryViewHolder viewHolder = (DeleteHistoryViewHolder)holder;
            // Only reports the tap; clearing storage and removing cells is left to the listener.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClearHistory();
                    }
                }
            });
        }
        else if(cellType == 66) {

            AlterTitleViewHolder viewHolder = (AlterTitleViewHolder)holder;

            viewHolder.titleView.setText(item.get("name").toString());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onTagClick(item.get("name").toString());
                    }
                }
            });
        }
    }

    class SubListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        SubListAdapter adapter;

        public SubListViewHolder(View view, int type) {
            super(view);
            recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
            adapter = new SubListViewHolder.SubListAdapter(context, type);

            recyclerView.setBackgroundColor(context.getResources().getColor(R.color.white, null));

            // Tag grids use three columns, which matches the every-third-item divider rule in
            // SubListAdapter.
            if(type == 33 || type == 22) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
            }
            else if (type == 44) {

                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
            }

            recyclerView.setAdapter(adapter);
        }

        /**
         * Binds the entries of one grid or history cell. As an inner class, it reaches the outer
         * listener and refreshHistoryCell directly.
         */
        class SubListAdapter extends RecyclerView.Adapter {

            private Context context;
            private LayoutInflater inflater;
            private int viewType;

            private List items = null;

            private SubListAdapter(Context context, int viewType)
            {
                this.viewType = viewType;
                this.context = context;
                this.inflater = LayoutInflater.from(this.context);
            }

            public void setItems(List items) {
                this.items = items;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return this.items == null ? 0 : this.items.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Every row reports the type its holder was built with, so both create and bind
                // branch on the parent cell's type.
                return viewType;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 44) {

                    View view = this.inflater.inflate(R.layout.history_item_layout, parent, false);
                    return new HistoryItemViewHolder(view);
                }
                else {

                    View view = this.inflater.inflate(R.layout.hot_tag_layout, parent, false);
                    return new TagViewHolder(view, this.viewType);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                int type = holder.getItemViewType();
                if (type == 33 || type == 22) {

                    TagViewHolder tagViewHolder = (TagViewHolder)holder;

                    // Hides the divider on the last column, i.e. positions 2, 5, 8 and so on,
                    // where position + 1 is a multiple of 3.
                    if((position + 1) % 3 == 0) {
                        tagViewHolder.splitLine.setVisibility(View.INVISIBLE);
                    }
                    else {
                        tagViewHolder.splitLine.setVisibility(View.VISIBLE);
                    }

                    if (type == 22) {

                        // Type 22 entries are shown through toString. Type 33 entries must be maps
                        // with a "name", or the cast below fails.
                        String item = this.items.get(position).toString();

                        tagViewHolder.tagView.setText(item);

                        tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null) {
                                    listener.onTagClick(item);
                                }
                            }
                        });
                    }
                    else {
                        final Map item = (Map)this.items.get(position);

                        tagViewHolder.tagView.setText(item.get("name").toString());

                        tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null) {
                                    listener.onCellClick(item);
                                }
                            }
                        });
                    }
                }
                else if (type == 44) {

                    HistoryItemViewHolder historyItemViewHolder = (HistoryItemViewHolder)holder;

                    // History entries must be Strings, or this cast fails.
                    final String historyItem = (String)this.items.get(position);

                    historyItemViewHolder.titleView.setText(historyItem);

                    historyItemViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onHistoryClick(historyItem);
                            }
                        }
                    });

                    historyItemViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilds the stored history without the tapped entry, e.g. "a_b_c"
                            // minus "b" is saved as "a_c". List.remove(Object) drops only the
                            // first equal entry. Removing the last entry stores an empty string.
                            String history = SPUtils.getInstance().getString("SEARCH_HISTORY_LIST");
                            String[] tempArr = history.split("_");
                            List list = new ArrayList<>(Arrays.asList(tempArr));

                            if(list.contains(historyItem)) {
                                list.remove(historyItem);
                            }

                            String arrString = "";
                            for(int index = 0; index < list.size(); index++) {
                                if(arrString.equals("")) {
                                    arrString = (String)list.get(index);
                                }
                                else {
                                    arrString = arrString + "_" + (String)list.get(index);
                                }
                            }
                            SPUtils.getInstance().put("SEARCH_HISTORY_LIST", arrString);

                            // The nested list is updated first. refreshHistoryCell then either
                            // stores the new list in the 44 cell or, when it is empty, removes the
                            // whole history section.
                            SubListAdapter.this.setItems(list);
                            refreshHistoryCell(list);
                        }
                    });
                }


            }

            class TagViewHolder extends RecyclerView.ViewHolder {
                View splitLine;
                TextView tagView;

                public TagViewHolder(View view, int type) {
                    super(view);
                    splitLine = view.findViewById(R.id.split_line);
                    tagView = (TextView)view.findViewById(R.id.tag_tv);
                }
            }

            class HistoryItemViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                ImageView deleteView;

                public HistoryItemViewHolder(View view) {
                    super(view);
                    titleView = (TextView)view.findViewById(R.id.history_title);
                    deleteView = (ImageView)view.findViewById(R.id.delete_history_img);
                }
            }
        }
    }

    class HeadTitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public HeadTitleViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.head_title_tv);
        }
    }

    class DeleteHistoryViewHolder extends RecyclerView.ViewHolder {

        public DeleteHistoryViewHolder(View view) {
            super(view);
        }
    }

    class AlterTitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public AlterTitleViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.title_tv);
        }
    }
}
