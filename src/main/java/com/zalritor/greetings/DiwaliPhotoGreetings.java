/*
 * Composes a greeting image: the user picks one of ten background drawables from a horizontal
 * list, lays text and image stickers over it, and saves the composed layout as a JPEG before a
 * share screen opens. Each button tap records a code in selectedButton and starts a shared bounce
 * animation, and the animation's end listener carries out the action. Actions that leave the
 * screen or open another activity first store a code in pendingAction and go through
 * showAdOrProceed, which either shows an interstitial ad and runs the action when it closes, or
 * runs it at once. Text and image stickers come back through onActivityResult under request codes
 * 200 and 333, and image stickers are trimmed on a background thread before being added.
 */
package com.zalritor.greetings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalritor.AppUtils;
import com.zalritor.DiwaliPhotoShare;
import com.zalritor.FrameAdapter;
import com.zalritor.R;
import com.zalritor.Stickers;
import com.zalritor.Text_Activity;
import com.zalritor.config.AdManager;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.video_maker.storage.FileDirs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

public class DiwaliPhotoGreetings extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, FrameAdapter.OnFrameSelectedListener {

    int[] stickerIds;
    int stickerWidth, stickerHeight;
    int delayMs;
    int savedFlag = 0;
    ImageView imageView;
    StickerView stickerView;
    LinearLayout saveButton, bgButton, stickerButton, textStickerButton, bgScrollLayout, optionsLayout;
    Animation slideDownAnimation, slideUpAnimation;
    /**
     * Set by saveBitmap and read by runPendingAction case 1, so a capture must be saved before the
     * share action runs.
     */
    File savedFile;
    private Animation bounceAnimation;
    /**
     * selectedButton holds the code of the last tapped button: 1 background, 2 text, 3 sticker, 4
     * save. The bounce animation's end listener reads it.
     */
    private int selectedButton, captureHeight;
    private CardView imageCard;
    private RelativeLayout captureLayout, scaleLayout;
    /**
     * Action code run by runPendingAction: 901 leaves, 1 shares the saved file, 2 opens the text
     * editor, 3 opens the sticker picker.
     */
    private int pendingAction;
    /**
     * Counts handled layout passes so that the card is sized only on the first global layout
     * callback.
     */
    private int layoutPasses;
    public int screenWidth, screenHeight;

    /**
     * The adapter position and the "imagepathvalpos" intent extra both index this array, so they
     * must lie in 0 to 9.
     */
    int[] greetingIds = {R.drawable.greeting1, R.drawable.greeting2, R.drawable.greeting3,
            R.drawable.greeting4,
            R.drawable.greeting5, R.drawable.greeting6,
            R.drawable.greeting7,
            R.drawable.greeting8, R.drawable.greeting9,
            R.drawable.greeting10};

