/*
 * Lays out an industry system screen from a list of maps keyed by "type": 0 is a title, 1 to 3 are
 * nested grids of selectable tags, 4 is a static footer and 5 is a button row. Grid rows of type 1
 * use four columns and types 2 and 3 use three, and each grid passes its row type along with tag
 * taps so one listener can tell the groups apart. Selection is only read from each tag's
 * "selected" value; the adapter reports taps and leaves any change to the data to whoever handles
 * them. The action button reports its row's "content_type" to the second listener.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calderex.R;
import com.calderex.module.industry.activity.GridDividerItemDecoration;

import java.util.List;
import java.util.Map;

public class IndustrySystemAdapter extends RecyclerView.Adapter {
    private List items = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Tag taps from every nested grid are forwarded here.
     */
    private OnTagClickListener tagClickListener;
    /**
     * Receives the content_type of a pressed action button.
     */
    private OnActionClickListener actionClickListener;

    public interface OnTagClickListener{
        /**
         * columnType is the row type (1, 2 or 3) of the grid holding the tag, and position is the
         * tag's index within that grid's list.
         */
        void onTagClick(int columnType, int position, Map item);
    }
    public interface OnActionClickListener{
        void onActionClick(int type);
    }
    public void setTagClickListener(OnTagClickListener tagClickListener){
        this.tagClickListener = tagClickListener;
    }
    public void setActionClickListener(OnActionClickListener actionClickListener){
        this.actionClickListener = actionClickListener;
    }

    public IndustrySystemAdapter(Context context, List items){
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            View view = inflater.inflate(R.layout.industry_chain_head_view, parent, false);
            return new ChainHeadHolderView(view);
        }else if(viewType == 1
                || viewType == 2
                || viewType == 3) {
            View view = inflater.inflate(R.layout.recyclerview_layout, parent, false);
            return new SystemGridHolder(view);
        }else if(viewType == 4){
            View view = inflater.inflate(R.layout.industry_system_foot_view, parent, false);
            return new FootHolderView(view);
        }else if(viewType == 5){
            View view = inflater.inflate(R.layout.industry_system_action_view, parent, false);
            return new ActionHolderView(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Map item = (Map) items.get(position);
        final int cellType = Integer.parseInt(item.get("type").toString());
        if(cellType == 0){
            // 头部
            final ChainHeadHolderView holderView = (ChainHeadHolderView) holder;
            holderView.titleView.setText(item.get("name").toString());
        }else if(cellType == 1 ||
                cellType == 2 ||
                cellType == 3){
            // 标签列表
            final SystemGridHolder holderView = (SystemGridHolder) holder;
            // A new layout manager is set on every bind: a type 1 row shows four tags per line and
            // a type 2 or 3 row three, so ten tags fill three lines in the first case and four in
            // the second.
            if(cellType == 1){
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4,1,false);
                holderView.recyclerView.setLayoutManager(gridLayoutManager);
            }else{
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3,1,false);
                holderView.recyclerView.setLayoutManager(gridLayoutManager);
            }
            final List number = (List) item.get("arr");
            // The row type is passed with the tags so each tap can report which group it came
            // from.
            holderView.tagAdapter.setTags(number, cellType);
        }else if(cellType == 4){
            // 尾部
        }else if(cellType == 5){
            // 操作按钮
            final ActionHolderView holderView = (ActionHolderView) holder;
            // Captured when bound; the button reports this value rather than the row position.
            final int contentType = Integer.parseInt(item.get("content_type").toString());
            holderView.lookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionClickListener.onActionClick(contentType);
                }
            });
        }
    }

    // 列表分项
    @Override
    public int getItemViewType(int position) {
        // Must agree with the key read in onBindViewHolder so each bound holder has the expected
        // class.
        return Integer.parseInt(((Map)items.get(position)).get("type").toString());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 头部cell
    public class ChainHeadHolderView extends RecyclerView.ViewHolder {
        TextView titleView;
        public ChainHeadHolderView(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.chain_title_tv);
        }
    }

    // Tag标签列表
    class SystemGridHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        SystemTagAdapter tagAdapter;

        public SystemGridHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            tagAdapter = new SystemTagAdapter(context);

            // 设置边距和分割线
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
            // getDimension already returns pixels; the cast drops any fraction.
            int lr = (int) context.getResources().getDimension(R.dimen.split_line_h_10);
            layoutParams.setMargins(lr,0,lr,0);
            recyclerView.setLayoutParams(layoutParams);

            GridDividerItemDecoration itemDecoration  = new GridDividerItemDecoration(lr,context.getResources().getColor(R.color.white,null));
            recyclerView.addItemDecoration(itemDecoration);

            // The adapter is attached once per holder; setTags only swaps its data on rebinding.
            recyclerView.setAdapter(tagAdapter);
        }

        class SystemTagAdapter extends RecyclerView.Adapter {
            private List<Map> tags = null;
            private Context context;
            private LayoutInflater inflater;
            /**
             * Row type of the grid, kept so click handlers report which group a tag belongs to.
             */
            private int columnType;

            private SystemTagAdapter(Context context) {
                this.context = context;
                this.inflater = LayoutInflater.from(context);
            }
            public void setTags(List tags, int columnType) {
                this.tags = tags;
                this.columnType = columnType;
                // Redraws the whole grid because the new list replaces the old one entirely.
                notifyDataSetChanged();
            }
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.industry_system_tag_layout, parent, false);
                return new SystemTagHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final Map item = tags.get(position);
                final SystemTagHolder tagHolder = (SystemTagHolder) holder;

                tagHolder.nameView.setText(item.get("name").toString());
                // Read as Number so any numeric type works, e.g. 1, 1L or 1.0 all give intValue 1
                // and the selected style; only 0 means unselected.
                Number selected = (Number) item.get("selected");
                tagHolder.bgLayout.setBackgroundColor(context.getResources().getColor(R.color.white,null));
                // Both branches set text and background colour, so a recycled tag view never keeps
                // the previous tag's selection look.
                if(selected.intValue() == 0){
                    // 未选中
                    tagHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_4a4a4a,null));
                    tagHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.color_F9F9FB,null));
                }else{
                    // 选中
                    tagHolder.nameView.setTextColor(context.getResources().getColor(R.color.white,null));
                    tagHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.color_theme,null));
                }

                tagHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the adapter position at bind time, reported together with
                        // the tag map and the grid's row type.
                        tagClickListener.onTagClick(columnType, position, item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return tags == null ? 0 : tags.size();
            }

            class SystemTagHolder extends RecyclerView.ViewHolder{
                TextView nameView;
                ConstraintLayout bgLayout;
                View rootView;

                public SystemTagHolder(View itemView) {
                    super(itemView);

                    nameView = itemView.findViewById(R.id.tag_tv);
                    bgLayout = itemView.findViewById(R.id.tag_bg_layout);
                    rootView = itemView;
                    // Background set once here; bgLayout is also reset to white on every bind.
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.white,null));
                }
            }
        }
    }

    // 尾部
    public class FootHolderView extends RecyclerView.ViewHolder {
        /**
         * Footer row has only its layout; nothing is bound.
         */
        public FootHolderView(View itemView) {
            super(itemView);
        }
    }

    // 操作按钮
    public class ActionHolderView extends RecyclerView.ViewHolder {
        Button lookButton;

        public ActionHolderView(View itemView) {
            super(itemView);
            lookButton = itemView.findViewById(R.id.look_company_btn);
        }
    }
}
