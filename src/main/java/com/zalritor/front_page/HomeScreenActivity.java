package com.zalritor.front_page;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.zalritor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The program's start. Creates the ad state that every screen shares, loads the first
 * interstitial, then opens Launch_app and finishes.
 */
public class HomeScreenActivity extends Activity {
    public static InterstitialAd interstitialAd;
    /**
     * Interstitials closed so far; every screen's ad listener adds one.
     */
    public static int adShownCount;
    /**
     * Becomes true once adTimer has run out after an ad, so the screens offer the next one.
     */
    public static boolean repeatAds;
    /**
     * Restarted by the screens each time an ad closes.
     */
    public static CountDownTimer adTimer;
    public static MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        adTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                repeatAds = true;
            }
        };
        interstitialAd = new InterstitialAd(getApplicationContext());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
        interstitialAd.loadAd(adRequest);
        startActivity(new Intent(this, Launch_app.class));
        finish();
    }
}
