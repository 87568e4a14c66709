/*
 * End-to-end Robolectric tests of the video maker, run with native graphics so bitmaps are
 * compared pixel by pixel. setUp does several things: it makes external storage and the app's
 * folders stable and grants storage permissions. It registers a MediaStore provider for picked
 * photos, gives ShadowMediaPlayer real media lengths via ffprobe, and links the host's ffmpeg
 * where the app looks for it, so ffmpeg and ffprobe must be on the test machine. The tests walk
 * from the home screen through the scene pager, gallery pick, crop and placing screen into the
 * editor, MainActivity2. Helpers such as opened, pickAndCrop and pickFirstTrack replay each
 * started-activity round trip: they build the next activity from the recorded intent and pass its
 * result back with receiveResult.
 */
package com.zalritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalritor.crop.CropImageBg;
import com.zalritor.front_page.Launch_app;
import com.zalritor.video_maker.ImageDirs;
import com.zalritor.video_maker.media.AdHelper;
import com.zalritor.video_maker.storage.FileDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Video maker: videos icon, scene, photo, crop, music, save to a real MP4, player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerTest {

    @Before
    public void setUp() throws Exception {
        // On a device external storage never moves and the app's folders stay.
        TestDevice.keepOneExternalStorage();
        // Public directories such as Music and DCIM then resolve under AppUtils.externalDir, so
        // files the tests write there are where the app looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(AppUtils.externalDir.toPath());
        // audioDir is created up front; the merged audio.mp3 is read from it later.
        FileDirs.audioDir.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers TestDevice.PickedPhotos under the MediaStore authority; the image URI returned
        // by a gallery pick is answered by it.
        Robolectric.setupContentProvider(TestDevice.PickedPhotos.class, MediaStore.AUTHORITY);
        // The device's media framework knows a file's real length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The data source's private dataSource field holds the path. A -1 length becomes a
            // null MediaInfo, so unreadable files stay unknown, and the 0 is the preparation
            // delay.
            long ms = probeMs((String) ReflectionHelpers.getField(source, "dataSource"));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
        // The device's ffmpeg in the app's files folder (GAPS.md 4).
        Files.createSymbolicLink(Paths.get(FileDirs.getFfmpegPath(RuntimeEnvironment.getApplication())), Paths.get("/usr/bin/ffmpeg"));
    }

    @Test
    public void videosIconToSceneCropMusicSaveGivesMp4AndPlayer() throws Exception {
        // The Music folder holds one real mp3 and one .txt file; only the mp3 is listed, which is
        // why pickFirstTrack returns 1.
        File song = makeMp3(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "bells.mp3"));
        new File(song.getParentFile(), "notes.txt").createNewFile();
        Videos_preview preview = openVideosPreview();
        // Scene 3 renders the fewest frames (150).
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(3);
        // next_button starts the gallery pick that pickAndCrop answers.
        tap(preview, R.id.next_button);
        Bitmap crop = pickAndCrop(preview, writePhoto(Color.RED, "red.jpg"));
        // The editor is started with plain startActivity, recorded as request code -1, and must
        // show the cropped photo under a FestiveTextView scene.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, opened(preview, 0, MainActivity2.class, -1)).setup();
        MainActivity2 editor = controller.get();
        assertTrue(scene(editor) instanceof FestiveTextView);
        assertTrue(photo(editor).sameAs(crop));
        // The first bundled ringtone plays.
        assertTrue(editor.musicPlayer.isPlaying());

        // Music: the Music folder's .mp3 files are listed; the pick replaces the track.
        assertEquals(1, pickFirstTrack(controller));
        // The pick is stored on the application as the current music track.
        assertEquals(song.getPath(), MyApplication.getInstance().getMusicTrack().path);
        // After the pick, tapping video_clicker must play again, now with the chosen track.
        editor.findViewById(R.id.video_clicker).performClick();
        assertTrue(editor.musicPlayer.isPlaying());

        // Save: the scene renders its frames as the display draws it, then ffmpeg makes the video.
        shadowOf(editor).clearNextStartedActivities();
        tap(editor, R.id.savelayout);
        View scene = scene(editor);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        int draws = 0;
        // Each draw of the scene advances frame rendering. The loop stops once the latest dialog
        // has a percentage view, or after 1000 draws, so a stuck scene fails instead of hanging.
        for (; ShadowDialog.getLatestDialog().findViewById(R.id.percentage) == null && draws < 1000; draws++) {
            scene.draw(canvas);
        }
        // 150 frames, then onComplete on the next draw.
        assertEquals(151, draws);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Intent player = null;
        // ffmpeg runs as a real process off the main thread, so the loop sleeps in wall-clock time
        // and idles the main looper for the progress and completion callbacks. It ends when the
        // player is started or 120 s pass.
        for (long end = System.currentTimeMillis() + 120000; player == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            player = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.percentage)).getText().toString());
        // video.txt is the ffmpeg concat list, one "file '...'" line per rendered frame, beginning
        // with 0.jpg in the image folder.
        List<String> frames = Files.readAllLines(new File(FileDirs.tempDir, "video.txt").toPath());
        assertEquals(150, frames.size());
        assertEquals("file '" + ImageDirs.getImageDir() + "/0.jpg'", frames.get(0));

        // The player intent carries the video path in EXTRA_TEXT, and the file must sit directly
        // in FileDirs.videoDir.
        File video = new File(player.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileDirs.videoDir, video.getParentFile());
        // A real MP4: 150 frames / 15 = 10 s of H.264, with the 3 s track looped under it.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,duration:format=duration",
                "-of", "csv=p=0", video.getPath()).trim();
        // ffprobe prints a codec,duration line per stream and a duration line for the format; the
        // first stream must be H.264 and an AAC stream must be present.
        assertTrue(probe, probe.startsWith("h264,") && probe.contains("aac,"));
        for (String line : probe.split("\n")) {
            // The last field of each line is a duration in seconds and must be 10 within 0.15, so
            // the looped audio is cut to the video's length.
            assertEquals(line, 10.0, Double.parseDouble(line.substring(line.lastIndexOf(',') + 1)), 0.15);
        }
        assertTrue(editor.isFinishing());
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, player).setup().get();
        // The player screen's VideoView is given the same path.
        assertEquals(video.getPath(), shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void sceneZeroIsPlacedFirstAndTheEditorToolsWork() throws Exception {
        Videos_preview preview = openVideosPreview();
        // The scene, placing and editor steps go through the ad gates as they are with no ad object.
        TestDevice.appRestartedOnThisScreen();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        Set<Class<?>> scenes = new HashSet<>();
        View first = null;
        // Walking the pages from last to first makes the ViewPager create each page. The scene is
        // the first child of each page's fallview2 container; a set collects the classes, so pages
        // seen twice count once.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View scene = ((ViewGroup) pager.getChildAt(c).findViewById(R.id.fallview2)).getChildAt(0);
                scenes.add(scene.getClass());
                // The RotatingBitmapView is scene 0; it is kept so its container can be tapped.
                first = scene instanceof RotatingBitmapView ? scene : first;
            }
        }
        // The pager holds ten distinct scene classes.
        assertEquals(10, scenes.size());
        // A tap on a scene opens the gallery too; scene 0 places the crop first.
        ((View) first.getParent()).performClick();
        pickAndCrop(preview, writePhoto(Color.BLUE, "blue.jpg"));
        // For scene 0 the crop goes to the placing screen ImagviewMoving before the editor, and
        // after OK the editor must show what is then in CropImageBg.croppedBitmap.
        ImagviewMoving placer = place(opened(preview, 0, ImagviewMoving.class, -1));
        Bitmap placed = CropImageBg.croppedBitmap;

        MainActivity2 editor = Robolectric.buildActivity(MainActivity2.class, opened(placer, 0, MainActivity2.class, -1)).setup().get();
        assertTrue(scene(editor) instanceof RotatingBitmapView);
        assertTrue(photo(editor).sameAs(placed));
        // Background strip: slot 0 is the photo as placed, then the backgrounds.
        tap(editor, R.id.change_bg);
        RecyclerView backgrounds = (RecyclerView) editor.findViewById(R.id.bg_layout);
        // Slot 0 of the background strip shows the placed photo; slot 3 must put bg_3 in the photo
        // view.
        assertTrue(slotPhoto(backgrounds).sameAs(placed));
        slot(backgrounds, 3).performClick();
        assertTrue(photo(editor).sameAs(resource(editor, R.drawable.bg_3)));
        idle();
        // Frame slot 2 shows frame_2 on frame_view.
        tap(editor, R.id.frames_selection_button);
        slot((RecyclerView) editor.findViewById(R.id.frames_layout), 2).performClick();
        assertTrue(bitmapOf(editor.findViewById(R.id.frame_view)).sameAs(resource(editor, R.drawable.frame_2)));
        // The sticker and text buttons start Stickers and Text_Activity for request codes 333 and
        // 110.
        opened(editor, R.id.sticker_button, Stickers.class, 333);
        opened(editor, R.id.text_stickers, Text_Activity.class, 110);

        // Change photo: gallery, crop, and for scene 0 the placing screen, which answers 304.
        tap(editor, R.id.change_gal_img);
        pickAndCrop(editor, writePhoto(Color.GREEN, "green.jpg"));
        // From the editor, the placing screen is started for result 304 rather than going on to a
        // new editor.
        Intent again = opened(editor, 0, ImagviewMoving.class, 304);
        shadowOf(editor).clearNextStartedActivities();
        placer = place(again);
        // On this path OK only finishes with a result and starts nothing. The editor then swaps
        // both the photo and strip slot 0 to the new crop.
        assertNull(shadowOf(placer).getNextStartedActivity());
        shadowOf(editor).receiveResult(again, shadowOf(placer).getResultCode(), shadowOf(placer).getResultIntent());
        idle();
        assertTrue(photo(editor).sameAs(CropImageBg.croppedBitmap));
        assertTrue(slotPhoto(backgrounds).sameAs(CropImageBg.croppedBitmap));
    }

    @Test
    public void aPickedTrackThatCannotBeOpenedLeavesTheRingtoneLooping() throws Exception {
        // A three-byte file named .mp3 is listed but cannot be played.
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "broken.mp3");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // The ringtone player created at setup, kept to check identity after the failed pick.
        MediaPlayer ringtone = controller.get().musicPlayer;
        try {
            assertEquals(1, pickFirstTrack(controller));
        } finally {
            // Deleted whether or not the pick succeeded.
            broken.delete();
        }
        // The failed pick keeps the same MediaPlayer object, still looping, and video_clicker
        // plays it.
        assertSame(ringtone, controller.get().musicPlayer);
        assertTrue(ringtone.isLooping());
        controller.get().findViewById(R.id.video_clicker).performClick();
        assertTrue(ringtone.isPlaying());
    }

    @Test
    public void sparkTrailsAndBurstFragmentsLiveInsideTheirArea() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ArrayList<Particle> sparks = new ArrayList<>();
        // One spark is copied from a plain Particle and one from a BurstParticle; both are in the
        // shared list when each draws once.
        Particle trail = new Particle(new Particle(50, 50, 0, 10, Color.RED, 100));
        Particle fragment = new Particle(new BurstParticle(50, 50, 100));
        sparks.add(trail);
        sparks.add(fragment);
        trail.draw(canvas, sparks, new ArrayList<>());
        fragment.draw(canvas, sparks, new ArrayList<>());
        // After one draw on a 100 by 100 canvas, neither is marked dead, and the list is neither
        // shortened nor grown.
        assertTrue(trail.alive);
        assertTrue(fragment.alive);
        assertEquals(2, sparks.size());
    }

    @Test
    public void progressVideoNameMediaLengthAndAudioLoops() throws Exception {
        MainActivity2 editor = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // parseProgress: the last time= of a line as a percent of the video; other lines keep it.
        ReflectionHelpers.setField(editor, "videoDuration", 120f);
        // time=00:01:30.00 is 90 s, and 90 / 120 gives 75.
        assertEquals(75, progress(editor, "frame=90 fps=30 time=00:01:30.00 bitrate=23.3kbits/s"));
        // Only the last time= counts: 60 s of 120 gives 50.
        assertEquals(50, progress(editor, "time=00:00:30.00 time=00:01:00.00"));
        // A line with no time= returns the previous value, 50.
        assertEquals(50, progress(editor, "Stream mapping:"));

        // buildVideoFileName: English month and digits whatever the device's language.
        Locale.setDefault(Locale.FRANCE);
        String name = ReflectionHelpers.callInstanceMethod(editor, "buildVideoFileName");
        Locale.setDefault(Locale.US);
        assertTrue(name, name.matches("video_\\d{4}_[A-Z][a-z]{2}(_\\d\\d){4}\\.mp4"));

        // getMediaDurationMs: a File's or path's length; 0 for a non-audio resource or other source.
        File song = makeMp3(new File(FileDirs.musicDir, "three.mp3"));
        // A File or a path string gives the 3 s tone's length within 100 ms; a drawable id and a
        // file Uri both give 0.
        assertEquals(3000, editor.getMediaDurationMs(editor, song), 100);
        assertEquals(3000, editor.getMediaDurationMs(editor, song.getPath()), 100);
        assertEquals(0, editor.getMediaDurationMs(editor, R.drawable.bg_1));
        assertEquals(0, editor.getMediaDurationMs(editor, Uri.fromFile(song)));

        // The track is listed until it covers the video: 5 times (15 s, joined) for 10 s under 3 s,
        // twice when longer than the video, once when of unknown length.
        AdHelper track = new AdHelper();
        // The track is an AdHelper whose path field points at the song, set on the application as
        // the current track.
        track.path = song.getPath();
        MyApplication.getInstance().setMusicTrack(track);
        // For 10 s of video over a 3 s track, audio.txt has 5 lines and the joined audio.mp3 is
        // about 15 s long.
        assertEquals(5, audioEntries(editor, 10f));
        assertEquals(15000, probeMs(new File(FileDirs.audioDir, "audio.mp3").getPath()), 300);
        // A 2 s video under the same 3 s track gives 2 lines.
        assertEquals(2, audioEntries(editor, 2f));
        track.path = new File(FileDirs.musicDir, "notes.mp3").getPath();
        // notes.mp3 holds three bytes, so ffprobe finds no length and the track is listed once.
        Files.write(Paths.get(track.path), new byte[]{1, 2, 3});
        assertEquals(1, audioEntries(editor, 10f));
    }

    private static void idle() {
        // 500 ms of fake time per idle, enough for the clicks and posted work these screens wait
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the button (if any); the screen it opened, checked. */
    private static Intent opened(Activity activity, int button, Class<?> screen, int request) {
        // A button of 0 means the caller has already triggered the start, so nothing is tapped.
        if (button != 0) {
            tap(activity, button);
        }
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // -1 is the request code Robolectric records for a plain startActivity.
        assertEquals(request, started.requestCode);
        return started.intent;
    }

    private static Videos_preview openVideosPreview() {
        Launch_app home = TestDevice.openHome();
        // The scenes' frames decode in the background, here after the first layout.
        List<Runnable> decoding = new ArrayList<>();
        // Tasks submitted during setup are collected instead of run. The default executor is
        // restored before they run, so later tasks are not captured.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        Videos_preview preview = Robolectric.buildActivity(Videos_preview.class, opened(home, R.id.ic_videos, Videos_preview.class, -1)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        decoding.forEach(Runnable::run);
        idle();
        return preview;
    }

    /** Music button, then the first row of the Music folder's list; the number of rows. */
    private static int pickFirstTrack(ActivityController<MainActivity2> controller) {
        MainActivity2 editor = controller.get();
        Intent music = opened(editor, R.id.audio_button, SDcard_music_list_activity2.class, 101);
        // The editor is paused while the list screen is in front and resumed once it has the
        // result, matching the lifecycle order on a device.
        controller.pause();
        SDcard_music_list_activity2 list = Robolectric.buildActivity(SDcard_music_list_activity2.class, music).setup().get();
        idle();
        // The list screen's content view is a single ListView; clicking row 0 sets the list's
        // result for the editor.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(editor).receiveResult(music, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
        return rows.getAdapter().getCount();
    }

    /** Answers the gallery request with photo, then brings the crop back. */
    private static Bitmap pickAndCrop(Activity activity, File photo) {
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The request must be ACTION_PICK. PickedPhotos.path is set before the result, whose image
        // URI has id 7, so the provider registered in setUp can serve this photo.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        TestDevice.PickedPhotos.path = photo.getPath();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The caller must then start CropImageBg for request 200. crop_ok ends it with a result
        // that goes back to the caller, and the crop is read from the static
        // CropImageBg.croppedBitmap.
        Intent crop = opened(activity, 0, CropImageBg.class, 200);
        CropImageBg cropper = Robolectric.buildActivity(CropImageBg.class, crop).setup().get();
        cropper.findViewById(R.id.crop_ok).performClick();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        return CropImageBg.croppedBitmap;
    }

    /** Taps OK on the placing screen: its snapshot becomes the photo. */
    private static ImagviewMoving place(Intent intent) {
        ImagviewMoving placer = Robolectric.buildActivity(ImagviewMoving.class, intent).setup().get();
        // OK must finish the placing screen.
        tap(placer, R.id.ok_mask);
        assertTrue(placer.isFinishing());
        return placer;
    }

    private static View slot(RecyclerView strip, int position) {
        // Nothing scrolls here, so the position must already be bound or this throws.
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap slotPhoto(RecyclerView strip) {
        return bitmapOf(slot(strip, 0).findViewById(R.id.rec_img));
    }

    private static View scene(MainActivity2 editor) {
        return ((ViewGroup) editor.findViewById(R.id.mainfront)).getChildAt(0);
    }

    private static Bitmap photo(MainActivity2 editor) {
        return bitmapOf(editor.findViewById(R.id.gallery_image));
    }

    private static Bitmap bitmapOf(View image) {
        // Assumes the image holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private static Bitmap resource(Activity activity, int id) {
        return ((BitmapDrawable) activity.getResources().getDrawable(id)).getBitmap();
    }

    private static int progress(MainActivity2 editor, String line) {
        // parseProgress is private, so it is called by reflection with an explicit String
        // parameter type.
        return ReflectionHelpers.callInstanceMethod(editor, "parseProgress", ClassParameter.from(String.class, line));
    }

    private static int audioEntries(MainActivity2 editor, float seconds) throws Exception {
        ReflectionHelpers.setField(editor, "videoDuration", seconds);
        // mergeAudioTrack writes audio.txt with one line per listed copy of the track, and the
        // line count is returned.
        ReflectionHelpers.callInstanceMethod(editor, "mergeAudioTrack");
        return Files.readAllLines(new File(FileDirs.tempDir, "audio.txt").toPath()).size();
    }

    private static File writePhoto(int color, String name) throws Exception {
        // An 800 by 600 solid-colour JPEG at quality 95 in DCIM, so crops can be compared by
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A 3 s tone, which the metadata reader knows. */
    private static File makeMp3(File file) throws Exception {
        file.getParentFile().mkdirs();
        // The lavfi sine source makes a 660 Hz tone lasting 3 s, encoded as MP3.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=3", "-c:a", "libmp3lame", file.getPath());
        String path = file.getPath();
        // ShadowMediaMetadataRetriever only returns metadata added for a path, so the probed
        // length is registered under the duration key.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + probeMs(path));
        return file;
    }

    /** A file's length in ms; -1 for no audio or video. */
    private static long probeMs(String path) {
        try {
            // A path that is not a file gives -1 without running ffprobe. Otherwise the seconds
            // from format=duration become rounded ms, e.g. 3.000 gives 3000. Output that is not a
            // number makes parseDouble throw, which also gives -1.
            return new File(path).isFile() ? Math.round(Double.parseDouble(run("ffprobe", "-v", "error",
                    "-show_entries", "format=duration", "-of", "csv=p=0", path).trim()) * 1000) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout. All output is read before waitFor so the child never
        // stalls on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }
}
