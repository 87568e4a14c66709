/*
 * Shows a replaceable list of colour swatches with a single selected mark, reporting taps to the
 * activity through OnColorSelectListener. Binding paints each swatch and shows upView only at the
 * static selectedIndex; a tap updates that index, rebinds all rows and then notifies the listener.
 * setColors swaps the palette and moves the selection back to the first swatch.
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

public class ColorPickerAdapter extends RecyclerView.Adapter {
    public int[] colors;
    public Context context;
    /**
     * Separate from ColorAdapter.selectedIndex; static, so all picker instances share it.
     */
    public static int selectedIndex = 0;
    public final Animation slideAnimation;
    OnColorSelectListener listener;

    /**
     * Text_Activity must implement OnColorSelectListener for this assignment to compile.
     */
    public ColorPickerAdapter(Text_Activity activity, Context baseContext, int[] colors) {
        this.context = baseContext;
        this.colors = colors;
        this.listener = activity;
        slideAnimation = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_left);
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
        bindHolder((ColorPickerViewHolder) holder, position);
    }

    public void bindHolder(final ColorPickerViewHolder holder, final int position) {
        holder.background.setBackgroundColor(colors[position]);
        // Reset first so a reused holder never keeps the mark from the row it showed before.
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
                notifyDataSetChanged();
                listener.onColorSelect(holder.background, position);
            }
        });
    }

    /**
     * Resetting selectedIndex matters because the old index may lie past the end of a shorter
     * palette, which would mark nothing.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        selectedIndex = +0;
        notifyDataSetChanged();
    }


    public ColorPickerViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_view_layout, parent, false);
        return new ColorPickerViewHolder(layout);
    }


    public class ColorPickerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout background;
        LinearLayout upView;

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
            // Marked non-recyclable, so RecyclerView does not put these holders into its reuse
            // pool and creates fresh ones instead.
            setIsRecyclable(false);
            background = itemView.findViewById(R.id.background);
            upView = itemView.findViewById(R.id.upview);
        }
    }
}