    private void showAdOrProceed() {
        if (HomeScreenActivity.interstitialAd != null) {
            // The listener is attached before any show() call so that closing the ad still runs
            // the stored action. It also counts the shown ad, starts the shared timer and requests
            // the next ad.
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount = HomeScreenActivity.adShownCount + 1;
                    HomeScreenActivity.adTimer.start();

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    runPendingAction();

                }
            });
        }
        // The ad is shown on the first action, or again once the interval has elapsed
        if ((!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0) || (HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0)) {
            // With no ad object the pending action runs at once.
            if (HomeScreenActivity.interstitialAd == null) {
                runPendingAction();
                return;
            }
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
            } else {
                runPendingAction();
            }
        } else {
            runPendingAction();
        }
    }

    private void runPendingAction() {

        // Codes with no case, such as the initial 0, run only the transition below.
        switch (pendingAction) {

            case 901:
                finish();
                break;
            case 1:
                Uri uri;
                // Above API 22 a FileProvider content URI is built; older versions use a plain
                // file URI.
                if (Build.VERSION.SDK_INT > 22) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritor.provider", savedFile);
                } else {
                    uri = Uri.fromFile(savedFile);
                }
                Intent intent = new Intent(DiwaliPhotoGreetings.this, DiwaliPhotoShare.class);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Read and write access to the URI is granted to every activity that resolves the
                // explicit intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra("uripath", savedFile.getAbsolutePath());
                intent.putExtra("value", 1);
                startActivityForResult(intent, 470);
                // This activity finishes right after starting the share screen, so no result for
                // request code 470 is handled here.
                finish();

                break;
            case 2:
                startActivityForResult(new Intent(getApplicationContext(),
                        Text_Activity.class), 200);

                break;
            case 3:
                startActivityForResult(new Intent(getApplicationContext(),
                        Stickers.class), 333);

                break;


        }
        // Runs after every code, including 901, so leaving also uses the slide transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void saveBitmap(Bitmap bitmap) {

        File file = FileDirs.greetingDir;

        if (!file.exists()) {

            file.mkdirs();
        }
        // The name carries a random number from 0 to 9999, for example "Happy Diwali-4821.jpg". If
        // a file of that name already exists, another number is drawn, so no earlier greeting is
        // replaced.
        do {
            // A new Random is created on each draw.
            savedFile = new File(file, "Happy Diwali-" + new Random().nextInt(10000) + ".jpg");
        } while (savedFile.exists());
        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            // JPEG at quality 90. On a write failure the stack trace is printed, but savedFile
            // stays set and the scan below still runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asks the media scanner to index the new file so galleries can list it; the callback only
        // logs the path and URI.
        MediaScannerConnection.scanFile(this, new String[]{
                savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + s + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }

        });
    }

    @SuppressLint("StaticFieldLeak")
    private void addStickerAsync() {
        new AsyncTask<Void, Void, Void>() {
            public Bitmap stickerBitmap;
            public Dialog loadingDialog;

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                addStickerFromBitmap(stickerBitmap);
                loadingDialog.dismiss();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The trimming below reads every pixel, so it runs off the UI thread. The loading
                // dialog stays up from onPreExecute until the result is added in onPostExecute.
                stickerBitmap = trimTransparentBorders(Stickers.selectedSticker);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = AppUtils.createDialog(DiwaliPhotoGreetings.this, "Loading");
                loadingDialog.show();
            }
        }.execute();
    }

    public void deselectSticker() {
        // Unlocks and clears the selection so that no sticker border shows, for example before a
        // capture or when the background is touched.
        if (stickerView != null) {
            stickerView.setLocked(false);
            stickerView.clearSelection();
        }
    }

    @Override
    public void onFrameSelected(int pos) {
        // pos is the tapped adapter position. The drawable is center-cropped into the view, with a
        // transparent placeholder while it loads.
        Glide.with(getApplicationContext()).load(greetingIds[pos]).centerCrop()
                .placeholder(R.color.transperent).into(imageView);
    }

    public void addStickerFromBitmap(Bitmap bitmap) {
        stickerView.setLocked(false);
        DrawableSticker drawableSticker = new DrawableSticker(bitmap);
        // Unlocking before and after adding keeps the new sticker movable.
        stickerView.addSticker(drawableSticker, "stickerSymbol");
        stickerView.setLocked(false);
    }

    public void captureLayoutImage() {
        scaleLayout.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new bitmap before caching is turned off, because
        // turning it off may release the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(scaleLayout.getDrawingCache());
        scaleLayout.setDrawingCacheEnabled(false);

        // saveBitmap runs synchronously and sets savedFile before pendingAction 1 is stored, so
        // the share action has a file to open.
        saveBitmap(bitmap);
        AppUtils.sourceBitmap = bitmap;
        pendingAction = 1;
        showAdOrProceed();

    }

    /**
     * Sizes a sticker to a sixth of the screen along the bitmap's longer side and keeps its aspect
     * ratio. For example, a 600x800 bitmap on a 1080x1920 screen gives height 1920/6 = 320 and
     * width 320*0.75 = 240. A square bitmap takes a sixth of each screen side, so it is square
     * only on a square screen.
     */
    public void computeStickerSize(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The three branches cover every width and height, so the -1 values never remain after the
        // call.
        stickerWidth = -1;
        stickerHeight = -1;

        if (height > width) {
            stickerHeight = screenHeight / 6;
            stickerWidth = (int) (stickerHeight * ((float) width / (float) height));
        } else if (width > height) {
            stickerWidth = screenWidth / 6;
            stickerHeight = (int) (stickerWidth * ((float) height / (float) width));
        } else if (height == width) {
            stickerHeight = screenHeight / 6;
            stickerWidth = screenWidth / 6;
        }
    }

    /**
     * Crops away fully transparent rows and columns by finding the bounding box of pixels whose
     * alpha is above 0. For example, in a 100x100 bitmap whose visible pixels span x 10..49 and y
     * 20..29, the result is the 40x10 region at (10,20). Returns null when every pixel is
     * transparent.
     */
    Bitmap trimTransparentBorders(Bitmap bitmap) {

        int minimumAlpha = 0; //0 = transparent

        int yMin = Integer.MAX_VALUE;
        int yMax = -1;
        int xMin = Integer.MAX_VALUE;
        int xMax = -1;

        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                // getPixel returns ARGB, so the top byte is the alpha.
                int alpha = (bitmap.getPixel(j, i) >> 24) & 255;
                if (alpha > minimumAlpha) {
                    if (j < xMin) xMin = j;
                    if (j > xMax) xMax = j;
                    if (i < yMin) yMin = i;
                    if (i > yMax) yMax = i;
                }
            }
        }
        // If no pixel qualified, the minimums stay at MAX_VALUE and the maximums at -1, so this
        // test finds the empty case.
        if (xMax < xMin || yMax < yMin) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, xMin, yMin, xMax - xMin + 1, yMax - yMin + 1);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {

            case 200:
                if (resultCode == RESULT_OK) {
                    // The text sticker copies its text, shader, shadow and typeface from the
                    // static text view in Text_Activity, so that view must still hold the edited
                    // text when this result arrives.
                    if (Boolean.valueOf(data.getExtras().getBoolean("text",
                            false))) {
                        TextSticker sticker = new TextSticker(this);

                        sticker.setText(Text_Activity.mainTextView.getText());

                        Shader myShader = Text_Activity.mainTextView.getPaint().getShader();
                        if (myShader != null) {
                            sticker.setShader(Text_Activity.mainTextView.getPaint().getShader());
                        }

                        int shadowColor = Text_Activity.mainTextView.getShadowColor();
                        float dx = Text_Activity.mainTextView.getShadowDx();
                        float dy = Text_Activity.mainTextView.getShadowDy();
                        float radius = Text_Activity.mainTextView.getShadowRadius();
                        sticker.setShadowLayer(radius, dx, dy, shadowColor);

                        sticker.setTypeface(Text_Activity.mainTextView.getTypeface());

                        // The alpha is set on the whole sticker view, not on the new sticker.
                        stickerView.setConstrained(true);
                        stickerView.setAlpha(Text_Activity.mainTextView.getAlpha());
                        // Resized after all styling is set, so that the measured size matches the
                        // final typeface and text.
                        sticker.resizeText();


                        stickerView.addSticker(sticker, "text");
                        stickerView.setLocked(false);
                    }

                }
                break;

            case 333:
                if (resultCode == RESULT_OK) {
                    // The picked image is read from Stickers.selectedSticker, not from the result
                    // intent.
                    addStickerAsync();

                }
                break;
        }

        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the background strip is open, back only slides it closed. Otherwise the leave
        // action goes through the ad check first.
        if (bgScrollLayout.getVisibility() == View.VISIBLE) {
            bgScrollLayout.startAnimation(slideDownAnimation);
            bgScrollLayout.setVisibility(View.INVISIBLE);

        } else {

            pendingAction = 901;
            showAdOrProceed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_gal_img);
        delayMs = 1000;

        slideDownAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);


        stickerIds = new int[]{R.mipmap.sticker1, R.mipmap.sticker2,
                R.mipmap.sticker3, R.mipmap.sticker4, R.mipmap.sticker5,
                R.mipmap.sticker6, R.mipmap.sticker7, R.mipmap.sticker8,
                R.mipmap.sticker9, R.mipmap.sticker10, R.mipmap.sticker11,
                R.mipmap.sticker12, R.mipmap.sticker13, R.mipmap.sticker14,
                R.mipmap.sticker15, R.mipmap.sticker16, R.mipmap.sticker17,
                R.mipmap.sticker18, R.mipmap.sticker19, R.mipmap.sticker20,
                R.mipmap.sticker21, R.mipmap.sticker22,
                R.mipmap.sticker23, R.mipmap.sticker24,
                R.mipmap.sticker25, R.mipmap.sticker26,
                R.mipmap.sticker27};

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        // Button size and margin are derived from screen width. For example, a 1080-pixel width
        // gives 174-pixel squares with 25-pixel margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 6 - 6, screenWidth / 6 - 6);

        params.setMargins(screenWidth / 42, screenWidth / 42, screenWidth / 42, 0);

        optionsLayout = findViewById(R.id.options_lay);
        captureLayout = findViewById(R.id.capture_lay);
        scaleLayout = findViewById(R.id.scale_layout);

        // The first greeting's size sets the sticker size and, below, the aspect ratio used to
        // size the card.
        computeStickerSize(BitmapFactory.decodeResource(getResources(), greetingIds[0]));
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), greetingIds[0]);
        imageCard = findViewById(R.id.cardview_image);
        final float sourceWidth = bmp.getWidth();
        final float sourceHeight = bmp.getHeight();

        // Sizes the image card once the capture area has a measured height. The margin scales 30
        // pixels per 800 pixels of screen height. For example, with screenHeight 1600 the margin
        // is 60, so a 1000-pixel area gives a card 940 high and 940*(sourceWidth/sourceHeight)
        // wide, centered. The listener stays registered, but layoutPasses stops any later
        // resizing.
        captureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutPasses == 0) {
                    int margin = (int) ((screenHeight / 800f) * 30);
                    captureHeight = captureLayout.getMeasuredHeight();
                    int captureLayHeight = captureHeight - margin;
                    int captureLayoutWidth = (int) (captureLayHeight * (sourceWidth / sourceHeight));

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(captureLayoutWidth, captureLayHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageCard.setLayoutParams(layoutParams);

                    layoutPasses++;
                }
            }
        });


        bgButton = findViewById(R.id.bg_button);
        textStickerButton = findViewById(R.id.text_sticker);
        stickerButton = findViewById(R.id.sticker_button);
        saveButton = findViewById(R.id.save_button);

        // Button actions run only when the bounce ends, so each tap gets its full animation before
        // the action starts.
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                switch (selectedButton) {

                    case 1:
                        deselectSticker();
                        // Button 1 toggles the background strip, sliding it up when hidden and
                        // down when shown.
                        if (bgScrollLayout.getVisibility() == View.INVISIBLE) {
                            bgScrollLayout
                                    .startAnimation(slideUpAnimation);
                            bgScrollLayout.setVisibility(View.VISIBLE);
                        } else {
                            bgScrollLayout
                                    .startAnimation(slideDownAnimation);
                            bgScrollLayout.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 2:
                        // Buttons 2 and 3 close the strip, if open, before their action so that it
                        // does not stay over the returning screen.
                        if (bgScrollLayout.getVisibility() == View.VISIBLE) {
                            bgScrollLayout
                                    .startAnimation(slideDownAnimation);
                            bgScrollLayout.setVisibility(View.INVISIBLE);
                        }
                        pendingAction = 2;
                        showAdOrProceed();
                        break;
                    case 3:
                        if (bgScrollLayout.getVisibility() == View.VISIBLE) {
                            bgScrollLayout
                                    .startAnimation(slideDownAnimation);
                            bgScrollLayout.setVisibility(View.INVISIBLE);
                        }
                        pendingAction = 3;
                        showAdOrProceed();
                        break;
                    case 4:
                        deselectSticker();
                        if (bgScrollLayout.getVisibility() == View.VISIBLE) {
                            bgScrollLayout
                                    .startAnimation(slideDownAnimation);
                            bgScrollLayout.setVisibility(View.INVISIBLE);
                        }
                        // Selection is cleared first so that no sticker border ends up in the
                        // captured image.
                        captureLayoutImage();
                        savedFlag = 1;
                        break;

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        stickerView = findViewById(R.id.sticker_layout);
        stickerView.setLocked(false);

        stickerView.setEditInterface(new StickerView.EditInterface() {
            @Override
            public void onSelectionChanged(boolean showBorder, Sticker sticker) {

            }

        });

        // This back control finishes at once, without the ad check used by the system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageView = findViewById(R.id.img_view);
        bgScrollLayout = findViewById(R.id.bg_scroll);

        RecyclerView rv = findViewById(R.id.greeting_recyclerview);
        FrameAdapter frameAdapter = new FrameAdapter(this, greetingIds);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(frameAdapter);
        frameAdapter.setOnFrameSelectedListener(this);

        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectSticker();
                return false;
            }
        });


        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton = 1;
                bgButton.startAnimation(bounceAnimation);
                // Only one bounce animation object is shared by all buttons, so it is cleared from
                // the other buttons and runs only on the tapped one.
                stickerButton.clearAnimation();
                textStickerButton.clearAnimation();
                saveButton.clearAnimation();

            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButton = 3;
                stickerButton.startAnimation(bounceAnimation);
                bgButton.clearAnimation();
                textStickerButton.clearAnimation();
                saveButton.clearAnimation();

            }
        });

        textStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButton = 2;
                textStickerButton.startAnimation(bounceAnimation);
                stickerButton.clearAnimation();
                bgButton.clearAnimation();
                saveButton.clearAnimation();

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButton = 4;
                saveButton.startAnimation(bounceAnimation);
                stickerButton.clearAnimation();
                bgButton.clearAnimation();
                textStickerButton.clearAnimation();

            }
        });

        // Starts on the greeting chosen by the caller, or the first one when the extra is missing.
        int greetingPos = getIntent().getIntExtra("imagepathvalpos", 0);
        Glide.with(getApplicationContext()).load(greetingIds[greetingPos]).centerCrop()
                .placeholder(R.color.transperent).into(imageView);

        AdManager.current = AdManager.getInstance().init(getApplicationContext());


    }


}
