/*
 * Runs the start screen: six icons drawn by Glide over a BackdropView animation, plus a banner ad
 * that is hidden when AdManager.canShowAds returns false. Four icons record a target in
 * selectedScreen and ask PermissionHelper for storage access. On grant they go through
 * showAdThenOpen, which may show the interstitial kept in HomeScreenActivity's static fields, and
 * then openSelectedScreen starts the matching activity. The share and rate icons act directly,
 * with no permission step. The grant may arrive later through onRequestPermissionsResult, so
 * selectedScreen is the only link between a tap and the screen that opens.
 */
package com.zalritor.front_page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalritor.AppUtils;
import com.zalritor.BackdropView;
import com.zalritor.R;
import com.zalritor.Videos_preview;
import com.zalritor.appgallery.CrativeAppGallery;
import com.zalritor.greetings.DiwaliFramesSelection;
import com.zalritor.greetings.DiwaliGreetingSelection;
import com.zalritor.permission.PermissionHelper;
import com.zalritor.config.AdManager;
import com.zalritor.video_maker.ImageDirs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Launch_app extends Activity implements View.OnClickListener {
    /**
     * Container that receives the BackdropView built in onCreate.
     */
    RelativeLayout fallingLayout;
    /**
     * Target code written by onClick (1 videos, 2 greetings, 3 creations, 4 more) and read by
     * openSelectedScreen. It stays 0 until the first such tap, and 0 opens nothing.
     */
    int selectedScreen;
    /**
     * Drawable per icon, in the same order as the imgs array in onCreate, so entry k is loaded
     * into imgs[k]. For example, index 3 goes to the rate icon and index 5 to the more icon.
     */
    int[] iconIds = new int[]{
            R.drawable.ic_greetings,
            R.drawable.ic_video,
            R.drawable.ic_creation,
            R.drawable.ic_rate,
            R.drawable.ic_sharing,
            R.drawable.frame2222222
    };

    /**
     * Offers the app text through the system chooser, titled with this activity's title. The two
     * text resources are joined with no separator, so any spacing must live in the strings
     * themselves.
     */
    private void shareApp() {
        String shareTitle = getString(R.string.share_title);
        String shareText1 = getString(R.string.share_text_prefix);
        String shareText2 = getString(R.string.share_text_content);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(Intent.EXTRA_TEXT, shareText1 + shareText2);
        startActivity(Intent.createChooser(share, getTitle()));
    }

    /**
     * Either opens the chosen screen now, or shows the shared interstitial so that its close
     * callback opens the screen instead.
     */
    private void showAdThenOpen() {
        // The listener is replaced on each call, so whichever screen called last decides what
        // happens when the shared ad closes.
        if (HomeScreenActivity.interstitialAd != null) {
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // After an ad closes, this bumps the shared count, restarts adTimer and
                    // requests the next ad so a later slot can show it, then opens the screen the
                    // user picked.
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.adTimer.start();
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(Launch_app.this.getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    Launch_app.this.openSelectedScreen();
                }
            });
        }
        // Outside the ad slots the screen opens at once; otherwise the ad's close opens it
        if ((HomeScreenActivity.repeatAds || HomeScreenActivity.adShownCount != 0)
                && (!HomeScreenActivity.repeatAds || HomeScreenActivity.adShownCount <= 0)) {
            // Worked cases: repeatAds false with adShownCount 0 skips this branch and takes the ad
            // path, while adShownCount 1 lands here. With repeatAds true, adShownCount 0 lands
            // here, while 1 takes the ad path.
            openSelectedScreen();
        } else {
            // In an ad slot with no interstitial object, the screen opens at once.
            if (HomeScreenActivity.interstitialAd == null) {
                openSelectedScreen();
                return;
            }
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                // Opening is left to onAdClosed, which was set above on this same object.
                HomeScreenActivity.interstitialAd.show();
            } else {
                // When isLoaded() reports false no ad is shown, so the screen opens here instead of from
                // the callback.
                openSelectedScreen();
            }
        }
    }

    /**
     * Maps selectedScreen to its activity and starts it; any value outside 1 to 4 returns without
     * starting anything.
     */
    private void openSelectedScreen() {
        Intent intent;
        switch (selectedScreen) {
            case 1:
                intent = new Intent(this, Videos_preview.class);
                break;
            case 2:
                intent = new Intent(this, DiwaliGreetingSelection.class);
                break;
            case 3:
                intent = new Intent(this, CrativeAppGallery.class);
                break;
            case 4:
                intent = new Intent(this, DiwaliFramesSelection.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Each permission-gated icon sets selectedScreen before the check, since the granted callback
     * may run after this method returns and reads only that field. Share and rate skip the check.
     */
    @Override
    public void onClick(View v) {
        PermissionHelper.GrantedListener grantedListener;
        switch (v.getId()) {
            case R.id.ic_greetings:
                selectedScreen = 2;
                grantedListener = new PermissionHelper.GrantedListener() {
                    @Override
                    public void onGranted() {
                        Launch_app.this.showAdThenOpen();
                    }
                };
                PermissionHelper.checkStoragePermission(this, grantedListener);
                break;
            case R.id.ic_videos:
                selectedScreen = 1;
                grantedListener = new PermissionHelper.GrantedListener() {
                    @Override
                    public void onGranted() {
                        Launch_app.this.showAdThenOpen();
                    }
                };
                PermissionHelper.checkStoragePermission(this, grantedListener);
                break;
            case R.id.ic_creations:
                selectedScreen = 3;
                grantedListener = new PermissionHelper.GrantedListener() {
                    @Override
                    public void onGranted() {
                        Launch_app.this.showAdThenOpen();
                    }
                };
                PermissionHelper.checkStoragePermission(this, grantedListener);
                break;
            case R.id.ic_share:
                shareApp();
                break;
            case R.id.ic_rate:
                // Opens the store page through the market scheme. The catch keeps the app running
                // when startActivity throws, for example when no installed app handles that
                // scheme.
                try {
                    Uri marketUri = Uri.parse("market://details?id=" + "com.zalritor");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(marketUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ic_more:
                selectedScreen = 4;
                grantedListener = new PermissionHelper.GrantedListener() {
                    @Override
                    public void onGranted() {
                        Launch_app.this.showAdThenOpen();
                    }
                };
                PermissionHelper.checkStoragePermission(this, grantedListener);
                break;
        }

    }

    /**
     * PermissionHelper.init runs before any click listener is attached, so it is ready by the time
     * a tap reaches checkStoragePermission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_settings);
        PermissionHelper.init(this, getString(R.string.app_name));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
        // The banner request is made whatever canShowAds returns; the check below only hides the
        // view.
        mAdView.loadAd(adRequest);
        if (!AdManager.canShowAds(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Frames decoded from AppUtils.fallFrameSetB for the backdrop, one slot per array entry.
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        fallingLayout = findViewById(R.id.falling_lay);
        for (int k = 0; k < AppUtils.fallFrameSetB.length; k++) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), AppUtils.fallFrameSetB[k]);
            // The third entry stays in the list as null, so the list length still equals
            // fallFrameSetB.length.
            if (k == 2) bmp = null;
            bitmaps.add(bmp);
        }
        // The backdrop gets the frame list and the full screen size in pixels, then is added to
        // fallingLayout.
        final BackdropView mBackdropview = new BackdropView(this, bitmaps, width, height, null);
        fallingLayout.addView(mBackdropview);
        ImageView imgGreetings = findViewById(R.id.ic_greetings);
        ImageView imgVideos = findViewById(R.id.ic_videos);
        ImageView imgCreate = findViewById(R.id.ic_creations);
        ImageView imgRate = findViewById(R.id.ic_rate);
        ImageView imgShare = findViewById(R.id.ic_share);
        ImageView imgMore = findViewById(R.id.ic_more);

        ImageView[] imgs = new ImageView[]{
                imgGreetings,
                imgVideos,
                imgCreate,
                imgRate,
                imgShare,
                imgMore
        };

        // thumbnail(0.5f) makes Glide show a half-resolution version while the full image loads.
        for (int k = 0; k < imgs.length; k++) {
            Glide.with(getApplicationContext())
                    .load(Integer.valueOf(iconIds[k])).thumbnail(0.5f)
                    .into(imgs[k]);
        }

        // ImageDirs.prepare runs on a plain background thread so onCreate returns without waiting
        // for it; nothing here waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageDirs.prepare();
            }
        }).start();

        imgGreetings.setOnClickListener(this);
        imgVideos.setOnClickListener(this);
        imgCreate.setOnClickListener(this);
        imgRate.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        // AdManager's instance is set up last, after canShowAds has already been queried above.
        AdManager.getInstance().init(getApplicationContext());
    }

    /**
     * Hands the permission result to PermissionHelper. A storage grant resumes the flow with
     * showAdThenOpen for the selectedScreen saved by the tap, while camera grants and denials do
     * nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onStorageGranted() {
                        showAdThenOpen();
                    }
                    @Override
                    public void onCameraGranted() { }
                    @Override
                    public void onDenied() { }
                });
    }
}
