/*
 * Robolectric tests that drive the home screen, Launch_app, through its icon taps, storage
 * permission prompts, interstitial ad gate, share and rate actions, and check how the application
 * loads device images. launchHome opens the home screen via TestDevice and denies the first-start
 * prompt. answer feeds a permission result back into an activity, tap clicks a view and drains the
 * main looper, and nextScreen reads the class of the next started screen. The ad tests depend on
 * static fields of HomeScreenActivity (adShownCount, repeatAds, interstitialAd), which outlive a
 * single test, so @Before and @After reset them around every test.
 */
package com.zalritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.zalritor.appgallery.CrativeAppGallery;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;
import com.zalritor.greetings.DiwaliFramesSelection;
import com.zalritor.greetings.DiwaliGreetingSelection;
import com.zalritor.video_maker.media.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The Robolectric application of the current test, read again in freshAdState before each
     * test.
     */
    private Application app;

    @Before
    public void freshAdState() {
        app = RuntimeEnvironment.getApplication();
        HomeScreenActivity.adShownCount = 0;
        HomeScreenActivity.repeatAds = false;
    }

    @After
    public void restoreAdState() {
        HomeScreenActivity.interstitialAd = new InterstitialAd(app);
        HomeScreenActivity.adShownCount = 0;
        HomeScreenActivity.repeatAds = false;
    }

    /** An interstitial that has loaded: showing it is recorded, and the test closes it as the user would. */
    private static class LoadedAd extends InterstitialAd {
        AdListener listener;
        boolean shown;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public void setAdListener(AdListener adListener) {
            listener = adListener;
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show() {
            shown = true;
        }
    }

    /** Starts the program as the launcher does; the user turns down the first-start permission prompt. */
    private Launch_app launchHome() {
        Launch_app home = TestDevice.openHome();
        // The first start leaves a permission prompt at the head of the started-activity queue,
        // and answering it here removes it, so later nextScreen calls see only what taps start.
        answer(home, PackageManager.PERMISSION_DENIED);
        return home;
    }

    /** The user answers the system's permission prompt, which returns its result as the system does. */
    private void answer(Activity activity, int result) {
        // Robolectric records a permission request as a started intent with this action, so the
        // prompt must be the next started activity.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Every requested name gets the same result; for example, the first-start batch of camera
        // and storage gets two denials.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The grant is applied before the result is delivered, so any permission check the
        // activity makes in its callback already sees it.
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Read and write storage are one group: granting one grants both
            shadowOf(app).grantPermissions(READ, WRITE);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Hands the built results back as the reply to the recorded prompt intent, and the idle
        // runs whatever the callback posts.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The assertion fails if the view has no click listener, because performClick returns false
     * then; the idle runs the work the click posted.
     */
    private static void tap(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes one intent off the queue and returns null when nothing more was started.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * if no view in the tree matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fourScreenIconsOpenTheirScreensOnceStorageIsAllowed() {
        shadowOf(app).grantPermissions(READ, WRITE);
        Launch_app home = launchHome();
        // Parallel arrays: icons[i] must open screens[i].
        int[] icons = {R.id.ic_greetings, R.id.ic_videos, R.id.ic_creations, R.id.ic_more};
        Class<?>[] screens = {DiwaliGreetingSelection.class, Videos_preview.class,
                CrativeAppGallery.class, DiwaliFramesSelection.class};
        for (int i = 0; i < icons.length; i++) {
            tap(home, icons[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void tapAsksForStorageAndTheGrantOpensTheTappedScreen() {
        Launch_app home = launchHome();
        // First start: PermissionHelper.init asked for camera and storage in one batch
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(34, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(READ, asked.requestedPermissions[1]);

        // No rationale due: the tap asks at once with code 33 and opens nothing yet
        tap(home, R.id.ic_creations);
        asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(33, asked.requestCode);
        assertEquals(READ, asked.requestedPermissions[0]);
        // A prompt that is interrupted returns no results: nothing opens, and the next tap asks again
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(nextScreen(home));
        tap(home, R.id.ic_creations);
        answer(home, PackageManager.PERMISSION_GRANTED);
        assertEquals(CrativeAppGallery.class.getName(), nextScreen(home));
        // The grant opened one screen and nothing else.
        assertNull(nextScreen(home));
    }

    @Test
    public void denialGivesTheToastWhileARationaleIsDueElseTheSettingsDialog() {
        String sorry = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        Launch_app home = launchHome();
        // From here on, shouldShowRequestPermissionRationale returns true for READ until it is set
        // back to false below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);

        // Rationale due: the tap shows the dialog; "Not Now" only gives the toast
        tap(home, R.id.ic_videos);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertNotNull(findText(rationale.getWindow().getDecorView(),
                "To Get Photos from your device, allow Diwali Greetings to Access photos"));
        findText(rationale.getWindow().getDecorView(), "Not Now").performClick();
        assertFalse(rationale.isShowing());
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());
        // The last request is still the first-start batch, so "Not Now" made no new request.
        assertEquals(34, shadowOf(home).getLastRequestedPermission().requestCode);

        // "Continue" asks with code 33 once the dialog has gone; a denial gives the toast
        tap(home, R.id.ic_videos);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue").performClick();
        // The request follows the dialog's dismissal, so the looper is run 100 ms ahead to let it
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(33, shadowOf(home).getLastRequestedPermission().requestCode);
        // Clears the earlier toast, so the next assertion proves that the denial itself raised
        // one.
        ShadowToast.reset();
        answer(home, PackageManager.PERMISSION_DENIED);
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());
        // While a rationale is due, a denial gives only the toast and no settings dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // No rationale due any more ("don't ask again"): the tap asks at once, a denial gives the
        // settings dialog, whose OK opens the app's settings page
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        tap(home, R.id.ic_videos);
        answer(home, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow Access to Storage to use your images in this App",
                shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.getAction());
        assertEquals(Uri.parse("package:com.zalritor"), opened.getData());
        // OK opened only the settings page.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void adGateOpensAtOnceOutsideItsSlotAndAfterTheAdInside() {
        shadowOf(app).grantPermissions(READ, WRITE);
        Launch_app home = launchHome();
        // First tap of a run is an ad slot; the stand-in has no ad loaded, so the screen opens
        tap(home, R.id.ic_greetings);
        assertEquals(DiwaliGreetingSelection.class.getName(), nextScreen(home));
        // So it does with no ad object at all
        TestDevice.appRestartedOnThisScreen();
        tap(home, R.id.ic_greetings);
        assertEquals(DiwaliGreetingSelection.class.getName(), nextScreen(home));

        // A loaded ad is shown in the slot; the screen opens once the user closes it, which counts it
        LoadedAd ad = new LoadedAd(app);
        HomeScreenActivity.interstitialAd = ad;
        tap(home, R.id.ic_greetings);
        assertTrue(ad.shown);
        assertNull(nextScreen(home));
        ad.listener.onAdClosed();
        assertEquals(DiwaliGreetingSelection.class.getName(), nextScreen(home));
        assertEquals(1, HomeScreenActivity.adShownCount);
        // After an ad has closed taps open at once ...
        ad.shown = false;
        tap(home, R.id.ic_greetings);
        assertFalse(ad.shown);
        assertEquals(DiwaliGreetingSelection.class.getName(), nextScreen(home));
        // ... until the adTimer the close started runs out and sets repeatAds: an ad slot again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(HomeScreenActivity.repeatAds);
        tap(home, R.id.ic_greetings);
        assertTrue(ad.shown);
        assertNull(nextScreen(home));
        // repeatAds with no ad counted yet opens at once
        HomeScreenActivity.adShownCount = 0;
        tap(home, R.id.ic_greetings);
        assertEquals(DiwaliGreetingSelection.class.getName(), nextScreen(home));
    }

    @Test
    public void shareOffersAChooserOverTheShareText() {
        Launch_app home = launchHome();
        tap(home, R.id.ic_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(home.getTitle().toString(), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_text_prefix) + home.getString(R.string.share_text_content),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(home.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheStorePageAndSurvivesADeviceWithoutAStore() {
        Launch_app home = launchHome();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalritor"));
        // Nothing handles market:// yet: the tap must not crash the home screen
        shadowOf(app).checkActivities(true);
        tap(home, R.id.ic_rate);
        assertFalse(home.isFinishing());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        // Drops whatever the first tap recorded, so the next read sees the second tap's intent.
        shadowOf(home).clearNextStartedActivities();
        tap(home, R.id.ic_rate);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(market.getAction(), opened.getAction());
        assertEquals(market.getData(), opened.getData());
    }

    /** The device's MediaStore: two folders, one of them holding a GIF. */
    public static class DeviceImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow places values by position and throws unless the array length matches the
            // column count, so the caller's projection must have exactly five columns in this
            // order.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{"/sdcard/Pictures/a.jpg", 1, "Pictures", "b1", 0});
            // A GIF in bucket b1; the test below expects b1 to hold only a.jpg, so it must be left
            // out.
            rows.addRow(new Object[]{"/sdcard/Pictures/b.gif", 2, "Pictures", "b1", 0});
            rows.addRow(new Object[]{"/sdcard/DCIM/c.jpg", 3, "DCIM", "b2", 0});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void appLoadsTheDeviceImagesOnlyWhenItMayReadStorage() {
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to
        // DeviceImages.
        Robolectric.buildContentProvider(DeviceImages.class).create(MediaStore.AUTHORITY);
        MyApplication started = (MyApplication) app;
        assertSame(started, MyApplication.getInstance());
        // Started without storage permission: nothing loaded
        assertNull(started.mediaByBucket);

        shadowOf(app).grantPermissions(READ);
        // Calls onCreate again after the grant so that the load runs with READ allowed.
        started.onCreate();
        // Two buckets, b1 and b2; b1 has one item because b.gif is not counted.
        assertEquals(2, started.mediaByBucket.size());
        ArrayList<MediaItem> pictures = started.mediaByBucket.get("b1");
        assertEquals(1, pictures.size());
        assertEquals("/sdcard/Pictures/a.jpg", pictures.get(0).imagePath);
        assertEquals("Pictures", pictures.get(0).folderName);
        assertEquals("/sdcard/DCIM/c.jpg", started.mediaByBucket.get("b2").get(0).imagePath);
    }
}
