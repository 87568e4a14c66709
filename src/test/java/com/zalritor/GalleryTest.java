/*
 * Checks the My creations gallery under Robolectric: saved videos, greetings and framed photos
 * appear in three tabs, a tap opens the player or the share screen, and a delete there reloads the
 * tab without that file. The files are real. saveVideo runs an external ffmpeg process to make a
 * one-second MP4 and registers its duration with the shadow metadata retriever, and saveJpeg
 * writes small JPEGs. Each test opens the gallery through openFromHome and reads a tab's views
 * through list, which searches the fragment manager by fragment class. Background loading is
 * waited out with settle, and returnToGallery replays the result of a screen the gallery opened.
 */
package com.zalritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zalritor.appgallery.CrativeAppGallery;
import com.zalritor.appgallery.ImageGridFragment;
import com.zalritor.appgallery.VideoGridFragment;
import com.zalritor.appgallery.VideoListFragment;
import com.zalritor.video_maker.storage.FileDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My creations: the gallery's tabs list what was saved, open it, and reload after a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void oneExternalStorage() throws Exception {
        // Each test starts with empty video, greeting and frame folders, so the list counts depend
        // only on the files that test saves.
        TestDevice.keepOneExternalStorage();
        AppUtils.deleteRecursive(FileDirs.videoDir);
        AppUtils.deleteRecursive(FileDirs.greetingDir);
        AppUtils.deleteRecursive(FileDirs.frameDir);
    }

    @Test
    public void savedCreationsOpenAndDeleteFromTheirTabs() throws Exception {
        // Two files go into each folder so that, after one delete, a different file that still
        // exists is left for assertKept to check.
        saveVideo("video1.mp4");
        saveVideo("video2.mp4");
        for (String name : new String[]{"1.jpg", "2.jpg"}) {
            saveJpeg(FileDirs.greetingDir, name);
            saveJpeg(FileDirs.frameDir, name);
        }
        CrativeAppGallery gallery = openFromHome();
        TabLayout tabs = gallery.findViewById(R.id.tablayout);
        // There are three tabs, in the order Video, Greeting, Frame.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Video Greeting Frame", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());

        // Video: a tap opens the player with delete shown; its delete reloads the list without the file.
        RecyclerView list = list(gallery, VideoListFragment.class, R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        Intent play = tap(gallery, list, R.id.list_item_video_clicker, VideoPlayActivity.class);
        // EXTRA_TEXT carries the path of the video in the first row, which is the file the delete
        // below removes.
        String deleted = play.getStringExtra(Intent.EXTRA_TEXT);
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        View delete = player.get().findViewById(R.id.delete);
        // When opened from the gallery, the player shows its delete button.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The player's delete only opens a dialog; the dialog's own delete confirms it, and the
        // player then finishes with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(player.get()).getResultCode());
        // Once the result is handed back, the gallery reloads. The list then has one row, and that
        // row opens the other video, which still exists.
        returnToGallery(gallery, play, player);
        list = list(gallery, VideoListFragment.class, R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertKept(deleted, tap(gallery, list, R.id.list_item_video_clicker, VideoPlayActivity.class)
                .getStringExtra(Intent.EXTRA_TEXT));

        // Tab 1 holds the greeting grid in a VideoGridFragment and tab 2 the frame grid in an
        // ImageGridFragment. Each tab is settled after it is selected so its page is loaded before
        // the grid is read.
        tabs.getTabAt(1).select();
        settle();
        deleteFromGrid(gallery, VideoGridFragment.class);
        tabs.getTabAt(2).select();
        settle();
        deleteFromGrid(gallery, ImageGridFragment.class);

        // The gallery's own back button finishes it.
        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoTabListsOnlyMp4FilesThatReportADuration() throws Exception {
        File good = saveVideo("good.mp4");
        // The same movie under another name: the device reports its duration, but it is no .mp4.
        File mov = new File(FileDirs.videoDir, "clip.mov");
        // Files.copy throws if clip.mov already exists, which setUp rules out by clearing the
        // folder.
        Files.copy(good.toPath(), mov.toPath());
        ShadowMediaMetadataRetriever.addMetadata(mov.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // An empty .mp4 reports no duration.
        new File(FileDirs.videoDir, "empty.mp4").createNewFile();

        CrativeAppGallery gallery = openFromHome();
        RecyclerView list = list(gallery, VideoListFragment.class, R.id.recyclerView);
        // Only good.mp4 is listed. clip.mov has a duration but not the .mp4 extension, and
        // empty.mp4 has the extension but no duration.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(good.getPath(), tap(gallery, list, R.id.list_item_video_clicker, VideoPlayActivity.class)
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoFolderIsScannedInTheBackgroundStep() throws Exception {
        File video = saveVideo("video.mp4");
        List<Runnable> background = new ArrayList<>();
        // Tasks sent to AsyncTask's executor while the gallery opens are collected instead of run.
        // The override is reset before they run, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        CrativeAppGallery gallery = openFromHome();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The collected work runs by hand on this thread, and the main looper has not been idled
        // yet.
        background.forEach(Runnable::run);
        // Before the main thread runs again the video is found; it only builds the list from it.
        Fragment tab = gallery.getSupportFragmentManager().getFragments().get(0);
        // videoPaths is read by reflection from the first fragment, the video list tab. It already
        // holds the single path, but the list rows only appear after settle runs what the
        // background step posted.
        assertEquals(Collections.singletonList(video.getPath()), ReflectionHelpers.getField(tab, "videoPaths"));
        settle();
        RecyclerView list = list(gallery, VideoListFragment.class, R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyFoldersShowNoList() throws Exception {
        // Only greetingDir exists; setUp has removed the video and frame folders. The tabs
        // therefore cover both a missing folder and an empty one.
        FileDirs.greetingDir.mkdirs();
        CrativeAppGallery gallery = openFromHome();
        // With nothing to list, each tab hides its list as INVISIBLE. The frame tab is selected
        // first so that its page exists.
        assertEquals(View.INVISIBLE, list(gallery, VideoListFragment.class, R.id.main_layout).getVisibility());
        assertEquals(View.INVISIBLE, list(gallery, VideoGridFragment.class, R.id.listview).getVisibility());
        ((TabLayout) gallery.findViewById(R.id.tablayout)).getTabAt(2).select();
        settle();
        assertEquals(View.INVISIBLE, list(gallery, ImageGridFragment.class, R.id.listview).getVisibility());

        // System back goes through the ad gate; with no ad loaded, or no ad object, it closes at once.
        TestDevice.appRestartedOnThisScreen();
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void cancelledDeleteKeepsTheVideoListed() throws Exception {
        File video = saveVideo("video.mp4");
        CrativeAppGallery gallery = openFromHome();
        Intent play = tap(gallery, list(gallery, VideoListFragment.class, R.id.recyclerView),
                R.id.list_item_video_clicker, VideoPlayActivity.class);
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        // Cancel closes the dialog but leaves the player open. Back then ends the player with
        // RESULT_CANCELED, and after that result reaches the gallery the file is still listed.
        player.get().findViewById(R.id.delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(player.get().isFinishing());
        player.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player.get()).getResultCode());
        returnToGallery(gallery, play, player);
        assertTrue(video.exists());
        RecyclerView list = list(gallery, VideoListFragment.class, R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Two pictures side by side; one is deleted on the share screen and the grid keeps the other. */
    private static void deleteFromGrid(CrativeAppGallery gallery, Class<? extends Fragment> tab) throws Exception {
        RecyclerView grid = list(gallery, tab, R.id.listview);
        // Both saved pictures sit in one row at different left edges, so the grid lays out at
        // least two columns.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertNotEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(1).getLeft());
        // The cell shows the picture Glide loaded, no longer the placeholder.
        ImageView cell = grid.getChildAt(0).findViewById(R.id.ColImgPath);
        // Glide loads in the background, so the test settles up to ten times until the cell holds
        // a GlideDrawable. The failure message prints whatever drawable is there instead.
        for (int i = 0; i < 10 && !(cell.getDrawable() instanceof GlideDrawable); i++) {
            settle();
        }
        assertTrue(String.valueOf(cell.getDrawable()), cell.getDrawable() instanceof GlideDrawable);

        Intent show = tap(gallery, grid, R.id.ColImgPath, DiwaliPhotoShare.class);
        // uripath carries the file shown in the first cell, which the delete below removes.
        String deleted = show.getStringExtra("uripath");
        ActivityController<DiwaliPhotoShare> share = Robolectric.buildActivity(DiwaliPhotoShare.class, show).setup();
        View delete = share.get().findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The current latest dialog is remembered so that the new one can be spotted when the
        // reference changes.
        Dialog before = ShadowDialog.getLatestDialog();
        delete.performClick();
        // The dialog opens when the button's bounce ends. Its layout listener sets new layout
        // params on every pass, so while it is open frames never stop: run one task at a time.
        for (int i = 0; i < 10000 && ShadowDialog.getLatestDialog() == before; i++) {
            // The main looper runs one posted task at a time, and the 10000 cap ends the loop if
            // no new dialog appears.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        returnToGallery(gallery, show, share);
        grid = list(gallery, tab, R.id.listview);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertKept(deleted, tap(gallery, grid, R.id.ColImgPath, DiwaliPhotoShare.class).getStringExtra("uripath"));
    }

    /** The opened screen has finished: the system hands its result to the gallery and destroys it. */
    private static void returnToGallery(CrativeAppGallery gallery, Intent request, ActivityController<?> opened)
            throws InterruptedException {
        // The opened screen must already be finishing. Its result code and intent go back to the
        // gallery under the original request, then it moves through pause, stop and destroy, and
        // the gallery's reload is settled.
        assertTrue(opened.get().isFinishing());
        shadowOf(gallery).receiveResult(request, shadowOf(opened.get()).getResultCode(),
                shadowOf(opened.get()).getResultIntent());
        opened.pause().stop().destroy();
        settle();
    }

    private static Intent tap(CrativeAppGallery gallery, RecyclerView list, int id, Class<?> opens) {
        // This always taps the first visible row, then checks which activity the gallery started
        // and returns that intent.
        list.getChildAt(0).findViewById(id).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(opens.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The deleted file is gone; the one left in the list is the other saved file. */
    private static void assertKept(String deleted, String shown) {
        assertFalse(new File(deleted).exists());
        assertNotEquals(deleted, shown);
        assertTrue(new File(shown).exists());
    }

    private static CrativeAppGallery openFromHome() throws InterruptedException {
        // The storage permissions are granted before the gallery is built from the intent that the
        // home screen's creations icon starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = TestDevice.tapIcon(TestDevice.openHome(), R.id.ic_creations, CrativeAppGallery.class);
        CrativeAppGallery gallery = Robolectric.buildActivity(CrativeAppGallery.class, open).setup().get();
        settle();
        return gallery;
    }

    private static <T extends View> T list(CrativeAppGallery gallery, Class<? extends Fragment> tab, int id) {
        // The first fragment of the given class that already has a view wins; pages without a view
        // are skipped. If none matches, the test fails and names the tab. The result is cast to
        // whatever view type the caller assigns it to.
        for (Fragment page : gallery.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(page) && page.getView() != null) {
                return page.getView().findViewById(id);
            }
        }
        throw new AssertionError("no page " + tab.getSimpleName());
    }

    /** The list task and Glide work on their own threads and hand their results to the main looper. */
    private static void settle() throws InterruptedException {
        // Each of the twenty rounds sleeps 50 ms of real time so worker threads can finish, then
        // advances the main looper by 100 ms to run what they posted. One call takes about one
        // second of wall time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void saveJpeg(File dir, String name) throws Exception {
        dir.mkdirs();
        // A 60x100 portrait in one solid colour. Its pixels are never checked; it only has to be a
        // real image that the grid can load.
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3050c0);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A real one-second MP4 made by ffmpeg; the device's media framework reports its duration. */
    private static File saveVideo(String name) throws Exception {
        FileDirs.videoDir.mkdirs();
        File file = new File(FileDirs.videoDir, name);
        // Needs an ffmpeg binary on the test machine's PATH. The lavfi color source makes a 64x64
        // red clip lasting one second at 15 fps, encoded as H.264 in yuv420p. -y overwrites any
        // existing file, and -loglevel error limits the output to errors.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=red:s=64x64:d=1", "-r", "15", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                file.getPath()).inheritIO().start();
        // A non-zero exit from ffmpeg fails the test at once.
        assertEquals(0, ffmpeg.waitFor());
        // The shadow retriever reports only the metadata registered with it, so the one-second
        // duration is added by path. Without it the video tab would leave the file out, as
        // empty.mp4 shows.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return file;
    }
}
