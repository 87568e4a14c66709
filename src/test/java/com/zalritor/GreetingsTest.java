/*
 * Drives the greetings feature and the share screen under Robolectric with native graphics. The
 * main test walks the whole path: the greetings icon, a tapped grid cell, a new background, text
 * from Text_Activity and a sticker from Stickers handed back through receiveResult, then the saved
 * JPEG checked pixel by pixel, and the share screen on it. Other tests call the editor's sticker
 * result directly to check trimming and scaling, and open the share screen on a written file to
 * check its delete dialog, its share row and its home and back buttons. Animated buttons and
 * background loading are waited out by tapButton, idleFor and waitUntil, which step the main
 * looper.
 */
package com.zalritor;

import static com.zalritor.TestDevice.assertNear;
import static com.zalritor.TestDevice.idle;
import static com.zalritor.TestDevice.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;
import com.zalritor.greetings.DiwaliGreetingSelection;
import com.zalritor.greetings.DiwaliPhotoGreetings;
import com.zalritor.video_maker.storage.FileDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Greetings: from the home screen's greetings icon to a greeting dressed with text and a sticker,
 * saved in the gallery's greetings folder, and the share screen on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingsTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.keepOneExternalStorage();
        // Camera and external storage permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void greetingsIconToSavedGreetingWithStickersAndShareScreen() throws Exception {
        DiwaliGreetingSelection selection = openSelection();
        // The whole job runs through the ad gates as they are with no ad object.
        TestDevice.appRestartedOnThisScreen();
        RecyclerView grid = (RecyclerView) selection.findViewById(R.id.oneframe);
        // Ten greetings laid out in two columns.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Position 3 is the fourth greeting. Its intent carries 3, and the editor must show
        // greeting4, compared by the pixel at (3, 3).
        tapGridCell(selection, 3);
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("imagepathvalpos", -1));
        DiwaliPhotoGreetings editor = Robolectric.buildActivity(DiwaliPhotoGreetings.class, next).setup().get();
        final ImageView picture = (ImageView) editor.findViewById(R.id.img_view);
        // The picture loads in the background, so the test polls until the view's corner pixel is
        // near the resource's. cornerOf returns 0 while the view has no width.
        waitUntil(() -> near(cornerOf(R.drawable.greeting4), cornerOf(picture)));

        // Backgrounds: the strip opens, a tap on the tenth thumbnail changes the picture.
        View strip = editor.findViewById(R.id.bg_scroll);
        // The background button acts when its animation ends, and only then is the strip visible.
        tapButton(editor, R.id.bg_button);
        assertEquals(View.VISIBLE, strip.getVisibility());
        RecyclerView thumbs = (RecyclerView) editor.findViewById(R.id.greeting_recyclerview);
        // The tenth thumbnail, at position 9, has to be scrolled into view before
        // findViewByPosition can return it.
        thumbs.scrollToPosition(9);
        idle();
        thumbs.getLayoutManager().findViewByPosition(9).performClick();
        waitUntil(() -> near(cornerOf(R.drawable.greeting10), cornerOf(picture)));

        // Text: typed, with the first gradient and a shadow; then moved up to the top of the card.
        tapButton(editor, R.id.text_sticker);
        ShadowActivity.IntentForResult forText = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Text_Activity.class.getName(), forText.intent.getComponent().getClassName());
        Text_Activity text = Robolectric.buildActivity(Text_Activity.class, forText.intent).setup().get();
        // The test opens the gradient tab, picks the first gradient, sets the shadow radius bar to
        // 3 and types the text; next then ends the activity with its result.
        tapButton(text, R.id.gradientlayout);
        ((RecyclerView) text.findViewById(R.id.recycle2)).getLayoutManager().findViewByPosition(0).performClick();
        ((SeekBar) text.findViewById(R.id.radius)).setProgress(3);
        ((EditText) text.findViewById(R.id.changetext)).setText("Diwali");
        tapButton(text, R.id.next);
        shadowOf(editor).receiveResult(forText.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        idle();
        View stickers = editor.findViewById(R.id.sticker_layout);
        // The sticker layout's size is both the area the text is dragged in and, as the asserts
        // below show, the size of the saved JPEG.
        int w = stickers.getWidth();
        int h = stickers.getHeight();
        long t = SystemClock.uptimeMillis();
        // A drag from the centre up to one sixth of the height moves the text toward the top. The
        // countCyan checks below depend on the text ending within the top quarter.
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2f, h / 6f, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, w / 2f, h / 6f, 0));

        // Sticker: the ninth, a green circle, goes to the middle of the card.
        tapButton(editor, R.id.sticker_button);
        ShadowActivity.IntentForResult forSticker = shadowOf(editor).getNextStartedActivityForResult();
        Stickers chooser = Robolectric.buildActivity(Stickers.class, forSticker.intent).setup().get();
        idle();
        GridView stickerGrid = (GridView) chooser.findViewById(R.id.grid);
        // performItemClick at position 8 picks the ninth sticker through the grid's item click
        // listener, as a real tap would.
        stickerGrid.performItemClick(stickerGrid.getChildAt(8), 8, 0);
        shadowOf(editor).receiveResult(forSticker.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // A loading dialog shows while the sticker is prepared; once it closes, the sticker has
        // been placed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());

        // Save: a JPEG in the greetings folder, then the share screen on it.
        tapButton(editor, R.id.save_button);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(DiwaliPhotoShare.class.getName(), share.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        File saved = new File(share.getStringExtra("uripath"));
        assertEquals(FileDirs.greetingDir, saved.getParentFile());
        // File names follow the pattern Happy Diwali-<digits>.jpg.
        assertTrue(saved.getName(), saved.getName().matches("Happy Diwali-\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The JPEG has the sticker layout's exact size. Its corner pixel comes from greeting10,
        // and its centre pixel matches the sticker's centre pixel at (48, 48) because the sticker
        // was placed in the middle.
        assertEquals(w, jpeg.getWidth());
        assertEquals(h, jpeg.getHeight());
        assertNear(cornerOf(R.drawable.greeting10), jpeg.getPixel(3, 3));
        Bitmap sticker = BitmapFactory.decodeResource(editor.getResources(), R.mipmap.sticker9);
        assertNear(sticker.getPixel(48, 48), jpeg.getPixel(w / 2, h / 2));
        // The text's gradient runs from dark grey to cyan: cyan pixels in the top quarter only.
        assertTrue(countCyan(jpeg, 0, h / 4) > 20);
        assertEquals(0, countCyan(jpeg, h / 4, h));

        // Opened after a save, the share screen shows the picture at the saved width and hides
        // delete.
        DiwaliPhotoShare shareScreen = Robolectric.buildActivity(DiwaliPhotoShare.class, share).setup().get();
        ImageView shown = (ImageView) shareScreen.findViewById(R.id.savedimage);
        assertEquals(w, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals(View.INVISIBLE, shareScreen.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void chosenStickerIsTrimmedAndFitsHalfTheCard() throws Exception {
        // The editor is built without extras; the sticker path only needs the static
        // Stickers.selectedSticker and the result call.
        DiwaliPhotoGreetings editor = Robolectric.buildActivity(DiwaliPhotoGreetings.class).setup().get();
        idle();
        // A 40x20 block at (10, 5) in a 100x60 clear bitmap: only the block becomes the sticker.
        Bitmap chosen = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        Canvas block = new Canvas(chosen);
        // The clip covers x from 10 to 50 and y from 5 to 25, so the blue block is 40x20 and the
        // rest of the bitmap stays clear.
        block.clipRect(10, 5, 50, 25);
        block.drawColor(Color.BLUE);
        Stickers.selectedSticker = chosen;
        // Request code 333 with RESULT_OK is the sticker result. The empty Intent carries nothing,
        // so the bitmap has to come from selectedSticker.
        editor.onActivityResult(333, Activity.RESULT_OK, new Intent());
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // The sticker is deselected before the snapshot, so it is drawn in its unselected state.
        editor.deselectSticker();

        View stickers = editor.findViewById(R.id.sticker_layout);
        int w = stickers.getWidth();
        int h = stickers.getHeight();
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(shot));
        // Counts mostly opaque pixels, with alpha above 128, along the snapshot's middle row and
        // middle column.
        int across = 0;
        int down = 0;
        for (int x = 0; x < w; x++) {
            across += Color.alpha(shot.getPixel(x, h / 2)) > 128 ? 1 : 0;
        }
        for (int y = 0; y < h; y++) {
            down += Color.alpha(shot.getPixel(w / 2, y)) > 128 ? 1 : 0;
        }
        // The card is tall, so the 2:1 block, centred, takes half its width.
        assertEquals(w / 2f, across, 2);
        assertEquals(w / 4f, down, 2);
    }

    @Test
    public void deleteAsksThenCancelKeepsFileAndDeleteRemovesIt() throws Exception {
        File file = writeGreeting("Happy Diwali-1.jpg");
        // Opened with value 2, the share screen shows its delete button.
        DiwaliPhotoShare share = openShareScreen(file, 2);
        View delete = share.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        Dialog ask = askToDelete(delete);
        // The first ask is cancelled: the dialog closes, and both the file and the screen stay.
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(file.exists());
        assertFalse(share.isFinishing());

        ask = askToDelete(delete);
        // The second ask is confirmed: the file is removed, RESULT_OK is set and the screen
        // finishes.
        ask.findViewById(R.id.delete).performClick();
        assertFalse(ask.isShowing());
        assertFalse(file.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareRowTargetsHomeAndBack() throws Exception {
        File file = writeGreeting("Happy Diwali-2.jpg");
        DiwaliPhotoShare share = openShareScreen(file, 1);
        View open = share.findViewById(R.id.open_share);
        View row = share.findViewById(R.id.shareimageslayout);
        // open_share gives way to the share row. close_share reverses that only after its
        // animation, so two seconds are idled.
        open.performClick();
        assertEquals(View.INVISIBLE, open.getVisibility());
        assertEquals(View.VISIBLE, row.getVisibility());
        share.findViewById(R.id.close_share).performClick();
        idleFor(2);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.INVISIBLE, row.getVisibility());

        // No sharing app is installed: each says so and nothing starts.
        int[] apps = {R.id.facebook_share, R.id.whatsapp_share, R.id.twitter_share, R.id.instagram_share};
        String[] names = {"Facebook", "WhatsApp", "Twitter", "Instagram"};
        for (int i = 0; i < apps.length; i++) {
            // Each button must produce a toast with its own app name, taken pair by pair from
            // names, and must start no activity.
            share.findViewById(apps[i]).performClick();
            assertEquals(names[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());
        }

        // Mail and "more" open a chooser carrying the file's content URI.
        share.findViewById(R.id.mail_share).performClick();
        assertEquals("plain/text", sharedBy(shadowOf(share).getNextStartedActivity(), file).getType());
        share.findViewById(R.id.more_share).performClick();
        assertEquals("image/*", sharedBy(shadowOf(share).getNextStartedActivity(), file).getType());

        // Home returns to the home screen; back, through the ad gate, closes another one.
        tapButton(share, R.id.home);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(Launch_app.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
        DiwaliPhotoShare other = openShareScreen(file, 1);
        TestDevice.appRestartedOnThisScreen();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        // Neither home nor back deletes the file.
        assertTrue(file.exists());
    }

    /** Asked when the bounce ends; the dialog then lays itself out every frame: step one task at a time. */
    private static Dialog askToDelete(View delete) {
        // The new dialog is spotted when the latest-dialog reference changes, after up to 500
        // single main-looper tasks. It must differ from the earlier one and be showing.
        Dialog before = ShadowDialog.getLatestDialog();
        delete.performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != before && ask.isShowing());
        return ask;
    }

    /** The chooser's inner ACTION_SEND, checked to carry the file's content URI. */
    private static Intent sharedBy(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        String path = AppUtils.externalDir.toURI().relativize(file.toURI()).getPath();
        assertEquals(Uri.parse("content://com.zalritor.provider/external/" + Uri.encode(path, "/")),
                inner.getParcelableExtra(Intent.EXTRA_STREAM));
        return inner;
    }

    /** A saved greeting as the gallery lists it. */
    private static File writeGreeting(String name) throws Exception {
        FileDirs.greetingDir.mkdirs();
        // The file goes into the greetings folder under the given name, as a 60x100 red JPEG.
        File file = new File(FileDirs.greetingDir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static DiwaliPhotoShare openShareScreen(File file, int value) throws Exception {
        // The app starts at its launcher, which sets up the shared ad state the screens read.
        HomeScreenActivity launcher = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The launcher's next screen is taken off the queue but never built.
        shadowOf(launcher).getNextStartedActivity();
        // uripath and value are the extras the share screen reads; with value 2 it shows delete.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiwaliPhotoShare.class)
                .putExtra("uripath", file.getAbsolutePath()).putExtra("value", value);
        DiwaliPhotoShare share = Robolectric.buildActivity(DiwaliPhotoShare.class, intent).setup().get();
        idle();
        return share;
    }

    private static DiwaliGreetingSelection openSelection() throws Exception {
        Intent next = TestDevice.tapIcon(TestDevice.openHome(), R.id.ic_greetings, DiwaliGreetingSelection.class);
        DiwaliGreetingSelection selection = Robolectric.buildActivity(DiwaliGreetingSelection.class, next).setup().get();
        idle();
        return selection;
    }

    /** A finger's tap on the grid cell at the adapter position (scrolled into view first). */
    private static void tapGridCell(DiwaliGreetingSelection selection, int position) throws Exception {
        RecyclerView grid = (RecyclerView) selection.findViewById(R.id.oneframe);
        grid.scrollToPosition(position);
        idle();
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        // A cell can be cut off by the grid's bottom edge, so y is the middle of its visible part.
        // For example, a 300 px cell with its top at 500 in a 700 px grid has 200 px visible,
        // which gives y = 500 + 100 = 600.
        float y = cell.getTop() + Math.min(cell.getHeight(), grid.getHeight() - cell.getTop()) / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** These buttons act when their animation ends. */
    private static void tapButton(Activity activity, int id) {
        // One second of main-looper time lets the click animation end so the button's action runs.
        activity.findViewById(id).performClick();
        idleFor(1);
    }

    /** Glide and AsyncTask work on their own threads and post to the main thread. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of a 50 ms sleep followed by a main-looper idle, about five
        // seconds in all, and fails if the condition is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int cornerOf(int res) {
        // The pixel at (3, 3) of the decoded resource. Callers compare it with near instead of
        // equality.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res).getPixel(3, 3);
    }

    private static int cornerOf(ImageView view) {
        // A view that has not been laid out has width 0, and a bitmap cannot be created at that
        // size. 0 is returned instead, so waitUntil keeps polling.
        if (view.getWidth() == 0) {
            return 0;
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(3, 3);
    }

    private static int countCyan(Bitmap bitmap, int fromRow, int toRow) {
        // Counts cyan pixels, those with blue and green above 150 and red below 100, from fromRow
        // up to but not including toRow, across the full width.
        int count = 0;
        for (int y = fromRow; y < toRow; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.blue(c) > 150 && Color.green(c) > 150 && Color.red(c) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by whole seconds, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
