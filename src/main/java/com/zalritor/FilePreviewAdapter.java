/*
 * Shows each file path from the supplied list as a square, nearly screen-wide preview tile in a
 * RecyclerView and reports taps to a FileSelectListener. createHolder inflates and sizes each
 * tile, and bindFile loads the file through Glide and wires its tap handler. The adapter keeps a
 * reference to the list it was given, so the item count follows that list's current size.
 */
package com.zalritor;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class FilePreviewAdapter extends RecyclerView.Adapter {
    DisplayMetrics metrics;
    private ArrayList<String> paths;
    private Context context;
    private FileSelectListener listener;
    private int thumbSize;
    private int clickedPosition;
    private ImageView themeImage;
    private RelativeLayout videoLayout;

    public interface FileSelectListener {
        void onFileSelected(int position);
    }

    public FilePreviewAdapter(Context context, FileSelectListener listener, ArrayList<String> paths) {
        this.paths = paths;
        this.context = context;
        this.listener = listener;
        this.metrics = context.getResources().getDisplayMetrics();
        // Tile edge in pixels is the screen width less 20; a 1080-pixel-wide screen gives
        // 1060-pixel squares, used by both createHolder and the holder constructor.
        this.thumbSize = metrics.widthPixels - 20;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindFile((FilePreviewHolder) holder, position);
    }

    public void bindFile(final FilePreviewHolder holder, final int position) {
        // The path becomes a file Uri so Glide decodes the preview from the local file; fitCenter
        // keeps the whole image inside the square and bounce2 animates it in.
        Uri videoUri = Uri.fromFile(new File(paths.get(position)));
        Glide.with(context).load(videoUri).fitCenter().animate(AnimationUtils.loadAnimation(context, R.anim.bounce2)).into(holder.thumb);
        holder.clicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured when this item was bound is both stored and passed to the
                // listener.
                clickedPosition = position;
                listener.onFileSelected(position);
            }
        });

    }

    public FilePreviewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_frame_item, parent, false);
        // These fields are overwritten on every holder creation, so they refer only to the most
        // recently inflated tile.
        videoLayout = v.findViewById(R.id.video_layout);
        themeImage = v.findViewById(R.id.theme_img);
        videoLayout.getLayoutParams().width = thumbSize;
        videoLayout.getLayoutParams().height = thumbSize;
        themeImage.getLayoutParams().width = thumbSize;
        themeImage.getLayoutParams().height = thumbSize;
        return new FilePreviewHolder(v);
    }

    public class FilePreviewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public View clicker;

        public FilePreviewHolder(View itemView) {
            super(itemView);
            metrics = context.getResources().getDisplayMetrics();
            thumb = itemView.findViewById(R.id.theme_img);
            clicker = itemView.findViewById(R.id.list_item_video_clicker);

            // Replaces the params createHolder gave this same theme_img view with FrameLayout
            // params of equal size, centred in its parent.
            FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(thumbSize, thumbSize);
            thumbParams.gravity = Gravity.CENTER;
            thumb.setLayoutParams(thumbParams);
        }
    }
}
