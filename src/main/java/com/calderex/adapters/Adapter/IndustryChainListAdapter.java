/*
 * Renders an industry chain as a vertical list whose rows come from maps in the supplied list,
 * each picked by its "type" value: 0 shows a title from "name", 1 shows a nested three-column grid
 * of companies taken from "arr", and 2 shows a plain divider line. getItemViewType and
 * onBindViewHolder both parse the same "type" key, so the holder created for a row matches the
 * cast made when it is bound. Tapping a non-empty company cell hands that company's map to the
 * listener registered through setClickListener.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderex.R;
import com.calderex.module.industry.activity.GridDividerItemDecoration;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndustryChainListAdapter extends RecyclerView.Adapter {

    // 成员定义
    private ArrayList<Map> items = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives company taps from the nested grid; it is read at click time, so it can be set after
     * the adapter is created.
     */
    private OnChainClickListener clickListener;
    // 点击事件定义
    public interface OnChainClickListener{
        void onChainClick(Map info);
    }
    // 事件实现
    public void setClickListener(OnChainClickListener clickListener){
        this.clickListener = clickListener;
    }

    public IndustryChainListAdapter(Context context, ArrayList<Map> items){
        this.items = items;
        this.context = context;
        // One inflater built from the constructor's context serves all three row layouts.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types here match the "type" values returned by getItemViewType; only 0, 1 and 2 get
        // a holder.
        if(viewType == 0) {
            View view = inflater.inflate(R.layout.industry_chain_head_view, parent, false);
            return new ChainHeadHolderView(view);
        }else if(viewType == 1) {
            View view = inflater.inflate(R.layout.recyclerview_layout, parent, false);
            return new ChainGridHolder(view);
        }else if(viewType == 2){
            View view = inflater.inflate(R.layout.line_view_high_10_layout, parent, false);
            return new ChainLineHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Map item = items.get(position);
        // Parsed through toString so the value may be stored as an Integer or a numeric string;
        // for example "1" and 1 both give 1.
        final int cellType = Integer.parseInt(item.get("type").toString());
        // Type 2 rows need no binding, as the divider layout has no content to fill.
        if(cellType == 0){
            // 头部
            final ChainHeadHolderView holderView = (ChainHeadHolderView) holder;
            holderView.titleView.setText(item.get("name").toString());
        }else if(cellType == 1){
            // 公司列表
            final ChainGridHolder holderView = (ChainGridHolder) holder;
            // The same list object is handed to the nested adapter, which redraws its whole grid
            // each time this row is bound.
            final List companies = (List) item.get("arr");
            holderView.companyAdapter.setCompanies(companies);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 列表分项
    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the key read in onBindViewHolder; a row whose map lacks "type"
        // throws a NullPointerException here.
        return Integer.parseInt(items.get(position).get("type").toString());
    }

    // 头部cell
    public class ChainHeadHolderView extends RecyclerView.ViewHolder {
        TextView titleView;
        public ChainHeadHolderView(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.chain_title_tv);
        }
    }

    // 宫格cell
    class ChainGridHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        ChainCompanyAdapter companyAdapter;

        public ChainGridHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            // Three columns, vertical orientation (1), not reversed, so each grid line shows up to
            // three companies.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3,1,false);
            recyclerView.setLayoutManager(gridLayoutManager);

            // The grid adapter is created once per holder and reused; only its data changes when
            // the holder is rebound to another row.
            companyAdapter = new ChainCompanyAdapter(context);
            recyclerView.setAdapter(companyAdapter);

            float lr = 8.0F;
            // An 8dp white gap, converted to pixels, separates the grid cells.
            GridDividerItemDecoration itemDecoration  = new GridDividerItemDecoration(SizeUtils.dp2px(lr),context.getResources().getColor(R.color.white,null));
            recyclerView.addItemDecoration(itemDecoration);
        }

        // 公司列表Adapter
        class ChainCompanyAdapter extends RecyclerView.Adapter {
            private List<Map> companies = null;
            private Context context;
            private LayoutInflater inflater;

            private ChainCompanyAdapter(Context context) {
                this.context = context;
                this.inflater = LayoutInflater.from(context);
            }
            /**
             * Takes the raw list from the row map and redraws the grid; passing null leaves it
             * empty because getItemCount treats null as zero.
             */
            public void setCompanies(List companies) {
                this.companies = companies;
                notifyDataSetChanged();
            }
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.chain_list_layout, parent, false);
                return new ChainCompanyHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final Map item = companies.get(position);
                final ChainCompanyHolder companyHolder = (ChainCompanyHolder) holder;
                // Empty or null company maps still take a cell; their text and click handler are
                // cleared so a recycled holder does not keep a previous company's name or action.
                if(ObjectUtils.isEmpty(item)){
                    companyHolder.nameView.setText("");
                    companyHolder.countView.setText("");
                    companyHolder.itemView.setOnClickListener(null);
                }else{
                    companyHolder.nameView.setText(item.get("name").toString());
                    String suffix = "家公司";
                    // The trailing space belongs to the styled span: countCompany 12 gives "12 "
                    // (length 3) and the full text "12 家公司", so indices 0 to 3 become bold, 15dp
                    // and primary-text coloured while the suffix keeps the view's default style.
                    String count = item.get("countCompany") + " ";
                    String value = count + suffix;
                    final SpannableStringBuilder style = new SpannableStringBuilder(value);
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    float textSize = 15.0F;
                    // The size is already converted to pixels, hence the false flag telling
                    // AbsoluteSizeSpan the value is not in dip.
                    style.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(textSize),false),0,count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_one_level,null)), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    companyHolder.countView.setText(style);

                    companyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The map is the one captured at bind time, so the listener gets the
                            // company shown in the tapped cell.
                            clickListener.onChainClick(item);
                        }
                    });

                    // 赋值比例计算
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) companyHolder.contentLayout.getLayoutParams();
                    int tv = 30;
                    int tg = 16;
                    // Example: if ScreenUtils.getScreenWidth() returns 1126,
                    // (1126 - 30 - 16) / 3 = 360.
                    int gridItemWidth = (ScreenUtils.getScreenWidth() - tv - tg)/3;
                    int w = 110;
                    int h = 72;
                    // Keeps a 110:72 width-to-height ratio; continuing the example above, 360 * 72
                    // / 110 = 25920 / 110, truncated to 235 pixels. Multiplying before dividing
                    // keeps integer division from losing more precision.
                    layoutParams.height = gridItemWidth*h/w;
                    companyHolder.contentLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public int getItemCount() {
                return companies == null ? 0 : companies.size();
            }

            class ChainCompanyHolder extends RecyclerView.ViewHolder{
                TextView nameView;
                TextView countView;
                ConstraintLayout contentLayout;

                public ChainCompanyHolder(View itemView) {
                    super(itemView);

                    nameView = itemView.findViewById(R.id.chain_title_tv);
                    countView = itemView.findViewById(R.id.chain_count_tv);
                    contentLayout = itemView.findViewById(R.id.content_item_layout);
                }
            }
        }
    }

    // 横线cell
    class ChainLineHolder extends RecyclerView.ViewHolder{
        /**
         * Divider row; the inflated layout is shown as is and never bound.
         */
        public ChainLineHolder(View itemView) {
            super(itemView);
        }
    }
}
