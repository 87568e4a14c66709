/*
 * Robolectric tests for the text styling screen, Text_Activity. They drive its bottom panels
 * (fonts, colours, gradients, shadow) by tapping buttons and rows, then read the result off the
 * static Text_Activity.mainTextView that the screen styles. One test starts the screen from the
 * greeting editor and checks that the styled text comes back as a text sticker with the same font,
 * gradient, shadow radius and opacity. Private fields of platform and library classes are read by
 * reflection through read. idle advances the main looper so click animations finish before panels
 * are inspected.
 */
package com.zalritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.greetings.DiwaliPhotoGreetings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Before
    public void startApp() {
        // The launcher creates the shared ad state that "next" reads.
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
    }

    /**
     * Advances the paused main looper by two seconds of fake time, which is long enough for the
     * button animations and the posted work that panels and lists wait on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * cls must be the class that declares the field, because getDeclaredField does not search
     * superclasses; that is why callers pass LinearGradient, StickerView or TextSticker explicitly
     * rather than the owner's runtime class.
     */
    private static Object read(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The two colours of a gradient, as ARGB ints. */
    private static String colours(Shader shader) throws Exception {
        // LinearGradient keeps its colours as packed long colour values in mColorLongs. Only the
        // first two are converted to ARGB and joined as lowercase hex, e.g. "ff444444,ff00ffff",
        // so any further stops are ignored.
        long[] c = (long[]) read(shader, LinearGradient.class, "mColorLongs");
        return Integer.toHexString(Color.toArgb(c[0])) + "," + Integer.toHexString(Color.toArgb(c[1]));
    }

    private static String font(Typeface typeface) {
        // The shadow typeface records the family name it was created from, which for these fonts
        // is the asset path, such as "fonts/moon.otf".
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    /**
     * Scrolls and idles first so the row is bound and laid out; without that,
     * findViewHolderForAdapterPosition returns null for an off-screen position and the itemView
     * access throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Text_Activity open(String text) {
        // Typing into the changetext field is what puts the text on mainTextView, as the first
        // test checks, so every later style assertion acts on this string.
        Text_Activity screen = Robolectric.buildActivity(Text_Activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.changetext)).setText(text);
        return screen;
    }

    /** Taps a bottom button; its panel opens when the button's animation ends. */
    private static void openPanel(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
    }

    private static void assertShadow(float radius, float dx, float dy, int colour) {
        // Expected and actual values are each joined into one string, so a failure shows all four
        // shadow values at once; the colour is compared as hex.
        TextView t = Text_Activity.mainTextView;
        assertEquals(radius + " " + dx + " " + dy + " " + Integer.toHexString(colour),
                t.getShadowRadius() + " " + t.getShadowDx() + " " + t.getShadowDy() + " " + Integer.toHexString(t.getShadowColor()));
    }

    @Test
    public void greetingEditorGetsTheStyledText() throws Exception {
        // The extra imagepathvalpos 2 is the only input the greeting editor gets here. Its text
        // sticker button must start Text_Activity for a result, and that recorded intent is then
        // used to build the text screen.
        DiwaliPhotoGreetings editor = Robolectric.buildActivity(DiwaliPhotoGreetings.class,
                new Intent().putExtra("imagepathvalpos", 2)).setup().get();
        editor.findViewById(R.id.text_sticker).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Text_Activity.class.getName(), started.intent.getComponent().getClassName());

        Text_Activity text = Robolectric.buildActivity(Text_Activity.class, started.intent).setup().get();
        ((EditText) text.findViewById(R.id.changetext)).setText("Happy Diwali");
        assertEquals("Happy Diwali", Text_Activity.mainTextView.getText().toString());
        // Before any font is picked, the text uses fonts/moon.otf.
        assertEquals("fonts/moon.otf", font(Text_Activity.mainTextView.getTypeface()));
        openPanel(text, R.id.fontlayout);
        // Font row 4 selects fonts/Sail.ttf and gradient cell 2 selects the pair asserted at the
        // end. onBackPressed between panels closes each panel without leaving the screen.
        row((RecyclerView) text.findViewById(R.id.recycle), 4).performClick();
        text.onBackPressed();
        openPanel(text, R.id.gradientlayout);
        row((RecyclerView) text.findViewById(R.id.recycle2), 2).performClick();
        text.onBackPressed();
        openPanel(text, R.id.shadow_layout);
        ((SeekBar) text.findViewById(R.id.radius)).setProgress(3);
        ((SeekBar) text.findViewById(R.id.alpha)).setProgress(80);
        // With radius progress 3 and alpha progress 80 set, next must finish the screen with
        // RESULT_OK and a result intent whose boolean "text" extra is true.
        text.findViewById(R.id.next).performClick();
        idle();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertTrue(shadowOf(text).getResultIntent().getBooleanExtra("text", false));

        // The result is handed back to the editor by hand, which is how it adds the sticker; the
        // sticker's private text, paint and shadowRadius are then read by reflection.
        shadowOf(editor).receiveResult(started.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        StickerView stickerView = editor.findViewById(R.id.sticker_layout);
        List<?> stickers = (List<?>) read(stickerView, StickerView.class, "stickers");
        assertEquals(1, stickers.size());
        TextSticker sticker = (TextSticker) stickers.get(0);
        assertEquals("Happy Diwali", read(sticker, TextSticker.class, "text").toString());
        TextPaint paint = (TextPaint) read(sticker, TextSticker.class, "paint");
        assertEquals("fonts/Sail.ttf", font(paint.getTypeface()));
        assertEquals("ffffff00,ffff4500", colours(paint.getShader()));
        assertEquals(3f, (float) read(sticker, TextSticker.class, "shadowRadius"), 0f);
        // Alpha progress 80 shows up as 0.8 on the whole StickerView, not on the sticker's paint.
        assertEquals(0.8f, stickerView.getAlpha(), 0.001f);
    }

    @Test
    public void fontsColoursPaletteOpacityAndBack() throws Exception {
        Text_Activity screen = open("Hi");
        openPanel(screen, R.id.fontlayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.one).getVisibility());
        RecyclerView fonts = screen.findViewById(R.id.recycle);
        // The font list has one row per entry in Text_Activity.fontFiles.
        assertEquals(Text_Activity.fontFiles.length, fonts.getAdapter().getItemCount());
        // Row 30 maps to "fonts/still time.ttf"; the space is part of the asset path.
        row(fonts, 30).performClick();
        assertEquals("fonts/still time.ttf", font(Text_Activity.mainTextView.getTypeface()));
        // Back closes the open panel and stays on the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.one).getVisibility());
        assertFalse(screen.isFinishing());

        openPanel(screen, R.id.colorlayout);
        // Row 1 of the base colour strip sets a colour family. After that the palette strip lists
        // R.array.color_red, and its row 3 must set exactly red[3] on the text.
        row((RecyclerView) screen.findViewById(R.id.recyclerView1), 1)
                .findViewById(R.id.background).performClick();
        idle();
        assertEquals(0xFFF44336, spanColour());
        RecyclerView palette = screen.findViewById(R.id.recyclerView2);
        int[] red = screen.getResources().getIntArray(R.array.color_red);
        assertEquals(red.length, palette.getAdapter().getItemCount());
        row(palette, 3).findViewById(R.id.background).performClick();
        assertEquals(red[3], spanColour());

        openPanel(screen, R.id.shadow_layout);
        ((SeekBar) screen.findViewById(R.id.alpha)).setProgress(25);
        // Alpha progress 25 out of 100 gives a view alpha of 0.25.
        assertEquals(0.25f, Text_Activity.mainTextView.getAlpha(), 0.001f);
    }

    /**
     * Checks that the text has one ForegroundColorSpan per character and no gradient shader, then
     * returns the last span's colour. A colour pick therefore has to replace a gradient, not sit
     * under it.
     */
    private static int spanColour() {
        Spanned text = (Spanned) Text_Activity.mainTextView.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(text.length(), spans.length);
        assertNull(Text_Activity.mainTextView.getPaint().getShader());
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void gradientGridFollowsTheTable() throws Exception {
        Text_Activity screen = open("Hi");
        openPanel(screen, R.id.gradientlayout);
        RecyclerView grid = screen.findViewById(R.id.recycle2);
        String[] hex = screen.gradientColorHexes;
        assertEquals(22, grid.getAdapter().getItemCount());
        for (int n = 0; n < 22; n++) {
            // Cell n maps to two indices of gradientColorHexes. Cells 1 to 10 take 2n-1 and 2n
            // (cell 3 gives 5 and 6), cell 11 takes 21 and 0, and cells 12 to 21 take n-11 and n-1
            // (cell 15 gives 4 and 14). Cell 0 has its own fixed pair.
            int first = n <= 10 ? 2 * n - 1 : n == 11 ? 21 : n - 11;
            int second = n <= 10 ? 2 * n : n == 11 ? 0 : n - 1;
            String expected = n == 0 ? "ff444444,ff00ffff"
                    : Integer.toHexString(Color.parseColor(hex[first])) + "," + Integer.toHexString(Color.parseColor(hex[second]));
            View cell = row(grid, n);
            cell.performClick();
            assertEquals("position " + n, expected, colours(Text_Activity.mainTextView.getPaint().getShader()));
            // The cell shows the gradient a tap applies.
            assertEquals("cell " + n, expected, colours(((TextView) cell.findViewById(R.id.tv)).getPaint().getShader()));
        }
        // autochange picks a gradient by itself, so only membership is checked: each of its two
        // colours must be one of the table's entries.
        screen.findViewById(R.id.autochange).performClick();
        String[] pair = colours(Text_Activity.mainTextView.getPaint().getShader()).split(",");
        for (String c : pair) {
            boolean inTable = false;
            for (String h : hex) {
                inTable |= Integer.toHexString(Color.parseColor(h)).equals(c);
            }
            assertTrue(c, inTable);
        }
    }

    @Test
    public void shadowBarsMapProgressToOffsets() {
        Text_Activity screen = open("Hi");
        openPanel(screen, R.id.shadow_layout);
        SeekBar radius = screen.findViewById(R.id.radius);
        SeekBar x = screen.findViewById(R.id.x);
        SeekBar y = screen.findViewById(R.id.y);
        // A gradient is applied first so the test can see that an offset move removes it.
        screen.applyGradient(5);
        radius.setProgress(4);
        x.setProgress(20);
        // Moving an offset drops the gradient.
        assertNull(Text_Activity.mainTextView.getPaint().getShader());
        y.setProgress(0);
        // The x bar gives dx = progress - 10 (20 gives 10, 10 gives 0, 1 gives -10). The y bar
        // gives 3 for 13, -1 for 9, 6 for 16 and -11 for 0. Radius progress is used as the radius
        // as it stands, including 0.
        assertShadow(4, 10, -11, Color.BLACK);
        x.setProgress(10);
        y.setProgress(13);
        assertShadow(4, 0, 3, Color.BLACK);
        x.setProgress(5);
        y.setProgress(9);
        assertShadow(4, -5, -1, Color.BLACK);
        x.setProgress(1);
        y.setProgress(16);
        assertShadow(4, -10, 6, Color.BLACK);
        radius.setProgress(0);
        assertShadow(0, -10, 6, Color.BLACK);

        // The picker dialog sets the shadow colour: full saturation and brightness, then hue 240.
        screen.findViewById(R.id.picker2).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A single ACTION_DOWN at each point is enough to set the value, as the assertion below
        // relies on; coordinates are in each view's own space.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, hue.getHeight() / 3f, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picked colour is checked after moving the radius bar again, and it is compared with
        // assertNear rather than assertEquals.
        radius.setProgress(2);
        assertEquals(2f, Text_Activity.mainTextView.getShadowRadius(), 0f);
        TestDevice.assertNear(Color.BLUE, Text_Activity.mainTextView.getShadowColor());
    }

    @Test
    public void colourBarSetsDefaultShadowUntilAllValuesAreSet() {
        Text_Activity screen = open("Hi");
        openPanel(screen, R.id.shadow_layout);
        ColorPickerSeekBar bar = screen.findViewById(R.id.sc);
        // No shadow yet: the move installs the default one and ignores the colour.
        bar.setProgress(30);
        // The default shadow is radius 1, offsets 2 and 2, black.
        assertShadow(1, 2, 2, Color.BLACK);
        // Now every value is set: the move recolours the shadow and drops a gradient.
        screen.applyGradient(1);
        bar.setProgress(50);
        assertShadow(1, 2, 2, 0xFF00FFFF);
        assertNull(Text_Activity.mainTextView.getPaint().getShader());
        // An offset back at centre 0 sends the next move to the default again.
        SeekBar x = screen.findViewById(R.id.x);
        // Moving x to 11 and back to 10 leaves dx at 0, the centre value that sends the next
        // colour move back to the default shadow.
        x.setProgress(11);
        x.setProgress(10);
        assertShadow(1, 0, 2, 0xFF00FFFF);
        bar.setProgress(60);
        assertShadow(1, 2, 2, Color.BLACK);
    }

    @Test
    public void nextWithEmptyTextIsRefused() {
        // With empty text, next shows a toast, keeps the screen open and sets no result.
        Text_Activity screen = open("");
        screen.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Please Enter Something", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
