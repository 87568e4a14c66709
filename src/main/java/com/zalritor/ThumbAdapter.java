/*
 * Shows each thumbnail drawable id in a RecyclerView, one item per array entry, using the same
 * frameview layout as the frame list. A single selected index, starting at 0, decides which item
 * shows its badge. A tap reports the adapter position to the listener, which starts as the
 * activity, then moves the selection and rebinds every item.
 */
package com.zalritor;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

public class ThumbAdapter extends RecyclerView.Adapter {
    MainActivity2 activity;
    int[] thumbs;
    private int selectedPosition = 0;
    private ThumbSelectListener listener;

    private final int screenWidth;
    private final int screenHeight;

    public interface ThumbSelectListener {
        void onThumbSelected(int position);
    }

    public ThumbAdapter(final MainActivity2 activity,
                        int[] thumbs) {
        this.activity = activity;
        // The activity is the default listener; setListener can replace it.
        this.listener = activity;
        this.thumbs = thumbs;
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        this.screenWidth = display.widthPixels;
        this.screenHeight = display.heightPixels;
    }

    @Override
    public int getItemCount() {
        // No extra slot here: position n shows thumbs[n].
        return thumbs.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindThumb((ThumbHolder) holder, position);
    }

    public void bindThumb(final ThumbHolder holder, final int position) {
        if (position == selectedPosition) {
            holder.selectedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBadge.setVisibility(View.INVISIBLE);
        }
        // The tag is offset by one, so position 0 is tagged -1 and position 3 is tagged 2.
        holder.container.setTag(position - 1);
        // Glide limits the decoded drawable to 200×200 pixels.
        Glide.with(activity).load(thumbs[position]).override(200, 200).into(holder.image);
        holder.container.setBackgroundResource(0);
    }

    public void setListener(ThumbSelectListener listener) {
        this.listener = listener;
    }

    public ThumbHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.frameview, null);
        final ThumbHolder holder = new ThumbHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThumbSelected(holder.getAdapterPosition());
                selectedPosition = holder.getAdapterPosition();
                // Rebinding all items after updating the index clears the old badge and shows the
                // new one.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    class ThumbHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView image;
        ImageView selectedBadge;

        public ThumbHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rec_rel_layout);
            image = itemView.findViewById(R.id.rec_img);
            selectedBadge = itemView.findViewById(R.id.round_right);
        }
    }
}
