/*
 * Lists selectable frames in a RecyclerView, with an extra leading slot that shows the current
 * AppUtils.resultBitmap and each later slot showing a frame drawable loaded by Glide. One selected
 * index, starting at 0, decides which item shows its badge while the others hide it. A tap tells
 * the listener, which starts as the activity, then moves the selection and rebinds all items.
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

public class FrameAdapter2 extends RecyclerView.Adapter {
    MainActivity2 activity;
    /**
     * Image resource ids; slot n for n of 1 or more shows frames[n - 1].
     */
    int[] frames;
    private int selectedPosition = 0;
    private FrameSelectListener listener;
    private final int screenWidth;
    private final int screenHeight;

    public interface FrameSelectListener {
        void onFrameSelected(int position);
    }

    public FrameAdapter2(final MainActivity2 activity,
                         int[] frames) {
        this.activity = activity;
        // The activity is the default listener; setListener can replace it.
        this.listener = activity;
        this.frames = frames;
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        this.screenWidth = display.widthPixels;
        this.screenHeight = display.heightPixels;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the result bitmap, so 3 frames give 4 items.
        return frames.length + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindFrame((FrameHolder) holder, position);
    }

    public void bindFrame(final FrameHolder holder, final int position) {
        if (position == selectedPosition) {
            holder.selectedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBadge.setVisibility(View.INVISIBLE);
        }
        if (position == 0) {
            holder.image.setImageBitmap(AppUtils.resultBitmap);
        } else {
            // Position 2 loads frames[1]; override limits the decoded image to 200×200 pixels.
            Glide.with(activity).load(frames[position - 1]).override(200, 200).into(holder.image);
        }
        holder.container.setBackgroundResource(0);
    }

    public void setListener(FrameSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Re-binds every item, so slot 0 shows the current AppUtils.resultBitmap.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public FrameHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout_ attributes are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.frameview, null);
        final FrameHolder holder = new FrameHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 here means the result-bitmap slot, not frames[0].
                listener.onFrameSelected(holder.getAdapterPosition());
                selectedPosition = holder.getAdapterPosition();
                // A full rebind lets the old item drop its badge and the new one show it.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    class FrameHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView image;
        ImageView selectedBadge;

        public FrameHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rec_rel_layout);
            image = itemView.findViewById(R.id.rec_img);
            selectedBadge = itemView.findViewById(R.id.round_right);
        }
    }
}
