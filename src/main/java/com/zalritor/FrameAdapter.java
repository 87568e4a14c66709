/*
 * Lists frame drawables as RecyclerView thumbnails and tracks one selected position. Each bound
 * item loads its resource through Glide at 200 by 200 and shows its border only when it is the
 * selected one. A click reports the adapter position to the listener, records it as selected and
 * rebinds every item so the border moves. The listener starts as the activity passed in and can be
 * replaced through setOnFrameSelectedListener.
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
import com.zalritor.greetings.DiwaliPhotoGreetings;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    int[] frameResources;
    /**
     * Starts at 0, so the first frame shows the border before any click.
     */
    private int selectedPosition = 0;
    DiwaliPhotoGreetings activity;

    private OnFrameSelectedListener listener;
    private final int screenWidth;
    private final int screenHeight;

    public FrameAdapter(DiwaliPhotoGreetings activity, int[] frameResources) {
        this.activity = activity;
        this.listener = activity;
        this.frameResources = frameResources;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public int getItemCount() {
        return frameResources.length;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int i) {
        bindFrame(holder, i);
    }

    public void bindFrame(final FrameViewHolder holder, final int position) {
        if (position == selectedPosition)
            holder.selectedBorder.setVisibility(View.VISIBLE);
        else holder.selectedBorder.setVisibility(View.INVISIBLE);

        holder.frameLayout.setTag(position - 1);
        // The drawable id is passed boxed as an Integer and decoded at a fixed 200 by 200 pixels.
        Glide.with(activity).load(Integer.valueOf(frameResources[position])).override(200,200).into(holder.imageView);


        // Resource id 0 removes the layout's background on every bind.
        holder.frameLayout.setBackgroundResource(0);
    }

    public void setOnFrameSelectedListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFrameSelectedListener {
        public void onFrameSelected(int position);
    }


    public FrameViewHolder createFrameHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout attributes on the item's root that depend on a
        // parent are not applied here.
        final View view = LayoutInflater.from(activity).inflate(R.layout.frameview, null);
        final FrameViewHolder holder = new FrameViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the position before selectedPosition changes.
                // notifyDataSetChanged then rebinds all items, hiding the old border and showing
                // the new one.
                listener.onFrameSelected(holder.getAdapterPosition());
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout frameLayout;
        ImageView imageView,selectedBorder;

        public FrameViewHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.rec_rel_layout);
            imageView = view.findViewById(R.id.rec_img);
            selectedBorder=view.findViewById(R.id.round_right);
        }
    }
}
