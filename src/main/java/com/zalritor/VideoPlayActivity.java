/*
 * Plays a saved video full screen with a play/pause overlay, a seek bar and time labels, and
 * offers sharing, deleting and leaving with an optional interstitial ad. onCreate sets up the ad
 * card, clears temporary folders and wires the share panel and buttons. It then runs findViews,
 * loadVideo and setListeners in that order before starting playback. The prepared listener sizes
 * the seek bar to the duration in milliseconds, and ProgressUpdater polls the position every 100
 * ms on the shared handler. The pause, start and completion callbacks stop or restart that loop
 * through the shared completed flag and progressRunnable, and swap the overlay icon.
 */
package com.zalritor;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.config.AdManager;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;
import com.zalritor.video_maker.storage.FileDirs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

/**
 * Acts as its own click, seek bar and play/pause listener; its animation callbacks are attached in
 * onCreate to the share panel's fade-out animation only.
 */
public class VideoPlayActivity extends AppCompatActivity implements OnClickListener, Animation.AnimationListener,
        OnSeekBarChangeListener, MyVideoView.PlayPauseListener {
    private MyApplication application;
    private File videoFile;
    private MyVideoView videoView;
    /**
     * Grows by 100 on each progress tick, so it counts roughly how long the update loop has run,
     * not the playback position.
     */
    private Long elapsedTime = 0L;
    /**
     * Set when playback completes and cleared when the user starts playback again; ProgressUpdater
     * stops reposting itself while it is true.
     */
    private boolean completed;
    private Handler handler = new Handler();
    private SeekBar videoSeekBar;
    /**
     * Last position in ms written by the update loop; onStopTrackingTouch replaces it with
     * calculateSeekPosition's result until the next tick.
     */
    private int progress;
    private ImageView playPause;
    private TextView currentTimeText, durationText;
    private Toolbar toolbar;
    private String videoPath;
    /**
     * A single shared instance, so removeCallbacks in the pause, completion, seek and destroy
     * paths can find and cancel the pending tick.
     */
    private Runnable progressRunnable = new ProgressUpdater();
    /**
     * Created in onCreate so the non-null check in showDeleteDialog passes; each shown dialog then
     * replaces it.
     */
    private Dialog deleteDialog;
    private LinearLayout shareImagesLayout, rightShare, leftShare;
    private LinearLayout openShare;
    private ImageView closeShare;
    private Animation zoomInAnimation, zoomOutAnimation, fadeOutAnimation,
            fadeRmAnimation, ltrShareAnimation, rtlShareAnimation, ltrRshareAnimation, rtlRshareAnimation;
    /**
     * Set to 1 through 6 by the share buttons just before shareSelected reads it; any other value
     * makes shareSelected do nothing.
     */
    private int shareIndex;

    /**
     * getPackageInfo throws NameNotFoundException for a package the package manager cannot see,
     * which becomes false here.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Must run before loadVideo and setListeners, which both use videoView and the views found
     * here.
     */
    private void findViews() {
        videoView = findViewById(R.id.videoView);
        currentTimeText = findViewById(R.id.tvDuration1);
        durationText = findViewById(R.id.tvDuration);
        playPause = findViewById(R.id.ivPlayPause);
        videoSeekBar = findViewById(R.id.sbVideo);
    }

    /**
     * Any exception, including a missing path, finishes the activity with the same slide
     * transition used for closing.
     */
    private void loadVideo() {
        try {
            setSupportActionBar(toolbar);
            // The video path arrives in EXTRA_TEXT; if it is absent, new File(null) throws
            // NullPointerException and the catch below finishes the activity.
            videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            videoFile = new File(videoPath);
            videoView.setVideoPath(videoPath);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                FileProvider.getUriForFile(getApplicationContext(), "com.zalritor.provider", videoFile);
            } else {
                Uri.fromFile(videoFile);
            }
        } catch (Exception exception) {
            finish();
            overridePendingTransition(R.anim.translate3, R.anim.translate4);
        }
    }

    private void setListeners() {
        videoView.setOnPlayPauseListener(this);
        videoView.setOnPreparedListener(new PreparedListener());
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        videoView.setOnClickListener(this);
        playPause.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        videoView.setOnCompletionListener(new CompletionListener());
    }

    /**
     * Update loop that refreshes the time labels and seek bar from the player every 100 ms while
     * playback has not completed.
     */
    class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            // Once completed is true the runnable neither updates nor reposts, so the chain ends
            // even if a tick was already queued.
            if (!completed) {
                progress = videoView.getCurrentPosition();
                elapsedTime += 100L;
                System.out.println("fffffffffffffffffffffffff      time   " + videoView.getCurrentPosition());
                currentTimeText.setText(FileDirs.formatDuration(videoView.getCurrentPosition()));
                durationText.setText(FileDirs.formatDuration(videoView.getDuration()));
                // The seek bar max is the duration in ms (set in onPrepared), so the position in
                // ms maps straight onto it.
                videoSeekBar.setProgress(progress);
                // Reposts itself, so exactly one pending tick exists as long as
                // scheduleProgressUpdate is the only other place that posts it.
                handler.postDelayed(this, 100L);
            }
        }
    }

    /**
     * Pauses the video, then builds and shows a confirm dialog whose delete button removes the
     * file and finishes with RESULT_OK.
     */
    private void showDeleteDialog() {
        videoView.pause();
        // The check skips building a second dialog while one is already on screen.
        if (deleteDialog != null && !deleteDialog.isShowing()) {
            // Replaces the field, so the cancel and delete handlers below act on this new dialog.
            deleteDialog = new Dialog(this, R.style.CustomDialog);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.deletornot);

            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.transparentDeep));
            deleteDialog.getWindow().setBackgroundDrawable(cd);
            final ImageView imageView = deleteDialog.findViewById(R.id.imageview);
            final LinearLayout cardviewLayout = deleteDialog.findViewById(R.id.cardviewlayout);
            final TextView textviewDialog = deleteDialog.findViewById(R.id.textview_dialog);

            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // The listener is never removed, so it repositions the card and text on every layout
            // pass of the image.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    float x = imageView.getX();
                    float y = imageView.getY();

                    int width = imageView.getWidth();
                    int height = imageView.getHeight();
                    // Places the card's top at the image's vertical middle, for example y 40 and
                    // height 200 give top 140, and the text sits 10 px lower at 150.
                    int top = (int) (y + height / 2);
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, top, 0, 0);

                    cardviewLayout.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams deleteparam =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    deleteparam.setMargins(0, top + 10, 0, 0);

                    textviewDialog.setLayoutParams(deleteparam);
                }
            });

            Button cancel = deleteDialog.findViewById(R.id.cancel);
            Button delete = deleteDialog.findViewById(R.id.delete);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only when showing avoids dismissing a dialog that has already
                    // closed.
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            });
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RESULT_OK tells the starting activity the video was deleted; finish only
                    // schedules closing, so the deletion and dismiss below still run.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    AppUtils.deleteRecursive(new File(videoPath));
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * Closes the screen, first showing the shared interstitial when the ad rules below allow it
     * and the ad is loaded.
     */
    private void handleBackAction() {
        if (HomeScreenActivity.interstitialAd != null) {
            // Replaces the ad listener on each back press so that closing the ad counts it,
            // resumes the home screen's media player, loads the next ad and closes this activity.
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.mediaPlayer.start();
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                            getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    closeActivity();
                }
            });
        }
        // An interstitial is shown on the first back press when repeatAds is false and no ad has
        // closed yet, or on every press after the first once an ad has closed and repeatAds is
        // true.
        if ((!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0) ||
                (HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0)) {
            // Without an ad object the activity closes at once; a loaded ad is shown and closing
            // waits for onAdClosed; an ad not yet loaded falls through to the plain close below.
            if (HomeScreenActivity.interstitialAd == null) {
                closeActivity();
                return;
            } else if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
                return;
            }
        }
        closeActivity();
    }

    /**
     * Sets the application-wide isLoading flag before finishing, and uses the same slide-out
     * transition as every other exit here.
     */
    private void closeActivity() {
        MyApplication.isLoading = true;
        finish();
        overridePendingTransition(R.anim.translate3, R.anim.translate4);
    }

    /**
     * Treats progress as a percentage of duration and truncates to whole seconds: progress 50 with
     * duration 61500 gives 61 s from the integer division, 0.5 times 61 is 30.5, and the cast
     * before multiplying yields 30000.
     */
    public int calculateSeekPosition(int progress, int duration) {
        double curSec = (double) progress / 100 * ((double) (duration / 1000));
        return (int) curSec * 1000;
    }

    /**
     * Sends the video to one named package through the chooser, or shows an install prompt toast
     * when that package is not found.
     */
    public void shareToApp(String packageToBeShared, String appName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri contentUri = null;
        // Above API 22 a FileProvider content URI is used, whose authority must match a provider
        // declared for the app; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritor.provider", videoFile);
        else
            contentUri = Uri.fromFile(videoFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("video/mp4");
        // Setting the package limits the chooser to that one app.
        if (isAppInstalled(packageToBeShared, VideoPlayActivity.this)) {
            shareIntent.setPackage(packageToBeShared);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
        } else {
            String text = ("Please Install " + appName);
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(VideoPlayActivity.this, text, duration);
            toast.show();
        }
    }


    /**
     * Ends the update loop, shows the full duration in both labels and fades in the play icon.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {

        class CompletionAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPause.setVisibility((View.VISIBLE));
            }
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            // Setting the flag before removing callbacks also stops a tick that is already running
            // from reposting.
            completed = true;
            handler.removeCallbacks(progressRunnable);
            // The player is null-checked before reading its duration.
            if (player != null) {
                currentTimeText.setText(FileDirs.formatDuration(player.getDuration()));
                durationText.setText(FileDirs.formatDuration(player.getDuration()));
            }
            if (handler != null && progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
            }
            playPause.setImageResource(R.drawable.ic_play_button);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);
            animation.setFillAfter(true);
            // The listener is attached after startAnimation but before the first frame is drawn,
            // so its onAnimationStart still fires.
            playPause.startAnimation(animation);
            animation.setAnimationListener(new CompletionAnimationListener());
        }
    }

    /**
     * Stops the update loop and fades the play icon in, leaving the labels at the paused position.
     */
    @Override
    public void onPlaybackPaused() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        playPause.setImageResource(R.drawable.ic_play_button);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setFillAfter(true);
        playPause.startAnimation(animation);
        animation.setAnimationListener(new PauseAnimationListener());
    }

    /**
     * Makes the overlay icon visible when its fade-in begins, since the icon may have been hidden.
     */
    class PauseAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            playPause.setVisibility((View.VISIBLE));
        }
    }

    /**
     * Same as the pause variant, used for the fade-in of the pause icon when playback starts.
     */
    class PlayAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            playPause.setVisibility((View.VISIBLE));
        }
    }

    /**
     * Restarts the update loop and swaps the overlay to the pause icon with the same 500 ms
     * fade-in.
     */
    @Override
    public void onPlaybackStarted() {
        {
            scheduleProgressUpdate();
            playPause.setImageResource(R.drawable.ic_round_pause);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);
            animation.setFillAfter(true);
            playPause.startAnimation(animation);
            animation.setAnimationListener(new PlayAnimationListener());
        }
    }

    /**
     * Removing any pending tick before posting keeps a single update chain; two chains would
     * update twice per 100 ms.
     */
    public void scheduleProgressUpdate() {
        try {
            handler.removeCallbacks(progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(progressRunnable, 100L);

    }

    /**
     * Seeks to 100 ms so a frame shows before playback, and sizes the seek bar in ms so positions
     * map onto it without scaling.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                mediaPlayer.seekTo(100);
                videoSeekBar.setMax(mediaPlayer.getDuration());
                calculateSeekPosition(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                currentTimeText.setText(FileDirs.formatDuration(mediaPlayer.getCurrentPosition()));
                durationText.setText(FileDirs.formatDuration(mediaPlayer.getDuration()));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs when the share panel's fade-out ends, hiding the panel; clearAnimation drops the
     * finished animation so its final state does not keep applying.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        shareImagesLayout.setVisibility(View.INVISIBLE);
        shareImagesLayout.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Sends the video through a general chooser; any Throwable, including a FileProvider failure,
     * becomes a long toast instead of a crash.
     */
    public void shareViaEmail() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            Uri contentUri = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) ? FileProvider.getUriForFile(
                    getApplicationContext(), "com.zalritor.provider", videoFile) : Uri.fromFile(videoFile);
            shareIntent.setType("video/mp4");
            // Only the app the user picks gets read access to the URI, for as long as it handles
            // the send.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (contentUri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            }
            startActivity(Intent.createChooser(shareIntent, "Sending email..."));
        } catch (Throwable t) {
            Toast.makeText(
                    getApplicationContext(),
                    "Request failed try again: " + t.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cases 1, 3, 4 and 5 map shareIndex to a fixed package and display name for shareToApp; 2
     * goes to shareViaEmail and 6 to an unrestricted chooser.
     */
    public void shareSelected() {
        String packageName = "";
        String appName = "";
        switch (shareIndex) {
            case 1:
                packageName = "com.facebook.katana";
                appName = "Facebook";
                break;
            case 2:
                shareViaEmail();
                return;
            case 3:
                packageName = "com.whatsapp";
                appName = "Whatsapp";
                break;
            case 4:
                packageName = "com.twitter.android";
                appName = "Twitter";
                break;
            case 5:
                packageName = "com.instagram.android";
                appName = "Instagram";
                break;
            case 6:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri contentUri = null;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritor.provider", videoFile);
                } else {
                    contentUri = Uri.fromFile(videoFile);
                }
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share Video"));
                return;
            default:
                return;
        }
        shareToApp(packageName, appName);
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * The play button, the clickable overlay and the video itself all toggle playback the same
     * way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                    // Clearing the flag lets ProgressUpdater run again after a completed playback
                    // is restarted.
                    completed = false;
                }
                break;
        }
    }


    /**
     * Order matters at the end: views are found before the video is loaded, and listeners are set
     * before start so prepared and completion callbacks are not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_play);
        // When ads are not allowed the ad card is removed from layout; otherwise a loaded cached
        // ad is shown, or a new one is requested into the frame.
        boolean showAds = AdManager.canShowAds(getApplicationContext());
        if (!showAds) {
            CardView card = findViewById(R.id.half_ad);
            card.setVisibility(View.GONE);
        } else {
            AdManager adManager = AdManager.getInstance();
            FrameLayout frm = findViewById(R.id.frameLayout);
            TextView adLoad = findViewById(R.id.adload);
            if (AdManager.adCache != null && AdManager.adCache.isLoaded()) {
                adManager.showCachedAd(getApplicationContext(), frm, adLoad, AdManager.adCache.getAd());
            } else {
                adManager.loadAd(getApplicationContext(), frm, adLoad);
            }

        }
        deleteDialog = new Dialog(this, R.style.CustomDialog);
        // Clears the temporary image input and temp folders each time a video is shown.
        FileDirs.deleteDirectory("/.image_input");
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        AppUtils.deleteRecursive(FileDirs.tempDir);
        AppUtils.deleteRecursive(FileDirs.tempImageDir);
        openShare = findViewById(R.id.open_share);
        shareImagesLayout = findViewById(R.id.shareimageslayout);
        rightShare = findViewById(R.id.right_share);
        leftShare = findViewById(R.id.left_share);
        closeShare = findViewById(R.id.close_share);
        ImageView facebookShare = findViewById(R.id.facebook_share);
        ImageView mailShare = findViewById(R.id.mail_share);
        ImageView whatsappShare = findViewById(R.id.whatsapp_share);
        ImageView twitterShare = findViewById(R.id.twitter_share);
        ImageView instagramShare = findViewById(R.id.instagram_share);
        ImageView moreShare = findViewById(R.id.more_share);

        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoominfade);
        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomoutfade);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutt);
        fadeOutAnimation.setAnimationListener(VideoPlayActivity.this);
        fadeRmAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_rm);
        ltrShareAnimation = AnimationUtils.loadAnimation(this, R.anim.ltr_share);
        rtlShareAnimation = AnimationUtils.loadAnimation(this, R.anim.rtl_share);
        ltrRshareAnimation = AnimationUtils.loadAnimation(this, R.anim.ltr_rshare);
        rtlRshareAnimation = AnimationUtils.loadAnimation(this, R.anim.rtl_rshare);
        // Opening swaps the share button for the panel and animates the close icon and both side
        // rows into view.
        openShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openShare.setVisibility(View.INVISIBLE);
                shareImagesLayout.setVisibility(View.VISIBLE);
                shareImagesLayout.startAnimation(fadeRmAnimation);
                closeShare.startAnimation(zoomInAnimation);
                rightShare.startAnimation(rtlShareAnimation);
                leftShare.startAnimation(ltrShareAnimation);
            }
        });

        // Closing reverses the opening animations; the panel itself is only hidden in
        // onAnimationEnd after fadeOutAnimation finishes.
        closeShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openShare.setVisibility(View.VISIBLE);
                openShare.startAnimation(zoomInAnimation);
                closeShare.startAnimation(zoomOutAnimation);
                shareImagesLayout.startAnimation(fadeOutAnimation);
                rightShare.startAnimation(rtlRshareAnimation);
                leftShare.startAnimation(ltrRshareAnimation);
            }
        });
        facebookShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIndex = 1;
                shareSelected();
            }
        });
        mailShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIndex = 2;
                shareSelected();
            }
        });
        whatsappShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIndex = 3;
                shareSelected();
            }
        });
        twitterShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIndex = 4;
                shareSelected();
            }
        });
        instagramShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIndex = 5;
                shareSelected();
            }
        });
        moreShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIndex = 6;
                shareSelected();
            }
        });

        ImageView delete = findViewById(R.id.delete);
        // The delete button is shown only when the "number" extra is 2; a missing extra defaults
        // to -1 and hides it.
        boolean showDelete = getIntent().getIntExtra("number", -1) == 2;
        delete.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        final LinearLayout containerFrame = findViewById(R.id.prlVideoView);
        // Makes the video container a square the screen's width minus 6 px on each side, centered.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width - 6, width
                - 6);
        param.gravity = Gravity.CENTER;
        containerFrame.setLayoutParams(param);


        application = MyApplication.getInstance();
        findViews();
        loadVideo();
        setListeners();
        videoView.start();
        final ImageView home_button = findViewById(R.id.home_button);
        home_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the app as paused, then returns to Launch_app with CLEAR_TOP so activities
                // above it are cleared, and finishes this one.
                MyApplication.isPaused = true;
                Intent intent = new Intent(VideoPlayActivity.this, Launch_app.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.translate3, R.anim.translate4);
            }
        });
        ((NotificationManager) getSystemService(getApplication().NOTIFICATION_SERVICE)).cancel(1001);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Stops playback and cancels the pending tick so the update loop does not touch views after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through the same back flow, including the interstitial.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses playback whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stops the update loop so ticks do not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        progress = calculateSeekPosition(seekBar.getProgress(), videoView.getDuration());
        // The seek bar's progress is already a position in ms, because its max is the duration, so
        // it is passed straight to seekTo.
        videoView.seekTo(seekBar.getProgress());
        // The update loop is restarted only while playing; if paused, onPlaybackStarted restarts it
        // when playback resumes.
        if (videoView.isPlaying()) {
            scheduleProgressUpdate();
        }
    }
}
