/*
 * Shows a swipeable set of ten animated preview pages, then guides the user from a chosen page
 * through a gallery pick and a crop to an editor screen. Page 0's frames are decoded in onCreate,
 * and PreloadTask decodes the other bitmaps before the pager gets its ScenePagerAdapter. A gallery
 * result (request 100) launches CropImageBg, and a successful crop result (request 200) stores the
 * bitmap in AppUtils. nextAction is shared state: the crop result and the back button set it, then
 * showAdThenNext may show an interstitial first. openNextScreen reads nextAction either at once or
 * from the ad's close callback.
 */
package com.zalritor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalritor.crop.CropImageBg;
import com.zalritor.front_page.HomeScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class Videos_preview extends Activity {

    ViewPager pager;
    PagerAdapter adapter;
    CirclePageIndicator indicator;
    int screenWidth, screenHeight;

    /**
     * Frame lists handed to the page views; photoFrames is filled in onCreate and the other four
     * in PreloadTask, before the adapter is attached.
     */
    ArrayList<Bitmap> photoFrames;
    ArrayList<Bitmap> sparkFrames;
    ArrayList<Bitmap> rocketFrames;
    ArrayList<Bitmap> fireworkFrames;
    ArrayList<Bitmap> rainFrames;

    /**
     * Single bitmaps decoded by PreloadTask; the two fire bitmaps are shared by pages 5 and 6.
     */
    private Bitmap fireSmall, fireLarge;
    private Bitmap photo;
    private Bitmap lantern, diwaliBackground, fallingLeaf;
    /**
     * Pending action read by openNextScreen: 1 opens an editor and 901 finishes this activity; it
     * must be set before showAdThenNext runs.
     */
    private int nextAction;
    /**
     * Played on the next button; the gallery opens only in its onAnimationEnd, so the bounce
     * finishes before the screen changes.
     */
    private Animation nextButtonAnimation;

    // Remembers the selected page and opens the device gallery picker for selecting a photo to edit
    private void launchGalleryPicker() {
        // Stored before leaving so that openNextScreen can choose the editor from this index after
        // the crop returns.
        AppUtils.selectedScene = pager.getCurrentItem();
        try {
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            // Request code 100 is the one onActivityResult treats as a gallery pick.
            startActivityForResult(galleryIntent, 100);
        } catch (ActivityNotFoundException e) {
            try {
                // Reached only when no activity handles the external-storage pick; the same
                // request code is used, so the result handling is unchanged.
                Intent alternateIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI
                );
                startActivityForResult(alternateIntent, 100);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "Gallery Activity Not Found", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Shows a loaded interstitial ad based on ad frequency settings; the next screen opens once it is closed
    private void showAdThenNext() {
        if (HomeScreenActivity.interstitialAd != null) {
            // A new listener replaces any earlier one on the shared ad each time this runs.
            // Closing the ad counts the showing, starts the timer, requests the next ad and then
            // continues with openNextScreen, so the nextAction chosen before the ad still decides
            // the outcome.
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.adTimer.start();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id))
                            .build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    openNextScreen();
                }
            });
        }

        // An interstitial is attempted only in two cases: repeatAds is false and no ad has been
        // closed yet, or repeatAds is true and at least one ad has been closed. Otherwise the next
        // screen opens at once. The same happens when the ad exists but has not finished loading.
        if (!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0
                || HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0) {
            if (HomeScreenActivity.interstitialAd == null) {
                openNextScreen();
                return;
            }

            // show() returns here without opening the next screen; the onAdClosed callback above
            // opens it once the user closes the ad.
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
                return;
            }
        }
        openNextScreen();
    }

    // Opens the editor or finishes this screen based on the pending action
    private void openNextScreen() {
        Intent intent;
        // Any other value, including the initial 0, does nothing.
        switch (nextAction) {
            case 1:
                // Page 0 leads to ImagviewMoving and every other page leads to MainActivity2.
                if (AppUtils.selectedScene == 0) {
                    intent = new Intent(getApplicationContext(), ImagviewMoving.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity2.class);
                    startActivity(intent);
                }
                break;
            case 901:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 100) {
            try {
                // A null result intent is skipped, so the user simply stays on this screen.
                if (imageReturnedIntent != null) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Asks the content resolver for the file-path column of the picked image so
                    // that a path can be passed to the crop screen.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        Intent intent = new Intent(getApplicationContext(), CropImageBg.class);
                        // The crop screen receives the path plus equal aspectX and aspectY values,
                        // both screenWidth, which gives a square ratio like the square card and
                        // frames.
                        intent.putExtra("jiji", picturePath);
                        intent.putExtra("finishval", 0);
                        intent.putExtra("scale", true);
                        intent.putExtra("aspectX", screenWidth);
                        intent.putExtra("aspectY", screenWidth);
                        // Request code 200 brings the crop result back to the branch below.
                        startActivityForResult(intent, 200);
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving the path is only printed, and no crop screen is
                // opened.
                e.printStackTrace();
            }
        }
        // Only a successful crop continues; the cropped bitmap is read from the static field on
        // CropImageBg.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            AppUtils.resultBitmap = CropImageBg.croppedBitmap;
            nextAction = 1;
            showAdThenNext();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through the same ad logic, so finish() is called in openNextScreen,
        // possibly after an interstitial is closed.
        nextAction = 901;
        showAdThenNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_anims);

        Animation bounceUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        CardView cardView = findViewById(R.id.cardview);
        // Square card, screenWidth minus 6 pixels on each side; for example, 1080 gives 1074 by
        // 1074.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(screenWidth - 6, screenWidth - 6);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cardView.setLayoutParams(cardParams);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(getString(R.string.device_id))
                .build();
        adView.loadAd(adRequest);
        // The banner request is still made; only the view is hidden when there is no network.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            adView.setVisibility(View.GONE);
        }

        photoFrames = new ArrayList<>();
        sparkFrames = new ArrayList<>();
        rocketFrames = new ArrayList<>();
        fireworkFrames = new ArrayList<>();
        rainFrames = new ArrayList<>();

        pager = findViewById(R.id.pager);
        adapter = new ScenePagerAdapter();

        indicator = findViewById(R.id.indicator);

        photo = BitmapFactory.decodeResource(getResources(), R.drawable.photo);

        // Page 0's frames are decoded here on the main thread. The pager builds page 1 together
        // with page 0, so it gets its adapter only when PreloadTask has decoded the other sets.
        for (int drawableId : AppUtils.fallFrameSetA) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), drawableId);
            // Every frame is scaled to a screenWidth square to fill the square preview area.
            frame = Bitmap.createScaledBitmap(frame, screenWidth, screenWidth, true);
            photoFrames.add(frame);
        }

        // Runs in the background; the adapter is attached in onPostExecute.
        new PreloadTask().execute();

        nextButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce1);
        nextButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                launchGalleryPicker();
            }
        });

        final ImageView nextButton = findViewById(R.id.next_button);
        // Entry bounce only; tapping the button plays nextButtonAnimation, which then opens the
        // gallery.
        nextButton.startAnimation(bounceUpAnimation);
        nextButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                nextButton.startAnimation(nextButtonAnimation);
            }
        });
    }

    // Loads the remaining animation frame sets in the background, then gives the pager its adapter
    class PreloadTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            // Only the frame at index 2 is shrunk to a quarter of the screen width; the others
            // keep their decoded size.
            for (int i = 0; i < AppUtils.fallFrameSetB.length; i++) {
                Bitmap frame = BitmapFactory.decodeResource(getResources(), AppUtils.fallFrameSetB[i]);
                if (i == 2) {
                    frame = Bitmap.createScaledBitmap(frame, screenWidth / 4, screenWidth / 4, true);
                }
                sparkFrames.add(frame);
            }
            for (int drawableId : AppUtils.fallFrameSetC) {
                Bitmap frame = BitmapFactory.decodeResource(getResources(), drawableId);
                rocketFrames.add(frame);
            }
            for (int i = 0; i < AppUtils.frameSetD.length; i++) {
                Bitmap frame = BitmapFactory.decodeResource(getResources(), AppUtils.frameSetD[i]);
                // The first frame is expanded into five variants. Each pass works on the previous
                // pass's output, so the effects build up: alphas 230, 235, 240, 245, 250 with hue
                // steps 100 to 500. The last variant is then added once more by the shared add
                // below, giving six entries for index 0.
                if (i == 0) {
                    int alpha = 230;
                    int hueValue = 100;
                    for (int j = 0; j < 5; j++) {
                        frame = AppUtils.applyAlpha(frame, alpha);
                        frame = AppUtils.applyHueRotation(frame, hueValue);
                        fireworkFrames.add(frame);
                        hueValue += 100;
                        alpha += 5;
                    }
                }
                if (i == 1) {
                    // The second frame is scaled to a quarter-width square, for example 270 by 270
                    // on a 1080-pixel-wide screen.
                    frame = Bitmap.createScaledBitmap(frame, screenWidth / 4, screenWidth / 4, true);
                }
                fireworkFrames.add(frame);
            }
            for (int i = 0; i < AppUtils.frameSetE.length; i++) {
                Bitmap frame = BitmapFactory.decodeResource(getResources(), AppUtils.frameSetE[i]);
                // Same scheme as above with alpha only: 205, 215, 225, 235, 245, applied
                // cumulatively, and the last variant is added again below.
                if (i == 0) {
                    int alpha = 205;
                    for (int j = 0; j < 5; j++) {
                        frame = AppUtils.applyAlpha(frame, alpha);
                        rainFrames.add(frame);
                        alpha += 10;
                    }
                }
                if (i == 1) {
                    // The second frame fills the full square preview width.
                    frame = Bitmap.createScaledBitmap(frame, screenWidth, screenWidth, true);
                }
                rainFrames.add(frame);
            }
            fireSmall = BitmapFactory.decodeResource(getResources(), R.drawable.fire);
            // Scaled without filtering to a quarter of its width and a third of its height;
            // fireLarge below uses a third and a half.
            fireSmall = Bitmap.createScaledBitmap(fireSmall, fireSmall.getWidth() / 4, fireSmall.getHeight() * 1 / 3, false);
            fireLarge = BitmapFactory.decodeResource(getResources(), R.drawable.fire1);
            fireLarge = Bitmap.createScaledBitmap(fireLarge, fireLarge.getWidth() / 3, fireLarge.getHeight() * 1 / 2, false);
            lantern = BitmapFactory.decodeResource(getResources(), R.drawable.lantern1);
            diwaliBackground = BitmapFactory.decodeResource(getResources(), R.drawable.diwali1);
            diwaliBackground = Bitmap.createScaledBitmap(diwaliBackground, screenWidth, screenWidth, true);
            fallingLeaf = BitmapFactory.decodeResource(getResources(), R.drawable.dwl_fall_10);
            // Two thirds of the screen width square; for example, 1080 gives 720.
            fallingLeaf = Bitmap.createScaledBitmap(fallingLeaf, (int) (screenWidth / 1.5), (int) (screenWidth / 1.5), true);
            return null;
        }

        protected void onPostExecute(String result) {
            // Runs on the main thread after all decoding has finished, so pages 0 and 1 are built
            // only once their bitmaps exist.
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);
        }
    }

    // Pager adapter that creates and removes animation pages for the 10 style previews
    class ScenePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        ScenePagerAdapter() {
            context = getApplicationContext();
        }

        @Override
        public int getCount() {
            // Fixed at 10, matching cases 0 to 9 in instantiateItem; a larger count would give
            // pages with only the default photo.
            return 10;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object is the inflated page root returned by instantiateItem; the cast relies on
            // that root being a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, because the page is added to the container explicitly
            // before returning.
            View pageView = inflater.inflate(R.layout.anims_adapter, container, false);

            ImageView bgImage = pageView.findViewById(R.id.bg_image);
            RelativeLayout fallLayout = pageView.findViewById(R.id.fallview2);
            // Tapping a page opens the gallery directly, skipping the next button's animation.
            fallLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchGalleryPicker();
                }
            });

            // Default background for pages 1 to 9; page 0 overrides it with another drawable.
            bgImage.setImageResource(R.drawable.photo);
            switch (position) {
                case 0:
                    bgImage.setImageResource(R.drawable.photo2);

                    RotatingBitmapView rotatingBitmapView =
                            new RotatingBitmapView(Videos_preview.this, photoFrames);
                    fallLayout.addView(rotatingBitmapView);
                    break;
                case 1:
                    // Width and height are both screenWidth, keeping the animation square like the
                    // card.
                    BackdropView backdropView = new BackdropView(Videos_preview.this, sparkFrames, screenWidth, screenWidth, photo);
                    fallLayout.addView(backdropView);
                    break;
                case 2:

                    GreetingTextView greetingAnimationView = new GreetingTextView(Videos_preview.this, screenWidth, rocketFrames, photo);
                    fallLayout.addView(greetingAnimationView);
                    break;
                case 3:
                    FestiveTextView fireWorkView = new FestiveTextView(Videos_preview.this, screenWidth, fireworkFrames, photo);
                    fallLayout.addView(fireWorkView);
                    break;
                case 4:

                    FireworkView rocketAnimation = new FireworkView(Videos_preview.this, rainFrames, screenWidth, photo);
                    fallLayout.addView(rocketAnimation);
                    break;
                case 5:
                    FallingDecorView fallingFire = new FallingDecorView(Videos_preview.this, screenWidth, fireSmall, fireLarge, photo);
                    fallLayout.addView(fallingFire);
                    break;
                case 6:
                    HappyDiwaliView fallingLamp = new HappyDiwaliView(Videos_preview.this, screenWidth, fireSmall, fireLarge, photo);
                    fallLayout.addView(fallingLamp);
                    break;
                case 7:
                    ParticleAnimView particlesDiwaliLamp = new ParticleAnimView(Videos_preview.this, lantern, photo, screenWidth);
                    fallLayout.addView(particlesDiwaliLamp);
                    break;
                case 8:
                    FireworkTouchView fireworkTouchAnimation = new FireworkTouchView(Videos_preview.this, photo, diwaliBackground, screenWidth);
                    fallLayout.addView(fireworkTouchAnimation);
                    break;
                case 9:
                    SparkleOverlayView diwaliSparkle = new SparkleOverlayView(Videos_preview.this, photo, fallingLeaf, screenWidth);
                    fallLayout.addView(diwaliSparkle);
                    break;
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added, so off-screen pages and their
            // animation views are dropped.
            container.removeView((RelativeLayout) object);
        }

    }
}
