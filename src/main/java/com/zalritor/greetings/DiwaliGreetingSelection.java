/*
 * Lists ten greeting images in a two-column grid of tall cards and opens the tapped one in
 * DiwaliPhotoGreetings. When online and AdManager has ad items or a loaded cached ad,
 * populateItems mixes ad cells into the list shown by SelectionGridAdapter; otherwise
 * GreetingAdapter shows the greetings alone. Taps and system back presses record pendingAction.
 * Then showAdThenNavigate may show the interstitial shared through HomeScreenActivity, and
 * navigateByResult runs either at once or when that ad closes.
 */
package com.zalritor.greetings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalritor.R;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.config.AdManager;
import com.zalritor.utils.ItemClickListener;
import com.zalritor.utils.SelectionGridAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DiwaliGreetingSelection extends Activity {

    /**
     * Greeting index picked by the last tap; navigateByResult reads it, possibly only after an ad
     * closes.
     */
    private int selectedPosition;
    /**
     * Greeting drawables in display order. The extra passed on is an index here, and the length of
     * 10 sets where ad cells land.
     */
    public int[] greetingIds = {R.drawable.greeting1, R.drawable.greeting2, R.drawable.greeting3,
            R.drawable.greeting4, R.drawable.greeting5, R.drawable.greeting6, R.drawable.greeting7, R.drawable.greeting8
            , R.drawable.greeting9, R.drawable.greeting10};
    RecyclerView recyclerView;
    File storageDir;
    int screenWidth;
    int screenHeight;
    /**
     * Section-grid contents: greeting indices plus ad objects at ad cells. itemTypes is kept the
     * same length, with 0 at each ad cell.
     */
    private List<Object> items = new ArrayList<Object>();
    private List<Object> itemTypes = new ArrayList<>();
    private SelectionGridAdapter gridAdapter;
    /**
     * Set by setupSectionGrid so the tap handler knows positions include ad cells.
     */
    private boolean isSectionMode;
    /**
     * Count of AdManager.adItems taken in onCreate, used as the random bound in populateItems.
     */
    int assetCount = 0;
    int adInterval = 5;
    /**
     * Deferred action for navigateByResult: 901 finishes, 1 opens the chosen greeting, 0 does
     * nothing.
     */
    private int pendingAction;


    /**
     * Plain adapter with one cell per greeting id, used when no ad cells are mixed in.
     */
    private class GreetingAdapter extends RecyclerView.Adapter {
        private int[] imageIds;

        public GreetingAdapter(Context con, int[] ids) {
            this.imageIds = ids;
        }

        @Override
        public int getItemCount() {
            return imageIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((GreetingViewHolder) holder, position);
        }

        public class GreetingViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            CardView card;

            public GreetingViewHolder(View v) {
                super(v);
                thumbnail = v.findViewById(R.id.ColImgPath);
                card = v.findViewById(R.id.cardview);
                // Card is half the screen wide less 8 px, and its height is that width times
                // 1.6666666. E.g. 1080 px wide gives 532 × 886 after truncation.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth / 2) - 8, (int) (((screenWidth / 2) - 8) * 1.6666666f));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                card.setLayoutParams(layoutParams);

            }
        }

        /**
         * Same load as the frame grid, but with DiskCacheStrategy.ALL, so Glide may cache both the
         * source and the transformed image on disk.
         */
        public void bindImage(GreetingViewHolder holder, int position) {
            Glide.with(getApplicationContext())
                    .load(Integer.valueOf(imageIds[position])).centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.color.transperent).into(holder.thumbnail);
        }

        /**
         * Inflated with attachToRoot false, since the RecyclerView adds the view itself.
         */
        public GreetingViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.download_grid_item, parent, false);
            return new GreetingViewHolder(itemView);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the interstitial check before finishing.
        pendingAction = 901;
        showAdThenNavigate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.greetingselection);
        // The on-screen back arrow finishes directly, with no interstitial check.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        recyclerView = findViewById(R.id.oneframe);
        storageDir = Environment.getExternalStorageDirectory();
        boolean isAdLoaded = false;
        boolean isOnline = false;
        // Counts as online only when an active network exists and is connected or connecting;
        // otherwise the plain grid is used.
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) isOnline = true;
        // Online with adItems present gives a section grid filled from adItems. Online with none,
        // but with adCache.isLoaded() true, gives a section grid filled from adCache. Otherwise, or
        // when offline, the plain grid is used.
        if (isOnline) {
            assetCount = AdManager.adItems.size();
            if (assetCount > 0) {
                populateItems(false);
                setupSectionGrid();
            } else {
                if (AdManager.adCache.isLoaded())
                    isAdLoaded = true;
                if (isAdLoaded) {
                    populateItems(true);
                    setupSectionGrid();
                } else setupPlainGrid();
            }
        } else setupPlainGrid();
        recyclerView.addOnItemTouchListener(new ItemClickListener(getApplicationContext(), new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                // Assigned first, so a tap on an ad cell returns with pendingAction still 1 but no
                // navigation.
                pendingAction = 1;
                // Every fifth cell holds an ad; map the tap back to the greeting index
                if (isSectionMode) {
                    if (position == 4) return;
                    if ((position + 1) % 5 == 0) return;
                    // Removes the ad cells that come before this position. With ads at 4 and 9,
                    // position 3 stays 3, 8 becomes 7 and 11 becomes 9.
                    selectedPosition = position - ((position + 1) / 5);
                } else selectedPosition = position;
                showAdThenNavigate();
            }
        }));
    }

    /**
     * With no ad cells, a list position is already the greeting index.
     */
    private void setupPlainGrid() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new GreetingAdapter(this, greetingIds));
    }

    /**
     * Call only after populateItems, because the adapter is built over items and itemTypes.
     */
    private void setupSectionGrid() {
        isSectionMode = true;
        gridAdapter = new SelectionGridAdapter(getApplicationContext(), items, itemTypes, greetingIds, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 fills one column and type 1 fills the whole row; other types return -1.
                int viewType = gridAdapter.getItemViewType(position);
                switch (viewType) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * Clears and refills both lists, then adds ad cells. For 10 greetings extra is 10 / 4 - 2 = 0,
     * so ads go in at 4 (size 11) and at 9 (size 12), and i = 14 ends the loop. Exactly four
     * greetings would get no ads.
     */
    private void populateItems(boolean isAd) {
        items.clear();
        itemTypes.clear();
        for (int i = 0; i < greetingIds.length; i++) {
            items.add(i);
            itemTypes.add(i, i);
        }
        int extra = ((greetingIds.length) / 4) - 2;
        Random myRandom = new Random();
        for (int i = 4; i <= items.size(); i += adInterval) {
            if (i > (greetingIds.length + extra) || greetingIds.length == 4) continue;
            if (isAd) items.add(i, AdManager.adCache.getAd());
            else
                items.add(i, AdManager.adItems.get(myRandom.nextInt(assetCount)));
            itemTypes.add(i, 0);
        }
    }

    /**
     * Sets the shared interstitial's close listener to call navigateByResult, then shows the ad in
     * an ad slot or runs the pending action now.
     */
    private void showAdThenNavigate() {
        if (HomeScreenActivity.interstitialAd != null) {
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.adTimer.start();
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    navigateByResult();
                }
            });
        }
        // In an ad slot, navigation waits for the ad to close
        if((!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0) || (HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0)){
            // With no interstitial in an ad slot, the pending action runs at once.
            if(HomeScreenActivity.interstitialAd==null) {
                navigateByResult();
                return;
            }
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
            } else {
                navigateByResult();
            }
        } else {
            navigateByResult();
        }
    }

    /**
     * Runs the deferred action; the extra holds the greeting index, already adjusted for ad cells.
     */
    private void navigateByResult() {
        switch (pendingAction) {
            case 901:
                finish();
                break;
            case 1:
                Intent intent = new Intent(getApplicationContext(), DiwaliPhotoGreetings.class);
                intent.putExtra("imagepathvalpos", selectedPosition);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
