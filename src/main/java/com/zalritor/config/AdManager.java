package com.zalritor.config;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalritor.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared ad settings and the native ad cache. There is no native ads SDK here, so the cache never
 * holds an ad and the ad card's container and label are hidden.
 */
public class AdManager {
    private static AdManager instance;
    public static AdManager current;
    public static AdCache adCache = new AdCache();
    /**
     * Cross-promotion items. No server here, so it stays empty.
     */
    public static List<Object> adItems = new ArrayList<Object>();

    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /**
     * Ads are shown only while a network is available.
     */
    public static boolean canShowAds(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public AdManager init(Context context) {
        return this;
    }

    public void showCachedAd(Context context, FrameLayout container, TextView adLabel, Object ad) {
        // Nothing can render the ad, so the "ad loading" label and its container go away.
        adLabel.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    public void loadAd(Context context, FrameLayout container, TextView adLabel) {
        showCachedAd(context, container, adLabel, adCache.getAd());
    }

    /**
     * Holds one native ad once loaded; with no SDK it is never loaded.
     */
    public static class AdCache {
        public boolean isLoaded() {
            return false;
        }

        public Object getAd() {
            return null;
        }
    }
}
