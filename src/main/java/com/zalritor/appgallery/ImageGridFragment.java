/*
 * Shows every entry of FileDirs.frameDir as a square thumbnail in a two-column grid, with a banner
 * ad above it that is hidden when there is no network. loadImagePaths refills the imagePaths list,
 * and the inner adapter is handed that same list object, so the grid shows whatever the last scan
 * left in it. Tapping a cell stores its position in selectedPosition and opens DiwaliPhotoShare
 * with request code 100. A RESULT_OK reply rescans the folder and swaps in a new adapter.
 */
package com.zalritor.appgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.zalritor.DiwaliPhotoShare;
import com.zalritor.R;
import com.zalritor.config.AdManager;
import com.zalritor.video_maker.storage.FileDirs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ImageGridFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Shared by reference with ImageAdapter; loadImagePaths empties and refills this one object
     * rather than replacing it.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Written by a cell's click listener just before openSelectedImage reads it to pick the path.
     */
    public int selectedPosition;
    /**
     * Pixel width set in onCreateView. Each view holder reads it to size its card, so it must be
     * set before the adapter is created.
     */
    int screenWidth;
    int screenHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.creation_display_new, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        AdView adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(getString(R.string.device_id)).build();
        adView.loadAd(adRequest);
        // The banner request is still sent, and without a connection the view is only collapsed
        // with GONE.
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
        }
        recyclerView = rootView.findViewById(R.id.listview);
        loadImagePaths();
        if (imagePaths.size() > 0) {
            recyclerView.setHasFixedSize(true);
            // Invisible keeps the list's layout space while it is empty.
            recyclerView.setVisibility(View.VISIBLE);
            // Two columns, matching the cell side of half the screen width in ImageViewHolder.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            ImageAdapter imageAdapter = new ImageAdapter(this.imagePaths);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(imageAdapter);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        // Stores what init returns for the host activity in the static AdManager.current. The
        // other gallery fragments assign the same field, so the one created last sets it.
        AdManager.current = AdManager.getInstance().init(getActivity());
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 100 matches the request code in openSelectedImage. Any other result leaves the grid as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Rescans, then sets a new adapter and layout manager instead of notifying the old
            // adapter.
            loadImagePaths();
            if (imagePaths.size() > 0) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                ImageAdapter imageAdapter = new ImageAdapter(this.imagePaths);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(imageAdapter);
                // Returns so that the empty-case line below does not hide the grid just filled.
                return;
            }
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isNetworkAvailable() {
        // Needs an attached activity, since getActivity() is null once the fragment is detached.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void openSelectedImage() {
        Intent intent = new Intent(getActivity(), DiwaliPhotoShare.class);
        // selectedPosition must still be a valid index. The list changes only on a scan, which
        // runs in onCreateView and after a RESULT_OK reply.
        intent.putExtra("uripath", this.imagePaths.get(this.selectedPosition));
        intent.putExtra("value", 2);
        // Started from the fragment, so the reply comes to this fragment's onActivityResult.
        startActivityForResult(intent, 100);
    }

    public void loadImagePaths() {
        // Either call alone leaves the list empty, and the same object stays in place for the
        // adapter.
        imagePaths.removeAll(this.imagePaths);
        imagePaths.clear();
        File dir = FileDirs.frameDir;
        System.out.println("cbnkjbcjksd    1111111       " + FileDirs.frameDir.exists());
        // Creates the folder if it is missing, so a first run lists an empty folder instead of
        // failing.
        dir.mkdirs();
        dir.listFiles();
        // Covers a path that exists as a plain file or a mkdirs that failed. listFiles returns
        // null on failure, and the next check handles that too.
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                // Every entry is added with no extension filter, in the order listFiles returns
                // them, which is not guaranteed to be sorted.
                for (File file : listFiles) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        System.out.println("cbnkjbcjksd    22222222       " + imagePaths.size());

    }

    private class ImageAdapter extends RecyclerView.Adapter {
        private ArrayList<String> imagePaths;

        public ImageAdapter(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getItemCount() {
            return this.imagePaths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            bindImage((ImageViewHolder) vh, i);
        }

        public void bindImage(ImageViewHolder holder, final int position) {
            Animation animation = AnimationUtils.loadAnimation(ImageGridFragment.this.getActivity(), R.anim.bounce2);
            // Glide loads the file path center-cropped, shows the transparent colour until the
            // image arrives, and then plays the bounce2 animation.
            Glide.with(ImageGridFragment.this.getActivity()).load(this.imagePaths.get(position)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.transperent).animate(animation).into(holder.thumbnail);
            // The listener keeps the position from bind time. Rebinding a recycled holder replaces
            // it with the new position.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ImageGridFragment.this.selectedPosition = position;
                    ImageGridFragment.this.openSelectedImage();
                }
            });
        }

        public ImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(ImageGridFragment.this.getActivity()).inflate(R.layout.download_grid_item, viewGroup, false);
            return new ImageViewHolder(itemView);
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            ImageView thumbnail;

            public ImageViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.ColImgPath);
                this.card = view.findViewById(R.id.cardview);
                // The square side is half the screen width less 8 px, so a 1080 px wide screen
                // gives 532 x 532.
                int i = (ImageGridFragment.this.screenWidth / 2) - 8;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i);
                // RelativeLayout.LayoutParams expects the card to sit inside a RelativeLayout in
                // download_grid_item.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.card.setLayoutParams(layoutParams);
            }
        }
    }
}
