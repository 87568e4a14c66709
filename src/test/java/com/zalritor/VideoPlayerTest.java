/*
 * Robolectric tests of the video player screen. Each test runs against a real 8 s H.264 file that
 * ffmpeg writes before it. Each test opens the player through open(), then drives it with clicks,
 * touch events and the listeners the activity registered on its shadow video view, and checks
 * icons, time labels, share intents and navigation. sharedVideo reads the share intent out of the
 * next started chooser. GrantRecorder replaces the system activity manager so that URI grants can
 * be counted.
 */
package com.zalritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;
import com.zalritor.video_maker.storage.FileDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.time.Duration;

/**
 * The player of a saved video: controls, seek bar and times, share row, home and back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The length, in ms, that the media framework reports. It matches ffmpeg's d=8, so both labels
     * read "00:08".
     */
    private static final int LENGTH_MS = 8000;
    /**
     * Set before each test. Its name, player.mp4, ends the content URI that sharedVideo expects.
     */
    private File video;

    @Before
    public void saveVideo() throws Exception {
        TestDevice.keepOneExternalStorage();
        // The program's start sets up the ad gate; the home screen it opens is not needed here.
        shadowOf(Robolectric.buildActivity(HomeScreenActivity.class).setup().get()).getNextStartedActivity();

        // The directory may already exist. If it cannot be made, ffmpeg fails and the exit-code
        // check below stops the test.
        FileDirs.videoDir.mkdirs();
        video = new File(FileDirs.videoDir, "player.mp4");
        // Needs ffmpeg on the PATH. lavfi draws a plain red 64x64 picture for 8 s at 15 fps, -y
        // overwrites the previous test's file, and inheritIO sends ffmpeg's errors to the test
        // output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=red:s=64x64:d=8", "-r", "15", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                video.getPath()).inheritIO().start();
        // A nonzero exit code fails the test here rather than later inside the player.
        assertEquals(0, ffmpeg.waitFor());
    }

    @Test
    public void playsPausesSeeksAndShowsBothTimes() throws Exception {
        // The video maker opens its new video with "number" 1: no delete there.
        VideoPlayActivity player = open();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.delete).getVisibility());
        MyVideoView videoView = player.findViewById(R.id.videoView);
        ShadowVideoView screen = shadowOf(videoView);
        // The activity starts playback on its own, with the path from the intent.
        assertEquals(video.getPath(), screen.getVideoPath());
        assertTrue(videoView.isPlaying());
        ImageView playPause = player.findViewById(R.id.ivPlayPause);
        // Icons are compared by the resource they were created from, not by pixels.
        assertEquals(R.drawable.ic_round_pause, shownIcon(playPause));

        // The device's media framework prepares the 8 s file and tells the screen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        // Robolectric's MediaPlayer shadow looks up the info registered just above for this data
        // source.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(video.getPath());
        mediaPlayer.prepare();
        // The shadow VideoView never reads the file, so its duration is set by hand before the
        // activity's prepared listener is called, as the framework would call it.
        screen.setDuration(LENGTH_MS);
        screen.getOnPreparedListener().onPrepared(mediaPlayer);
        SeekBar bar = player.findViewById(R.id.sbVideo);
        TextView position = player.findViewById(R.id.tvDuration1);
        TextView duration = player.findViewById(R.id.tvDuration);
        // The bar's maximum is the length in ms, so its progress is a position in ms.
        assertEquals(LENGTH_MS, bar.getMax());
        assertEquals("00:00", position.getText().toString());
        assertEquals("00:08", duration.getText().toString());

        // The button toggles playback; tapping the video itself toggles it back.
        playPause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_play_button, shownIcon(playPause));
        videoView.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_round_pause, shownIcon(playPause));

        // A finger drags the bar to three quarters: playback moves there and the labels follow.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        // x lies three quarters of the way along the track between the paddings: 0.75 × 8000 =
        // 6000 ms. The 400 ms margin absorbs thumb offset and rounding.
        long now = SystemClock.uptimeMillis();
        // Both events share the downTime now, so they form one gesture; metaState is 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // The position is read from the video view, since the activity seeks the video during the
        // drag.
        int seeked = videoView.getCurrentPosition();
        assertTrue("seeked to " + seeked, Math.abs(seeked - 6000) < 400);
        // 250 ms of main-looper time lets the activity's periodic update bring the bar and label
        // to the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(seeked, bar.getProgress());
        // The expected text uses the same formatter, e.g. 6000 ms gives "00:06".
        assertEquals(FileDirs.formatDuration(seeked), position.getText().toString());

        // At the end both labels show the whole length and the play icon returns.
        screen.getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals("00:08", position.getText().toString());
        assertEquals("00:08", duration.getText().toString());
        assertEquals(R.drawable.ic_play_button, shownIcon(playPause));

        // Back goes through the ad gate; with no ad loaded the screen closes at once.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // So it does when the app was started again here and has no ad object yet.
        TestDevice.appRestartedOnThisScreen();
        VideoPlayActivity again = open();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareRowSharesTheVideoAndHomeReturnsToTheHomeScreen() {
        VideoPlayActivity player = open();
        View openShare = player.findViewById(R.id.open_share);
        View row = player.findViewById(R.id.shareimageslayout);
        assertEquals(View.INVISIBLE, row.getVisibility());
        openShare.performClick();
        assertEquals(View.INVISIBLE, openShare.getVisibility());
        assertEquals(View.VISIBLE, row.getVisibility());

        // Facebook is not installed: a note, nothing opens.
        player.findViewById(R.id.facebook_share).performClick();
        // A toast appears and no activity starts.
        assertEquals("Please Install Facebook", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
        // WhatsApp is installed: the chooser offers only it. "More" offers every app.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package on the shadow package manager makes the app's check for
        // com.whatsapp succeed.
        shadowOf(player.getPackageManager()).installPackage(whatsapp);
        player.findViewById(R.id.whatsapp_share).performClick();
        assertEquals("com.whatsapp", sharedVideo(player).getPackage());
        player.findViewById(R.id.more_share).performClick();
        // A null package leaves the send intent open to any app that accepts video/mp4.
        assertNull(sharedVideo(player).getPackage());

        player.findViewById(R.id.close_share).performClick();
        assertEquals(View.VISIBLE, openShare.getVisibility());
        // The open button returns at once, but the row hides only after a delay, which 2 s of
        // looper time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, row.getVisibility());

        player.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(Launch_app.class.getName(), home.getComponent().getClassName());
        // The mask tests the one flag, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(player.isFinishing());
    }

    @Test
    @Config(shadows = GrantRecorder.class)
    public void mailShareGrantsNoInstalledVideoAppLastingAccess() {
        // A second app that accepts ACTION_SEND of video/mp4, registered before open() so the
        // activity can find it.
        ResolveInfo videoApp = new ResolveInfo();
        videoApp.activityInfo = new ActivityInfo();
        videoApp.activityInfo.packageName = "com.example.videos";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), videoApp);
        VideoPlayActivity player = open();
        player.findViewById(R.id.mail_share).performClick();
        // The read flag goes with the intent, but the last check shows that no grantUriPermission
        // call reached the activity manager.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sharedVideo(player).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(Collections.emptyList(), GrantRecorder.granted);
    }

    /** The system's activity manager, noting each package the app grants a URI to. */
    @Implements(ActivityManager.class)
    public static class GrantRecorder extends ShadowActivityManager {
        /**
         * Static because getService is static; only the proxy below adds to it.
         */
        static final List<String> granted = new ArrayList<>();

        @Implementation
        protected static IActivityManager getService() {
            // A dynamic proxy implements every IActivityManager method with the single handler
            // below.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("grantUriPermission")) {
                            // args[1] is the target package in grantUriPermission's parameters.
                            granted.add((String) args[1]);
                        }
                        // Other calls get their return type's default (null, 0 or false), so the
                        // app goes on without a real system service.
                        return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                    });
        }
    }

    @Test
    public void seekComputationKeepsWholeSeconds() {
        // A percentage of the length in whole seconds, given back as whole seconds in ms.
        assertEquals(3000, open().calculateSeekPosition(50, 7500));
        assertEquals(6000, open().calculateSeekPosition(99, 7999));
    }

    private VideoPlayActivity open() {
        // "number" 1 and EXTRA_TEXT with the file path are the extras the player reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("number", 1);
        intent.putExtra(Intent.EXTRA_TEXT, video.getPath());
        // setup() runs the activity through create, start and resume, so its views are laid out
        // and playing.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // Each test starts from a player that stayed open after starting.
        assertFalse(player.isFinishing());
        return player;
    }

    private static int shownIcon(ImageView view) {
        // The resource ID the shown drawable was created from, which the icon constants are
        // checked against.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The chooser just started sends this video through the app's provider. */
    private static Intent sharedVideo(VideoPlayActivity player) {
        // Consumes the next started activity, so each share click must be read exactly once and in
        // order. The chooser carries the send intent in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        // The video goes out as a content URI through the app's provider, not as a file path.
        assertEquals("content://com.zalritor.provider/external/Zalritor/Videos/player.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        return send;
    }
}
