/*
 * Hosts a full-screen page with a banner ad and three tabs supplied by GalleryPagerAdapter, and
 * decides whether leaving the page passes through the shared interstitial ad. The system back key
 * runs showAdThenFinish, which reads and updates static ad state kept on HomeScreenActivity. The
 * on-screen back button closes the page directly, without that ad path. Each way out pairs
 * finish() with the translate3/translate4 exit animation.
 */
package com.zalritor.appgallery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalritor.AppUtils;
import com.zalritor.R;
import com.zalritor.front_page.HomeScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CrativeAppGallery extends AppCompatActivity {

    /**
     * Public, and filled from the default display in onCreate, so it holds real sizes only after
     * onCreate has run.
     */
    public DisplayMetrics metrics;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
       // The back key goes through the interstitial check instead of closing directly.
       showAdThenFinish();
    }

    /**
     * && binds tighter than ||, so the test reads (not repeatAds and adShownCount is 0) or
     * (repeatAds and adShownCount above 0). Outside those cases the screen closes at once.
     */
    private void showAdThenFinish() {
        if (HomeScreenActivity.interstitialAd != null) {
            // The listener is attached before the check below. Its onAdClosed() callback is where the
            // screen closes after the ad path, so closeWithTransition must stay in it.
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // adShownCount and adTimer are static on HomeScreenActivity, so every screen that
                    // reads them sees this change.
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.adTimer.start();
                    // A fresh request is loaded at once so that a later back press can find
                    // isLoaded() true.
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    closeWithTransition();
                }
            });
        }
        if (!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0
                || HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0) {
            // With no ad object there is nothing to show, so the screen closes here.
            if (HomeScreenActivity.interstitialAd == null) {
                closeWithTransition();
                return;
            }
            // A loaded ad is shown and the method returns, and the screen then closes from
            // onAdClosed. Example: with repeatAds false and adShownCount 0 the ad shows, closing
            // it raises the count to 1, and the next back press falls through to an immediate
            // close. An ad that is still loading drops control to the close below.
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
                return;
            }
        }
        // Reached when the count rule rejects the ad or the ad is not loaded yet. With repeatAds
        // true and adShownCount 0, neither side of the test holds, so no ad shows until the count
        // is raised somewhere else.
        closeWithTransition();
    }

    private void closeWithTransition() {
        finish();
        // Called after finish() so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.translate3, R.anim.translate4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appgallery5);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
        adView.loadAd(adRequest);
        // The banner request is sent either way, and without a network the view is only taken out
        // of the layout with GONE.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            adView.setVisibility(View.GONE);
        }
        this.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        AnimationUtils.loadAnimation(this, R.anim.layout_right1).setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        TabLayout tabLayout = findViewById(R.id.tablayout);
        ViewPager viewPager = findViewById(R.id.pager);
        tabLayout.setSelectedTabIndicatorHeight(5);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
        // The tabs are built from the adapter, taking their count from getCount and their text
        // from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        (findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The toolbar back button closes at once and skips the interstitial path that the
                // back key uses.
                finish();
                overridePendingTransition(R.anim.translate3, R.anim.translate4);
            }
        });
    }
}
