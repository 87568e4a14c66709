/*
 * Shows a saved image file, passed by path in the "uripath" extra, and lets the user share it,
 * delete it or go back home. onCreate builds a shareable URI and a decoded bitmap from that file,
 * wires each button, and loads a banner ad when a network is available. Taps on home and delete
 * only start a bounce animation, and the real action runs in that animation's end listener, so the
 * bounce plays first. Share buttons store a number in shareTarget and then call
 * shareToSelectedApp, which switches on it to build the send intent. Back presses go through the
 * interstitial logic shared with HomeScreenActivity before the screen finishes.
 */
package com.zalritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.config.AdManager;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

/**
 * Implements Animation.AnimationListener itself only so fadeOutAnim can hide the share panel when
 * its fade ends; no other animation in this class registers the activity as its listener.
 */
public class DiwaliPhotoShare extends AppCompatActivity implements
        Animation.AnimationListener  {
    /**
     * rightShareLayout and leftShareLayout are animated together with shareImagesLayout when the
     * panel opens and closes, while openShareLayout is the trigger shown in the closed state.
     */
    private LinearLayout openShareLayout, rightShareLayout, leftShareLayout,
            shareImagesLayout;
    private Animation zoomOutFadeAnim, fadeOutAnim, fadeRemoveAnim, zoomInFadeAnim, ltrShareAnim, rtlShareAnim,
            ltrReverseShareAnim, rtlReverseShareAnim;
    private ImageView closeShareImage, deleteImage, homeImage;
    /**
     * Built once in onCreate from imageFile and reused by every share branch, so all targets
     * receive the same URI.
     */
    private Uri shareUri;
    /**
     * Static, so it stays reachable from other classes and keeps the last decoded image even after
     * this activity finishes.
     */
    public static Bitmap sharedBitmap;
    private Animation deleteBounceAnim, homeBounceAnim;
    /**
     * Created in onCreate so it is non-null from the start; showConfirmDialog replaces it with a
     * freshly configured dialog each time it opens one.
     */
    private Dialog confirmDialog;
    /**
     * Its path comes from the launch intent's "uripath" extra; the same file is shared and, after
     * confirmation, deleted.
     */
    private File imageFile;
    /**
     * Selects the branch in shareToSelectedApp: the six share buttons set 1 to 6, and the default
     * 0 matches no case, so a call before any button press does nothing.
     */
    private int shareTarget;


    /**
     * Checks if the App is Installed or not
     *
     * @return true : If the Package is installed
     * false : if Package is not installed
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the only way this method returns false; the returned info itself is not used.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Shows the confirmation dialog when the user press the delete button
     */
    private void showConfirmDialog() {
        // The guard passes only when a dialog object exists and is not on screen, so a second tap
        // while it is open does nothing. Because onCreate always sets confirmDialog, the first
        // call passes, and the dialog built here replaces that one.
        if (confirmDialog != null && !confirmDialog.isShowing()) {

            confirmDialog = new Dialog(DiwaliPhotoShare.this, R.style.CustomDialog);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmDialog.setContentView(R.layout.deletornot);
            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.transparentDeep));
            confirmDialog.getWindow().setBackgroundDrawable(cd);
            final ImageView imageView = confirmDialog.findViewById(R.id.imageview);

            final LinearLayout cardLayout = confirmDialog.findViewById(R.id.cardviewlayout);
            final TextView textView = confirmDialog.findViewById(R.id.textview_dialog);

            // Positions are read in a global layout callback because getY and getHeight return
            // zero until the dialog's views have been measured and laid out.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    float imageX = imageView.getX();
                    float imageY = imageView.getY();
                    int width = imageView.getWidth();
                    int height = imageView.getHeight();
                    // Vertical middle of the image: for imageY 100 and height 200, height / 2 is
                    // 100, so partPos is 200; the card gets a top margin of 200 and the text 210.
                    int partPos = (int) (imageY + height / 2);
                    // New params replace those from the layout file, so only this top margin
                    // applies and the card wraps its content.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, partPos, 0, 0);
                    cardLayout.setLayoutParams(params);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,partPos+10,0,0);
                    textView.setLayoutParams(layoutParams);
                }
            });

            Button cancelButton = confirmDialog.findViewById(R.id.cancel);
            Button deleteButton = confirmDialog.findViewById(R.id.delete);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking isShowing first keeps dismiss from running on a dialog that is
                    // already gone.
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    // The boolean from delete is ignored, so the caller receives RESULT_OK whether
                    // or not removal succeeded.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells a caller that used
                    // startActivityForResult that delete was chosen; overridePendingTransition
                    // after finish sets the exit slide.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialAndExit();
    }

    /**
     * Shows the ad when the user navigate to different page
     */
    private void showInterstitialAndExit() {
        if (HomeScreenActivity.interstitialAd != null) {
            // The listener is attached before deciding whether to show the ad, so when it is shown
            // below, closing it counts the view, restarts the shared timer, starts loading the
            // next interstitial and only then finishes this screen.
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount = HomeScreenActivity.adShownCount + 1;
                    HomeScreenActivity.adTimer.start();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    closeScreen();
                }
            });
        }

        // The interstitial is offered only when repeatAds is false and no ad has been counted yet
        // (adShownCount == 0), or when repeatAds is true and adShownCount is above 0. In every other case
        // the screen closes at once.
        if ((!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0) || (HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0)) {
            if (HomeScreenActivity.interstitialAd == null) {
                closeScreen();
                return;
            }
            // If the ad has not finished loading, the screen closes without waiting. Worked case:
            // with repeatAds false and adShownCount 0 a loaded ad is shown, onAdClosed raises the
            // count to 1, and the next call with repeatAds false goes straight to closeScreen.
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
            } else {
                closeScreen();
            }
        } else {
            closeScreen();
        }
    }

    /**
     * Closes this page and goes to previous page
     */
    private void closeScreen() {
        // finish with no result set, so a caller waiting for a result receives RESULT_CANCELED
        // after a back press.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page);

        /**
         * Ad code starts here
         *
         */
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            // Without a network the whole ad card is hidden, so no empty ad space remains on the
            // page.
            CardView cardView=findViewById(R.id.half_ad);
            cardView.setVisibility(View.GONE);
        }else{
            AdManager adManager = AdManager.getInstance();
            FrameLayout adView  = findViewById(R.id.frameLayout);
            TextView adLoad     = findViewById(R.id.adload);
            // A banner already loaded into AdManager.adCache is shown directly; otherwise a new
            // load is started into the same views.
            if(AdManager.adCache!=null&&AdManager.adCache.isLoaded()){
                adManager.showCachedAd(getApplicationContext(),adView,adLoad,AdManager.adCache.getAd());
            }else{
                adManager.loadAd(getApplicationContext(),adView,adLoad);
            }
        }
        /**
         * Ad code Ends here
         *
         */
        deleteImage = findViewById(R.id.delete);
        homeImage = findViewById(R.id.home);
        confirmDialog = new Dialog(DiwaliPhotoShare.this, R.style.CustomDialog);

        // The intent must carry a "uripath" string extra, because new File throws
        // NullPointerException when given null.
        imageFile = new File(getIntent().getStringExtra("uripath"));

        // Callers pass value 1 to hide the delete control; INVISIBLE keeps its space in the
        // layout.
        if (getIntent().getIntExtra("value", 0) == 1) {
            deleteImage.setVisibility(View.INVISIBLE);
        }

        final Animation shareBounceAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.bunce2);

        homeBounceAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.bounce);
        homeBounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(DiwaliPhotoShare.this, Launch_app.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing Launch_app instance forward and
                // removes the activities above it in the task, and this screen then finishes as
                // well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteBounceAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.bounce);
        deleteBounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (imageFile != null) {
                    // The dialog opens only after the bounce ends, so the dialog window never cuts
                    // the animation short.
                    showConfirmDialog();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home and delete taps only start their bounce; navigation and the dialog are
                // triggered from the animations' end listeners.
                homeImage.startAnimation(homeBounceAnim);
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage.startAnimation(deleteBounceAnim);
            }
        });

        /**
         * Handling provider here for share intent
         */
        if (Build.VERSION.SDK_INT > 22) {
            // On API 23 and above a FileProvider content URI is used, and its authority must match
            // a provider declared in the manifest; older versions send a file URI directly.
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritor.provider", imageFile);
        } else {
            shareUri = Uri.fromFile(imageFile);
        }

        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and in that case
        // the image view below is left empty.
        sharedBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

        zoomOutFadeAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.zoomoutfade);
        fadeOutAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.fadeoutt);
        fadeRemoveAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.fade_rm);
        zoomInFadeAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.zoominfade);
        ltrShareAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.ltr_share);
        rtlShareAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.rtl_share);
        ltrReverseShareAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.ltr_rshare);
        rtlReverseShareAnim = AnimationUtils.loadAnimation(DiwaliPhotoShare.this, R.anim.rtl_rshare);

        ImageView savedImageView = findViewById(R.id.savedimage);
        openShareLayout = findViewById(R.id.open_share);
        rightShareLayout = findViewById(R.id.right_share);
        leftShareLayout = findViewById(R.id.left_share);
        shareImagesLayout = findViewById(R.id.shareimageslayout);
        closeShareImage = findViewById(R.id.close_share);
        ImageView facebookShare = findViewById(R.id.facebook_share);
        ImageView mailShare = findViewById(R.id.mail_share);
        ImageView whatsappShare = findViewById(R.id.whatsapp_share);
        ImageView twitterShare = findViewById(R.id.twitter_share);
        ImageView instagramShare = findViewById(R.id.instagram_share);
        ImageView moreShare = findViewById(R.id.more_share);

        shareBounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareToSelectedApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only fadeOutAnim reports to this activity, so the onAnimationEnd at the end of the class
        // runs only when the closing fade finishes.
        fadeOutAnim.setAnimationListener(this);

        savedImageView.setImageBitmap(sharedBitmap);

        openShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening hides the trigger and makes the panel visible before its animations
                // start, since a view must be visible for its animation to be drawn.
                openShareLayout.setVisibility(View.INVISIBLE);
                shareImagesLayout.setVisibility(View.VISIBLE);
                shareImagesLayout.startAnimation(fadeRemoveAnim);
                closeShareImage.startAnimation(zoomInFadeAnim);
                rightShareLayout.startAnimation(rtlShareAnim);
                leftShareLayout.startAnimation(ltrShareAnim);
            }
        });
        closeShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows the trigger again at once but leaves the panel visible; the
                // fadeOutAnim end callback hides it, so the fade stays on screen until it
                // completes.
                openShareLayout.setVisibility(View.VISIBLE);
                openShareLayout.startAnimation(zoomInFadeAnim);
                closeShareImage.startAnimation(zoomOutFadeAnim);
                shareImagesLayout.startAnimation(fadeOutAnim);
                rightShareLayout.startAnimation(rtlReverseShareAnim);
                leftShareLayout.startAnimation(ltrReverseShareAnim);
            }
        });
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button sets its target number and shares at once, with no animation
                // in between.
                shareTarget = 1;
                shareToSelectedApp();
            }
        });
        mailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 2;
                shareToSelectedApp();
            }
        });
        whatsappShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 3;
                shareToSelectedApp();
            }
        });
        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 4;
                shareToSelectedApp();
            }
        });
        instagramShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 5;
                shareToSelectedApp();
            }
        });
        moreShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 6;
                shareToSelectedApp();
            }
        });
    }

    /**
     * This method allows you to send data with the specified mime type from your
     * application to another application via an implicit intent
     *
     * @param type : defines the type of data you want to send (usually text, link, etc.)
     * @param data : extra data you want to share
     */
    public void shareWithType(String type, String data) {
        // ACTION_SEND carries the image URI in EXTRA_STREAM and the given text in EXTRA_TEXT; the
        // chooser lists any app that handles the type.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, data);
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Shares the image to the selected application
     */
    public void shareToSelectedApp() {
        Intent share;
        // Only values 1 to 6 have a branch; any other value leaves the method without starting an
        // activity.
        switch (shareTarget) {
            case 1:

                // For this target the app's launch intent is started first, then a chooser limited
                // to the same package with the image as a JPEG stream, so two activities start
                // back to back.
                if (isAppInstalled("com.facebook.katana")) {
                    PackageManager manager = getPackageManager();
                    Intent launchIntent = manager.getLaunchIntentForPackage("com.facebook.katana");

                    startActivity(launchIntent);
                    System.out.println("App is already installed on your phone");
                    share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    share.setType("image/jpeg");
                    share.setPackage("com.facebook.katana");
                    Intent chooser = Intent.createChooser(share, "Share Image");
                    startActivity(chooser);

                } else {
                    // When the package is missing, the user sees a long toast and nothing is
                    // shared; println only writes to standard output.
                    android.widget.Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", android.widget.Toast.LENGTH_LONG).show();
                    System.out.println("App is not installed om your phone");
                }
                break;
            case 2:

                // The send is wrapped in a catch of Throwable, so any error while building or
                // starting the chooser becomes a toast showing the error text.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    // The stream extra is added only when shareUri is set; without it the chooser
                    // still opens, with no attachment.
                    if (shareUri != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    }
                    startActivity(Intent.createChooser(intent, "Sending email..."));
                } catch (Throwable t) {
                    android.widget.Toast.makeText(getApplicationContext(), "Request failed try again: "
                            + t.toString(), android.widget.Toast.LENGTH_LONG).show();
                }

                break;
            case 3:
                // This branch sends straight to the package with no launch step, and
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiver read a FileProvider content
                // URI.
                if (isAppInstalled("com.whatsapp")) {
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setPackage("com.whatsapp");
                    share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    share.setType("image/jpeg");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(share);
                } else {
                    android.widget.Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", android.widget.Toast.LENGTH_LONG).show();
                    System.out.println("App is not currently installed on your phone");
                }
                break;
            case 4:
                // Same two-step pattern as the first target: launch the app, then open a chooser
                // restricted to its package.
                if (isAppInstalled("com.twitter.android")) {
                    PackageManager manager = getPackageManager();
                    Intent launchIntent = manager.getLaunchIntentForPackage("com.twitter.android");

                    startActivity(launchIntent);

                    System.out.println("App is already installed on your phone");
                    share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    share.setType("image/jpeg");
                    share.setPackage("com.twitter.android");
                    Intent chooser = Intent.createChooser(share, "Share Image");
                    startActivity(chooser);
                } else {

                    android.widget.Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", android.widget.Toast.LENGTH_LONG).show();
                    System.out.println("App is not currently installed on your phone");
                }
                break;
            case 5:
                // Launches the app, then sends the image straight to the package with the wildcard
                // image type instead of through a chooser.
                if (isAppInstalled("com.instagram.android")) {

                    PackageManager manager = getPackageManager();
                    Intent launchIntent = manager.getLaunchIntentForPackage("com.instagram.android");

                    startActivity(launchIntent);
                    share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } else {
                    System.out.println("App is not currently installed on your phone");
                    android.widget.Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            case 6:
                // Generic chooser for any image type, open to every app that accepts images.
                shareWithType("image/*", "");
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting INVISIBLE here is what hides the panel after the close button; clearAnimation
        // detaches the finished fade from the view.
        shareImagesLayout.setVisibility(View.INVISIBLE);
        shareImagesLayout.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
