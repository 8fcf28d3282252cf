/*
 * Shows share targets as rows of an icon and a title, taken from two parallel lists, and reports
 * the tapped index. Each bind decodes the icon resource and copies it pixel by pixel into a new
 * bitmap, leaving out pixels equal to the color_clear color, so those pixels end up transparent.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * titles and icons are read at the same index. The row count comes from titles alone, so icons
     * must have at least as many entries.
     */
    private List titles = null;
    private List icons = null;

    public ShareItemClickListener listener;

    public interface ShareItemClickListener {
        void onItemClick(int index);
    }

    public ShareAdapter(Context context, List titles, List icons) {

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.titles = titles;
        this.icons = icons;
    }

    public void setListener(ShareItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.titles == null ? 0 : this.titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = this.inflater.inflate(R.layout.share_view_item_layout, parent, false);

        return new ShareMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ShareMenuViewHolder viewHolder = (ShareMenuViewHolder)holder;

        viewHolder.titleView.setText(this.titles.get(position).toString());

        // Each icon entry must be an Integer drawable id.
        Integer img = (Integer)this.icons.get(position);

        Bitmap temp = BitmapFactory.decodeResource(this.context.getResources(), img);

        // The decode and the pixel-by-pixel copy run again on every bind of the row.
        viewHolder.iconView.setImageBitmap(removeBackgroundColor(temp, this.context.getResources().getColor(R.color.color_clear)));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    // position is the index the row had at bind time.
                    listener.onItemClick(position);
                }
            }
        });
    }

    class ShareMenuViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        public ShareMenuViewHolder(View view) {
            super(view);
            iconView = (ImageView)view.findViewById(R.id.menu_icon);
            titleView = (TextView)view.findViewById(R.id.menu_title);
        }
    }

    /**
     * A new ARGB_8888 bitmap starts with every pixel at 0, which is fully transparent, so any
     * pixel skipped because it equals color_clear stays transparent. For a 48x48 icon, all 2304
     * pixels are compared and only the ones that do not match are copied. The match is exact on
     * all 32 bits, alpha included.
     */
    private static Bitmap removeBackgroundColor(Bitmap bitmap, int color_clear) {

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {

                int pixel = bitmap.getPixel(col,row);

                if (pixel != color_clear) {

                    newBitmap.setPixel(col,row,pixel);
                }

            }
        }

        return newBitmap;
    }
}
