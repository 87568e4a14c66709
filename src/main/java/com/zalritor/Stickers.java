/*
 * Shows the bundled stickers in a grid and hands the chosen one back to the calling activity.
 * onCreate wires the back arrow, loads a banner ad, measures the screen width and attaches
 * StickerAdapter, whose cells are sized from that width and filled by Glide. A tap decodes the
 * matching resource into the static selectedSticker and finishes with RESULT_OK, so the bitmap
 * travels in that field, not in the result Intent. The grid position indexes both stickerIds and
 * the adapter's images, which hold the same 27 ids in the same order.
 */
package com.zalritor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Stickers extends Activity {
    /**
     * Looked up by grid position on tap, so it must keep the same length and order as
     * StickerAdapter.images, or a tap would return a sticker other than the one shown, or index
     * past the end.
     */
    public Integer[] stickerIds = {
            R.mipmap.sticker1, R.mipmap.sticker2,
            R.mipmap.sticker3, R.mipmap.sticker4,
            R.mipmap.sticker5, R.mipmap.sticker6,
            R.mipmap.sticker7, R.mipmap.sticker8,
            R.mipmap.sticker9, R.mipmap.sticker10,
            R.mipmap.sticker11, R.mipmap.sticker12,
            R.mipmap.sticker13, R.mipmap.sticker14,
            R.mipmap.sticker15,
            R.mipmap.sticker16,
            R.mipmap.sticker17,
            R.mipmap.sticker18,
            R.mipmap.sticker19,
            R.mipmap.sticker20,
            R.mipmap.sticker21,
            R.mipmap.sticker22,
            R.mipmap.sticker23,
            R.mipmap.sticker24,
            R.mipmap.sticker25,
            R.mipmap.sticker26,
            R.mipmap.sticker27

    };
    /**
     * Being static, it outlives this activity; it holds the last pick until overwritten and stays
     * null until the first tap.
     */
    public static Bitmap selectedSticker;
    /**
     * Width in pixels, set in onCreate before the adapter is attached, so that getView can size
     * cells from it.
     */
    public int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stickers.this.finish();
            }
        });

        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getString(R.string.device_id)).build();
        mAdView.loadAd(adRequest);

        // With no network the banner is only hidden with GONE, which frees its space in the
        // layout; the ad request has already been sent.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        GridView gridView = findViewById(R.id.grid);
        gridView.setAdapter(new StickerAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Decodes the full-size resource with default options instead of reusing the
                // drawable Glide loaded; the position maps straight to stickerIds, e.g. the first
                // cell gives sticker1.
                selectedSticker = BitmapFactory.decodeResource(getResources(), stickerIds[position]);
                // The result Intent carries no extras; RESULT_OK only signals that selectedSticker
                // was filled.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    public class StickerAdapter extends BaseAdapter {
        public Integer[] images = {
                R.mipmap.sticker1, R.mipmap.sticker2,
                R.mipmap.sticker3, R.mipmap.sticker4,
                R.mipmap.sticker5, R.mipmap.sticker6,
                R.mipmap.sticker7, R.mipmap.sticker8,
                R.mipmap.sticker9, R.mipmap.sticker10,
                R.mipmap.sticker11, R.mipmap.sticker12,
                R.mipmap.sticker13, R.mipmap.sticker14,
                R.mipmap.sticker15, R.mipmap.sticker16,
                R.mipmap.sticker17, R.mipmap.sticker18,
                R.mipmap.sticker19, R.mipmap.sticker20,
                R.mipmap.sticker21, R.mipmap.sticker22,
                R.mipmap.sticker23, R.mipmap.sticker24,
                R.mipmap.sticker25, R.mipmap.sticker26,
                R.mipmap.sticker27
        };
        private LayoutInflater inflater;
        public StickerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The cell count comes from images, 27 entries; getItem and getItemId return
            // placeholders because the click handler works from the position alone.
            return images.length;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are built and sized only when no recycled view is offered; a recycled view
            // keeps its earlier sizing and holder.
            if (convertView == null) {
                // Inflated with a null parent, so the root params from the layout are not applied;
                // the explicit params below set the size instead.
                convertView = inflater.inflate(R.layout.categorycontext, null);
                holder = new ViewHolder();
                holder.progress = convertView.findViewById(R.id.progress);
                holder.image = convertView.findViewById(R.id.categoryimage);
                holder.cardView=convertView.findViewById(R.id.cardview);
                convertView.setTag(holder);
                // The card is a square a third of the screen wide and the image a quarter, so a
                // 1080-pixel screen gives a 360x360 card with a 270x270 image centred inside;
                // setPadding takes raw pixels, not dp.
                FrameLayout.LayoutParams lp_parent = new FrameLayout.LayoutParams(screenWidth/3,screenWidth/3);
                lp_parent.gravity = Gravity.CENTER;
                holder.cardView.setLayoutParams(lp_parent);
                holder.cardView.setPadding(16,16,16,16);
                RelativeLayout.LayoutParams lp_image = new RelativeLayout.LayoutParams(screenWidth/4,screenWidth/4);
                // RelativeLayout.TRUE enables the rule.
                lp_image.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                holder.image.setLayoutParams(lp_image);
                holder.image.setAdjustViewBounds(true);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setPadding(3,3,3,3);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder finalHolder = holder;
            // Each bind starts a Glide load of the resource id into the cell's image using the
            // application context; the listener hides the spinner whether the load succeeds or
            // fails.
            Glide.with(getApplicationContext()).load(images[position]).listener(new RequestListener<Integer, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    finalHolder.progress.setVisibility(View.GONE);
                    // Returning false leaves Glide to set the drawable on the target as usual.
                    return false;
                }
                @Override
                public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                    finalHolder.progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.image);
            return convertView;
        }
        /**
         * Keeps the three child views in the row's tag so that a reused row skips findViewById.
         */
        class ViewHolder {
            ImageView image;
            CardView cardView;
            ProgressBar progress;
        }
    }
}
