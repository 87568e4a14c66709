/*
 * A RecyclerView adapter that shows each string of items in a TextView inflated from
 * R.layout.itemview5. With useFont, each row loads a typeface from the fonts asset folder named by
 * its string, and the selected row is tinted with R.color.colorPrimary. Without useFont, each
 * row's text paint gets a vertical two-colour gradient chosen by position. A click goes to the
 * view holder, which moves selectedIndex and asks the adapter to rebind the old and new rows. The
 * holder then reports the position to the listener set through setListener.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StyleListAdapter extends RecyclerView.Adapter<StyleListAdapter.StyleViewHolder> {

    /**
     * Holds font file names when useFont is set and colour strings otherwise; gradient mode reads
     * indexes up to 21, so it needs at least 22 entries.
     */
    String[] items;

    boolean useFont;
    public Context context;
    private ItemClickListener listener;
    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    private int selectedIndex;


    public StyleListAdapter(Context context, String[] items, boolean useFont) {
        this.context = context;
        this.useFont = useFont;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The row count is the array length in both modes.
        return items.length;
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is passed along, but inflateViewHolder does not use it, so every row uses the
        // same layout.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(StyleViewHolder viewHolder, int i) {
        bindStyle(viewHolder, i);
    }

    public void bindStyle(StyleViewHolder holder, int position) {

        // A new Typeface is loaded from assets on every bind, and createFromAsset throws if the
        // named file is missing from the fonts folder.
        if (useFont) {
            //load font
          holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + items[position]));

          //detect selcted and update text color
          if (selectedIndex == position) {
             holder.label.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
              // Rows other than the selected one are reset to black, so a recycled label does not
              // keep the highlight.
              holder.label.setTextColor(Color.BLACK);
            }

        } else {

            // Position 0 uses a fixed dark-grey-to-cyan pair, and positions 1 to 10 pair
            // items[2p-1] with items[2p]. Position 11 pairs items[21] with items[0], and positions
            // 12 to 21 pair items[p-11] with items[p-1]. For example, position 3 uses items[5] and
            // items[6], and position 14 uses items[3] and items[13].
            LinearGradient mLinearGradient = null;
            switch (position) {
                case 0:
                    // Every gradient runs top to bottom over 50 px from y 0. With MIRROR it
                    // reflects back and forth beyond that, so taller text alternates between the
                    // two colours.
                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.DKGRAY, Color.CYAN
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 1:
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, so each entry used here must be a colour string such as #RRGGBB.
                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[1]), Color.parseColor(items[2])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 2:
                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[3]), Color.parseColor(items[4])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;
                case 3:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[5]), Color.parseColor(items[6])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);

                    // Cases 3, 16 and 21 apply the shader here and return, which has the same
                    // effect as the shared lines after the switch.
                    holder.label.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    holder.label.getPaint().setShader(mLinearGradient);

                    return;

                case 4:
                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[7]), Color.parseColor(items[8])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 5:
                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[9]), Color.parseColor(items[10])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 6:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[11]), Color.parseColor(items[12])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 7:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[13]), Color.parseColor(items[14])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;
                case 8:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[15]), Color.parseColor(items[16])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 9:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[17]), Color.parseColor(items[18])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;
                case 10:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[19]), Color.parseColor(items[20])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 11:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[21]), Color.parseColor(items[0])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 12:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[1]), Color.parseColor(items[11])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 13:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[2]), Color.parseColor(items[12])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 14:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[3]), Color.parseColor(items[13])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 15:
                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[4]), Color.parseColor(items[14])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 16:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[5]), Color.parseColor(items[15])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);

                    holder.label.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    holder.label.getPaint().setShader(mLinearGradient);
                    return;

                case 17:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[6]), Color.parseColor(items[16])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;

                case 18:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[7]), Color.parseColor(items[17])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    break;
                case 19:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[8]), Color.parseColor(items[18])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);

                    break;

                case 20:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[9]), Color.parseColor(items[19])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);

                    break;

                case 21:

                    mLinearGradient = new LinearGradient(0, 0, 0, 50, new int[]{
                            Color.parseColor(items[10]), Color.parseColor(items[20])
                    }, new float[]{
                            0, 1
                    }, Shader.TileMode.MIRROR);
                    holder.label.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    holder.label.getPaint().setShader(mLinearGradient);

                    return;

                // Positions past 21 return without setting any shader.
                default:
                    return;

            }


            // The label is switched to a software layer before its paint gets the shader, and all
            // gradient cases go through these two steps.
            holder.label.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.label.getPaint().setShader(mLinearGradient);
        }
    }

  //register click listener
    public void setListener(ItemClickListener listener) {
        // Null is allowed, because onClick checks for it before calling.
        this.listener = listener;
    }

    public StyleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView adds the row view to its parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview5, parent, false);
        return new StyleViewHolder(view);
    }

    //viewholder
    public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The same label is rebound for different positions, so each bind sets the typeface and
         * colour or shader it needs.
         */
        TextView label;

        public StyleViewHolder(View itemView) {
            super(itemView);

            // The row layout must contain a TextView with id tv.
            label =  itemView.findViewById(R.id.tv);

            // The holder itself handles clicks anywhere on its row.
            itemView.setOnClickListener(this);

        }


        /**
         * getAdapterPosition returns NO_POSITION while the row is being removed or pending a data
         * update, and such clicks are ignored.
         */
        @Override
        public void onClick(View v) {

            //return when the holder has no position
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            //update selected item
            StyleListAdapter.this.notifyItemChanged(selectedIndex);
            // notifyItemChanged is called with the previous index before selectedIndex is
            // overwritten, then again with the new one. Swapping these lines would pass the same
            // index twice.
            selectedIndex = getAdapterPosition();
            // Rebinding the new position makes bindStyle apply the primary colour to it, while the
            // earlier call restored the old row to black.
            StyleListAdapter.this.notifyItemChanged(selectedIndex);

            //call click listener
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());

        }

    }
}
