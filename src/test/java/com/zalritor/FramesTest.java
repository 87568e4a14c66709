/*
 * Drives the frames feature end to end under Robolectric with native graphics, so bitmaps are
 * really decoded, drawn and compressed to JPEG. Each test reaches the frames grid from the home
 * screen, taps a cell with real touch events, and builds every next activity from the intent the
 * previous one started. The photo picker is replayed by pickPhoto: it answers the editor's pick
 * request with a MediaStore URI, and the test provider registered in setUp holds the path of the
 * JPEG that writePhoto wrote. AdManager.adItems is static state shared by all tests, so tearDown
 * empties it after each one.
 */
package com.zalritor;

import static com.zalritor.TestDevice.assertNear;
import static com.zalritor.TestDevice.idle;
import static com.zalritor.TestDevice.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalritor.config.AdManager;
import com.zalritor.greetings.DiwaliFramesSelection;
import com.zalritor.video_maker.storage.FileDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Frames: from the home screen's frames icon to a framed photo saved in the gallery's Frame folder
 * and the share screen on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {

    /**
     * Runs before each test. The storage, camera and external read and write permissions are
     * granted before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        TestDevice.keepOneExternalStorage();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registering the test provider under the MediaStore authority sends queries on the URI
        // built by photoUri to that provider instead of the real media store.
        Robolectric.setupContentProvider(TestDevice.PickedPhotos.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // adCellsInGridMapTapsToFrames adds an item to this static list; clearing it keeps the
        // other tests on the plain ten-cell grid with no ad cells.
        AdManager.adItems.clear();
    }

    @Test
    public void framesIconToSavedFramedPhotoAndShareScreen() throws Exception {
        // A 1000x800 solid red JPEG. Its size decides the scaling checked below, and its colour is
        // looked for at the centre of the saved result.
        File photo = writePhoto(Color.RED, 1000, 800);
        DiwaliFramesSelection selection = openFramesSelection();
        RecyclerView grid = (RecyclerView) selection.findViewById(R.id.oneframe);
        // Ten frames and no ad cells, since adItems is empty here.
        assertEquals(10, grid.getAdapter().getItemCount());

        // Cell 2 is the third frame. Without ad cells the extra passed on is also 2, so the pixel
        // checks below compare against vfg3 and not vfg1.
        DiwaliPhotoFrames editor = openEditorByTap(selection, 2);
        ImageView photoView = (ImageView) editor.findViewById(R.id.photo_image);
        pickPhoto(editor, Activity.RESULT_OK, photoUri(photo));
        Bitmap shown = bitmapOf(photoView);
        assertNotNull(shown);
        // 1000x800 on a 320 px square: halved once, both sides still cover it
        assertEquals(500, shown.getWidth());

        // The frame folder may already hold files from earlier runs, so they are counted first.
        // listFiles returns null while the folder does not exist, and that counts as zero.
        File[] before = FileDirs.frameDir.listFiles();
        int count = before == null ? 0 : before.length;
        // One save must add exactly one file, start the share screen and finish the editor.
        editor.findViewById(R.id.save_button).performClick();
        File[] files = FileDirs.frameDir.listFiles();
        assertEquals(count + 1, files.length);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(DiwaliPhotoShare.class.getName(), share.getComponent().getClassName());
        // The editor passes value 1 to the share screen.
        assertEquals(1, share.getIntExtra("value", 0));
        File saved = new File(share.getStringExtra("uripath"));
        assertEquals(FileDirs.frameDir, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(editor.isFinishing());

        // decodeFile fills options.outMimeType, which proves the file holds JPEG data and not just
        // a .jpg name.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getAbsolutePath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved picture is square, like the frame.
        int side = jpeg.getWidth();
        assertEquals(side, jpeg.getHeight());
        // The photo shows through the frame's clear centre, the third frame's border lies over it.
        assertNear(Color.RED, jpeg.getPixel(side / 2, side / 2));
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.vfg3);
        // Column side/40 lies inside the left border. It must match the third frame's pixel near
        // its left edge at mid height and differ from the first frame's pixel, which shows that
        // the tapped frame was the one drawn.
        assertNear(frame.getPixel(4, frame.getHeight() / 2), jpeg.getPixel(side / 40, side / 2));
        Bitmap first = BitmapFactory.decodeResource(editor.getResources(), R.drawable.vfg1);
        assertFalse(near(first.getPixel(4, first.getHeight() / 2), jpeg.getPixel(side / 40, side / 2)));

        // The share screen is built from the started intent and must stay open. Its static
        // sharedBitmap then has the same width as the saved file.
        DiwaliPhotoShare shareScreen = Robolectric.buildActivity(DiwaliPhotoShare.class, share).setup().get();
        assertFalse(shareScreen.isFinishing());
        assertEquals(side, DiwaliPhotoShare.sharedBitmap.getWidth());
    }

    @Test
    public void emptyPickKeepsEditorAndBackClosesIt() throws Exception {
        DiwaliFramesSelection selection = openFramesSelection();
        DiwaliPhotoFrames editor = openEditorByTap(selection, 0);
        ImageView photoView = (ImageView) editor.findViewById(R.id.photo_image);
        ImageView frameView = (ImageView) editor.findViewById(R.id.frame_image);
        // The chosen frame is shown as soon as the editor opens, before any photo is picked.
        assertNotNull(frameView.getDrawable());

        // Picker left with back, or a picker that answers OK with no data: nothing changes.
        pickPhoto(editor, Activity.RESULT_CANCELED, null);
        // Neither a cancelled answer nor an OK without data may set a photo or close the editor.
        pickPhoto(editor, Activity.RESULT_OK, null);
        assertNull(photoView.getDrawable());
        assertFalse(editor.isFinishing());

        // The editor's own back button finishes it.
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void adCellsInGridMapTapsToFrames() throws Exception {
        // With cross-promotion items online, ad cells sit at 4 and 9 among the ten frames.
        AdManager.adItems.add("promo");
        DiwaliFramesSelection selection = openFramesSelection();
        RecyclerView grid = (RecyclerView) selection.findViewById(R.id.oneframe);
        // Ten frames plus two ad cells.
        assertEquals(12, grid.getAdapter().getItemCount());

        // Taps and back move on with no ad object too.
        TestDevice.appRestartedOnThisScreen();
        // Position 6 comes after the ad cell at 4, so the frame index passed on is 6 - 1 = 5.
        // Position 11 comes after both ad cells at 4 and 9, which gives 11 - 2 = 9, the last
        // frame.
        tapGridCell(selection, 6);
        assertEquals(5, shadowOf(selection).getNextStartedActivity().getIntExtra("imagepathvalpos", -1));
        tapGridCell(selection, 11);
        assertEquals(9, shadowOf(selection).getNextStartedActivity().getIntExtra("imagepathvalpos", -1));

        // System back goes through the ad slot and closes the grid.
        selection.onBackPressed();
        assertTrue(selection.isFinishing());
    }

    /**
     * The frames screen is opened from the intent that tapping the home screen's ic_more icon
     * starts, and the test calls idle() before any cell is looked up.
     */
    private DiwaliFramesSelection openFramesSelection() {
        Intent next = TestDevice.tapIcon(TestDevice.openHome(), R.id.ic_more, DiwaliFramesSelection.class);
        DiwaliFramesSelection selection = Robolectric.buildActivity(DiwaliFramesSelection.class, next).setup().get();
        idle();
        return selection;
    }

    /**
     * The helper checks that the tap starts the editor with imagepathvalpos equal to the tapped
     * position, which holds only while there are no ad cells, and then builds the editor from that
     * intent.
     */
    private DiwaliPhotoFrames openEditorByTap(DiwaliFramesSelection selection, int position) {
        tapGridCell(selection, position);
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(DiwaliPhotoFrames.class.getName(), next.getComponent().getClassName());
        assertEquals(position, next.getIntExtra("imagepathvalpos", -1));
        DiwaliPhotoFrames editor = Robolectric.buildActivity(DiwaliPhotoFrames.class, next).setup().get();
        idle();
        return editor;
    }

    /** A finger's tap on the grid cell at the adapter position (scrolled into view first). */
    private void tapGridCell(DiwaliFramesSelection selection, int position) {
        RecyclerView grid = (RecyclerView) selection.findViewById(R.id.oneframe);
        // findViewByPosition returns null for a cell that is not laid out, so the grid is scrolled
        // to it and idled first.
        grid.scrollToPosition(position);
        idle();
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the cell's centre, 50 ms apart, go through the grid's own touch
        // handling the way a finger would, instead of calling a click listener directly.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        grid.dispatchTouchEvent(down);
        grid.dispatchTouchEvent(up);
        idle();
    }

    /** The gallery button starts the picker; its answer comes back as the system delivers it. */
    private void pickPhoto(DiwaliPhotoFrames editor, int resultCode, Uri picked) {
        // The gallery button must start an ACTION_PICK on the external images collection. The
        // given result code and data then come back through receiveResult, under the same request
        // intent.
        editor.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A null uri gives null data, which stands for a picker that answers OK without picking
        // anything.
        Intent data = picked == null ? null : new Intent().setData(picked);
        shadowOf(editor).receiveResult(pick.intent, resultCode, data);
        idle();
    }

    private File writePhoto(int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The photo is written under a DCIM folder in AppUtils.externalDir. The colour in the file
        // name keeps photos of different colours apart.
        File dir = new File(AppUtils.externalDir, "DCIM");
        dir.mkdirs();
        File file = new File(dir, "photo" + color + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private Uri photoUri(File photo) {
        // The path is left in PickedPhotos.path for the provider registered in setUp. The URI
        // itself names image 1 in the external images collection.
        TestDevice.PickedPhotos.path = photo.getAbsolutePath();
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /**
     * Returns null when no picture is set. Otherwise the drawable is cast to BitmapDrawable, so
     * any other drawable type fails the test with a ClassCastException.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() == null ? null
                : ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
