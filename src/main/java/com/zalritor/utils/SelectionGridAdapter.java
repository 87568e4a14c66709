/*
 * Feeds a two-column grid from a mixed list. getItemViewType picks the cell kind per item,
 * onCreateViewHolder makes a picture card sized from the screen width or an empty full-width
 * frame, and onBindViewHolder loads only picture cells, using the Integer item as an index into
 * ids and handing that drawable to Glide.
 */
package com.zalritor.utils;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalritor.R;

import java.util.List;

/**
 * The selection grid with ad cells. An Integer item is a picture cell (view type 0) showing
 * ids[item]; any other item is an ad cell (view type 1), which the caller's span lookup spreads
 * over both columns. Frame cells are square, greeting cells are 3 wide by 5 high.
 */
public class SelectionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> items;
    private int[] ids;
    private boolean frames;
    private int screenWidth;

    public SelectionGridAdapter(Context context, List<Object> items, List<Object> itemTypes, int[] ids, boolean frames) {
        this.context = context;
        this.items = items;
        this.ids = ids;
        this.frames = frames;
        // Read once here, so cell sizes do not follow later width changes.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only an Integer is a picture; null or any other object is type 1.
        return items.get(position) instanceof Integer ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.download_grid_item, parent, false);
            return new PictureViewHolder(itemView);
        }
        FrameLayout adFrame = new FrameLayout(context);
        // MATCH_PARENT width fills whatever span the layout manager gives the cell.
        adFrame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AdViewHolder(adFrame);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // AdViewHolder gets nothing bound here.
        if (holder instanceof PictureViewHolder) {
            // The item is an index into ids, not a resource id; an index outside ids throws
            // ArrayIndexOutOfBoundsException.
            int index = (Integer) items.get(position);
            // Integer.valueOf makes Glide treat the value as a drawable resource id; centerCrop
            // fills the card.
            Glide.with(context).load(Integer.valueOf(ids[index])).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.transperent)
                    .into(((PictureViewHolder) holder).thumbnail);
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CardView card;

        PictureViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.ColImgPath);
            card = v.findViewById(R.id.cardview);
            // Half the screen wide less 8 px, as in the plain grids.
            int width = (screenWidth / 2) - 8;
            // Example on a 1080 px screen: width is 532; frames give 532 by 532, otherwise 532 ×
            // 1.6666666 = 886.67, cut to 886.
            int height = frames ? width : (int) (width * 1.6666666f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            card.setLayoutParams(layoutParams);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View v) {
            super(v);
        }
    }
}
