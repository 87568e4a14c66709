package com.zalritor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's parts that the tests set up the way a device has them.
 */
final class TestDevice {
    private TestDevice() {
    }

    /**
     * A device has one external storage. Robolectric gives each test a new folder, while AppUtils'
     * folders are fixed when the class first loads and FileProvider keeps the root it read first:
     * point all three at AppUtils' folder.
     */
    static void keepOneExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(AppUtils.externalDir.toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Starts the program as the launcher does and opens the home screen it starts.
     */
    static Launch_app openHome() {
        HomeScreenActivity launcher = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        return Robolectric.buildActivity(Launch_app.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * The system ended the app and the user came back to the screen they left: the launcher did
     * not run again, so there is no ad object.
     */
    static void appRestartedOnThisScreen() {
        HomeScreenActivity.interstitialAd = null;
    }

    /**
     * Taps a home screen icon and returns the intent of the screen it opens, which must be screen.
     */
    static Intent tapIcon(Launch_app home, int iconId, Class<?> screen) {
        home.findViewById(iconId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Runs the main looper while the app's background work (decoding, Glide) hands it results.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two colours are the same to the eye: each channel within 20, as JPEG and scaling leave them. */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 20
                && Math.abs(Color.green(expected) - Color.green(actual)) < 20
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 20;
    }

    static void assertNear(int expected, int actual) {
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual), near(expected, actual));
    }

    /**
     * The device's media store as the gallery pick reads it: the DATA column of the picked photo.
     */
    public static class PickedPhotos extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
