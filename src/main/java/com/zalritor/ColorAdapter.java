/*
 * Shows a row of colour swatches and tracks which one is selected, marking only that swatch's
 * upView when binding. A tap stores the new position, rebinds the whole list so the old mark
 * clears, then reports the swatch view and position to the activity.
 */
package com.zalritor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ColorAdapter extends RecyclerView.Adapter {
    public final int[] colors;
    public Context context;
    /**
     * Being static, the selection outlives the adapter and is shared by every ColorAdapter
     * instance, but not by ColorPickerAdapter, which has its own.
     */
    public static int selectedIndex = 0;
    public final Animation slideAnimation;
    OnColorClickListener clickListener;

    /**
     * Assigning the activity to clickListener means Text_Activity must implement
     * OnColorClickListener.
     */
    public ColorAdapter(Text_Activity activity, Context baseContext, int[] colors) {
        this.context = baseContext;
        this.colors = colors;
        slideAnimation = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_left);
        clickListener = activity;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    public void bindHolder(final ColorViewHolder holder, final int position) {
        holder.background.setBackgroundColor(colors[position]);
        // Holders are reused for other positions, so the mark is reset before deciding, or a
        // recycled holder would keep a stale highlight.
        holder.upView.setVisibility(View.INVISIBLE);
        holder.upView.clearAnimation();
        if (position == selectedIndex) {
            holder.upView.setVisibility(View.VISIBLE);
        }
        System.out.println("qqqqqqqqqqqqqqqqqq    11111111111      " + position);
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = +position;
                System.out.println("qqqqqqqqqqqqqqqqqq    22222222222      " + position);
                // Rebinding every row is what removes the mark from the previously selected
                // swatch.
                notifyDataSetChanged();
                clickListener.onColorClick(holder.background,position);
            }
        });
    }

    public ColorViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout params.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_view_layout, parent, false);
        return new ColorViewHolder(layout);
    }


    public class ColorViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background, upView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            upView = itemView.findViewById(R.id.upview);
        }
    }
}
