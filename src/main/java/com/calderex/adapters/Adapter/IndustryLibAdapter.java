/*
 * Shows the industry library as a list of maps whose "cell_type" selects the row: 0 is a foldable
 * industry group with a background image and a flow of child tags, 1 is a search result that opens
 * its detail page, 2 is a "best match" header drawn with the same layout as 1, and 3 is a fixed
 * no-results message. Folding is kept in each group map's "inUnfold" value, which a header tap
 * flips before rebinding that row. Both a group's tags and a result row lead to openDetail, which
 * starts the detail screen with the map's "code".
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.blankj.utilcode.util.ActivityUtils;
import app.core.data.net.config.ApiConfig;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Map;

public class IndustryLibAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of maps, replaced as a whole by setItems; null counts as zero rows.
     */
    private List items = null;
    private Context context;
    private LayoutInflater inflater;

    public IndustryLibAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List items){
        this.items = items;
        // Redraws every row because the new list may differ in length and row types.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = inflater.inflate(R.layout.industry_lib_fold_layout, parent, false);
            return new LibFoldHolder(view);
        }
        else if(viewType == 2 || viewType == 1){
            View view = inflater.inflate(R.layout.industry_lib_search_item_layout, parent, false);
            return new LibItemHolder(view);
        }
        else if(viewType == 3){
            View view = inflater.inflate(R.layout.industry_lib_search_empty_layout, parent, false);
            return new LibEmptyHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final Map item = (Map) items.get(position);
        final int cellType = getItemViewType(position);
        if(cellType == 0){
            final LibFoldHolder libFoldHolder = (LibFoldHolder) viewHolder;
            // Parsed from text, so it works both for the Integer written by the head click and for
            // a value from the source data.
            final int inUnfold = Integer.parseInt(item.get("inUnfold").toString());
            final List children = (List) item.get("arr");
            String industryName = item.get("name").toString();

            libFoldHolder.nameView.setText(industryName);
            String countTitle = "个赛道";
            // The count is the number of child maps in "arr", e.g. three children show "3个赛道".
            libFoldHolder.countView.setText(children.size() + countTitle);


            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.preload_img)
                    .dontAnimate()
                    .dontTransform()
                    ;
            // The group's id is placed straight after "/file/tag", e.g. id 12 requests BASE_URL +
            // "/file/tag12.png"; the placeholder shows until the image loads.
            String imageUrl = ApiConfig.BASE_URL + "/file/tag" + item.get("id") + ".png";
            Glide.with(context).load(imageUrl).apply(requestOptions).into(libFoldHolder.bgImage);

            // 0 means folded and hides the tag flow; any other value shows it and rebuilds its
            // adapter from the current children.
            if(inUnfold == 0){
                libFoldHolder.tagLayout.setVisibility(View.GONE);
                libFoldHolder.arrowImage.setBackgroundResource(R.mipmap.industry_fold);
            }else{
                libFoldHolder.tagLayout.setVisibility(View.VISIBLE);
                libFoldHolder.arrowImage.setBackgroundResource(R.mipmap.industry_unfold);
                // A new TagAdapter is built on every unfolded bind, so the tag views match the
                // group's present children.
                TagAdapter myFlowLayoutAdapter = new TagAdapter(children) {
                    @Override
                    public View getView(FlowLayout parent, int position, Object o) {
                        Map content = (Map) o;
                        TextView textView = (TextView) inflater.inflate(R.layout.industry_tag_text_view,
                                libFoldHolder.tagLayout,false);
                        textView.setText(content.get("name").toString());
                        return textView;
                    }
                    @Override
                    public void onSelected(int position, View view) {
                        Map industryDetailItem = (Map) children.get(position);
                        openDetail(industryDetailItem);
                    }
                };
                libFoldHolder.tagLayout.setAdapter(myFlowLayoutAdapter);
            }

            // The map is changed in place, so the fold state lives in the caller's data and
            // survives scrolling; notifyItemChanged rebinds the row, which also refreshes the
            // captured inUnfold for the next tap.
            libFoldHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(inUnfold == 0){
                        item.put("inUnfold", 1);
                    }else{
                        item.put("inUnfold", 0);
                    }
                    notifyItemChanged(position);
                }
            });
        }
        else if(cellType == 1){
            LibItemHolder libItemHolder = (LibItemHolder) viewHolder;
            libItemHolder.nameView.setText(item.get("name").toString());

            libItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(item);
                }
            });
        }
        // 最佳匹配
        else if(cellType == 2){
            LibItemHolder libItemHolder = (LibItemHolder) viewHolder;
            libItemHolder.countView.setVisibility(View.GONE);
            libItemHolder.arrowView.setVisibility(View.GONE);
            // The best-match header reuses the result layout but hides its count and arrow and
            // sets a themed background; no click handler is set for it.
            libItemHolder.nameView.setText("最佳匹配");
            libItemHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_theme_background,null));
        }
    }

    /**
     * Needs a non-null "code" in the map; it is sent as a string extra to IndustryDetailActivity.
     */
    private void openDetail(Map item){
        Intent intent = new Intent(context, IndustryDetailActivity.class);
        intent.putExtra("code",item.get("code").toString());
        ActivityUtils.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads "cell_type", not the "type" key used by the other adapters here; onBindViewHolder
        // calls this to choose how to bind.
        return Integer.parseInt(((Map)items.get(position)).get("cell_type").toString());
    }

    // 折叠Holder
    class LibFoldHolder extends RecyclerView.ViewHolder{
        ConstraintLayout headLayout;

        TextView nameView;
        TextView countView;
        ImageView bgImage;
        ImageView arrowImage;
        TagFlowLayout tagLayout;
        public LibFoldHolder(View itemView) {
            super(itemView);
            headLayout = itemView.findViewById(R.id.industry_lib_head_layout);

            nameView = itemView.findViewById(R.id.industry_name_tv);
            countView = itemView.findViewById(R.id.industry_count_tv);
            bgImage = itemView.findViewById(R.id.bg_img);
            arrowImage = itemView.findViewById(R.id.right_img);
            tagLayout = itemView.findViewById(R.id.industry_tag_flowlayout);
        }
    }
    // 全局搜索Holder ---> 最佳匹配或者带小箭头的标签
    class LibItemHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView countView;
        ImageView arrowView;
        public LibItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.industry_name_tv);
            countView = itemView.findViewById(R.id.industry_count_tv);
            arrowView = itemView.findViewById(R.id.right_img);
        }
    }
    // 无数据类型
    class LibEmptyHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public LibEmptyHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.empty_title);
            // The empty message is set once when the holder is created; type-3 rows get no
            // binding.
            titleView.setText("未匹配到相关结果");
        }
    }
}
