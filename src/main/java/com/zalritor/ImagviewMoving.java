package com.zalritor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalritor.crop.CropImageBg;
import com.zalritor.front_page.HomeScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Lets the user position CropImageBg.croppedBitmap inside a square frame. On OK, a snapshot of the image
 * view becomes the new CropImageBg.croppedBitmap and AppUtils.resultBitmap.
 */
public class ImagviewMoving extends Activity {
    public RelativeLayout okMaskLayout;
    private boolean openMainOnExit;
    public static ImageView mainImage;
    public int screenHeight, screenWidth;
    public static Bitmap croppedBitmap;
    public Animation slideInAnim;
    RelativeLayout captureLayout;
    public static ImageView  frameImage;
    public static Bitmap frameBitmap;

    /**
     * Shows the ad when user navigate to different page using ad manager shared by home screen activity
     */
    private void showAdThenExit() {


        // This is the same counting and gating as the share screen, applied through
        // navigateAndFinish.
        if (HomeScreenActivity.interstitialAd != null) {
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount = HomeScreenActivity.adShownCount + 1;
                    HomeScreenActivity.adTimer.start();

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);

                    navigateAndFinish();

                }
            });
        }

        // The ad is shown only when repeatAds is false and adShownCount is 0, or repeatAds is true and
        // adShownCount is above 0. Otherwise the screen moves on at once.
        if ((!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0) || (HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0)) {
            if (HomeScreenActivity.interstitialAd == null) {
                navigateAndFinish();
                return;
            }
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
            } else {
                navigateAndFinish();
            }
        } else {
            navigateAndFinish();
        }
    }

    /**
     * Opens MainActivity2 when the "go" extra asks for it,
     * otherwise returns a result to the caller
     */
    private void navigateAndFinish() {
        // openMainOnExit comes from the "go" extra, which defaults to true. Callers must pass
        // false explicitly to get a result back instead of a new MainActivity2.
        if (openMainOnExit) {
            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.masking_layout2);

        /** Admob code **/
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.device_id)).build();
        // The ad request is made even offline; the view is just hidden afterwards.
        adView.loadAd(adRequest);
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            adView.setVisibility(View.GONE);
        }

        openMainOnExit = getIntent().getBooleanExtra("go", true);

        CardView cardView=findViewById(R.id.cardview);

        slideInAnim = AnimationUtils.loadAnimation(ImagviewMoving.this, R.anim.ltr);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainImage.setDrawingCacheEnabled(true);
                // The cache bitmap is copied before caching is disabled, because disabling it
                // releases the cached bitmap.
                croppedBitmap = Bitmap.createBitmap(mainImage.getDrawingCache());
                mainImage.setDrawingCacheEnabled(false);
                // The snapshot overwrites the source bitmap, so the next open of this screen
                // starts from the positioned result; it is also the editor's result bitmap, which
                // slot 0 of its background strip shows.
                CropImageBg.croppedBitmap = croppedBitmap;
                AppUtils.resultBitmap = croppedBitmap;
                showAdThenExit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Square frame sized to the screen width minus 6 px: a 1080 px wide screen gives a 1074 x
        // 1074 card, centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - 6, screenWidth - 6);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image1_test);
        frameImage = findViewById(R.id.frame_image);
        mainImage = findViewById(R.id.main_image);
        mainImage.setImageBitmap(CropImageBg.croppedBitmap);
        mainImage.setOnTouchListener(new ImageTouchListener());

        okMaskLayout = findViewById(R.id.ok_mask);
        captureLayout = findViewById(R.id.capture);

        cardView.setLayoutParams(params);
        frameImage.setImageBitmap(frameBitmap);

        okMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okMaskLayout.startAnimation(slideInAnim);
            }
        });
    }

}
