/*
 * Shows every entry of FileDirs.greetingDir as a thumbnail in a two-column grid of tall cards,
 * with a banner ad that is hidden without a network. loadVideoPaths refills videoPaths in place,
 * and VideoAdapter keeps that same list object, so each scan decides what the grid shows. A tap
 * records the cell's position in selectedPosition and opens DiwaliPhotoShare with the path and
 * request code 100. A RESULT_OK reply rescans the folder and installs a fresh adapter.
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

public class VideoGridFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The same object is held by VideoAdapter, so refilling it in place changes what the adapter
     * reports.
     */
    public ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Set by the tapped cell's listener and read straight after by openSelectedVideo.
     */
    public int selectedPosition;
    /**
     * Pixels, taken in onCreateView before any view holder is built, because the holders size
     * their cards from it.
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
        // The ad request has already gone out, and this only removes the banner from the layout.
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
        }
        recyclerView = rootView.findViewById(R.id.listview);
        loadVideoPaths();
        if (videoPaths.size() > 0) {
            recyclerView.setHasFixedSize(true);
            // Invisible keeps the list's layout space while it is empty.
            recyclerView.setVisibility(View.VISIBLE);
            // Two columns, which fits the card width of half the screen set in VideoViewHolder.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            VideoAdapter videoAdapter = new VideoAdapter(this.videoPaths);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(videoAdapter);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        // The image grid fragment writes the same static field, so the fragment created last sets
        // it.
        AdManager.current = AdManager.getInstance().init(getActivity());
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 100 matches the request code in openSelectedVideo. Any other result leaves the grid as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // A new adapter is built on the refilled list rather than notifying the existing one.
            loadVideoPaths();
            if (videoPaths.size() > 0) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                VideoAdapter videoAdapter = new VideoAdapter(this.videoPaths);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(videoAdapter);
                // Returning here stops the INVISIBLE line below from hiding a non-empty grid.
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

    private void openSelectedVideo() {
        Intent intent = new Intent(getActivity(), DiwaliPhotoShare.class);
        // The index must be in range for the list as the last scan left it.
        intent.putExtra("uripath", this.videoPaths.get(this.selectedPosition));
        intent.putExtra("value", 2);
        // Code 100 ties the reply to the check in onActivityResult.
        startActivityForResult(intent, 100);
    }

    public void loadVideoPaths() {
        // Both calls empty the list, and the object itself is kept because the adapter points at
        // it.
        videoPaths.removeAll(this.videoPaths);
        videoPaths.clear();
        File dir = FileDirs.greetingDir;
        // Makes the folder on first use, so the listing below finds an empty directory rather than
        // nothing.
        dir.mkdirs();
        dir.listFiles();
        // A path that is a plain file, or a folder that could not be made, skips the listing. A
        // null from listFiles is covered by the next test.
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                // Each entry is kept whatever its type or extension, in the unsorted order
                // listFiles gives.
                for (File file : listFiles) {
                    videoPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter {
        private ArrayList<String> imagePaths;

        VideoAdapter(ArrayList<String> imagePaths) {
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
            bindVideo((VideoViewHolder) vh, i);
        }

        public void bindVideo(VideoViewHolder holder, final int position) {
            Animation animation = AnimationUtils.loadAnimation(VideoGridFragment.this.getActivity(), R.anim.bounce2);
            // Glide treats each path as an image source, center-crops it, shows the transparent
            // placeholder, and animates with bounce2 when loaded.
            Glide.with(VideoGridFragment.this.getActivity()).load(this.imagePaths.get(position)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.transperent).animate(animation).into(holder.thumbnail);
            // The position is fixed at bind time, and a recycled holder gets a new listener on its
            // next bind.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    VideoGridFragment.this.selectedPosition = position;
                    VideoGridFragment.this.openSelectedVideo();
                }
            });
        }

        public VideoViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(VideoGridFragment.this.getActivity()).inflate(R.layout.download_grid_item, viewGroup, false);
            return new VideoViewHolder(itemView);
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            ImageView thumbnail;

            public VideoViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.ColImgPath);
                this.card = view.findViewById(R.id.cardview);
                // Card width is half the screen width less 8 px.
                int i = (VideoGridFragment.this.screenWidth / 2) - 8;
                // Height is the width times about 5/3. With a 1080 px screen the width is 532 and
                // the height is (int) 886.67, so 886.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, (int) (i * 1.6666666f));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.card.setLayoutParams(layoutParams);
            }
        }
    }
}
