/*
 * Holds media-selection state for the whole process. When the application starts it stores itself
 * in a static field, loads every device image grouped by folder if StorageChecker reports the read
 * permission present, and registers a no-op MediaCallback with CallbackRegistry. loadImages fills
 * bucketIds and mediaByBucket in one pass over a MediaStore cursor, and other code reads these
 * public fields and static lists directly. getInstance returns null until onCreate has run.
 */
package com.zalritor;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalritor.video_maker.media.AdHelper;
import com.zalritor.video_maker.media.MediaItem;
import com.zalritor.video_maker.storage.CallbackRegistry;
import com.zalritor.video_maker.storage.MediaCallback;
import com.zalritor.video_maker.storage.exception.MediaLoadException;
import com.zalritor.video_maker.checker.StorageChecker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Must be named as the application class in the manifest for onCreate to run and for getInstance
 * to return this object.
 */
public class MyApplication extends Application {

    // ======================================================
    // ============= GLOBAL APP STATE VARIABLES =============
    // ======================================================

    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Static, so these live as long as the process and are shared by all screens; nothing in this
     * class clears them.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static int selectedCount = 0;
    public ArrayList<String> selectedImages = new ArrayList<>();

    public static int thumbWidth = 350;
    public static int thumbHeight = 520;

    public static boolean isReady;
    public static boolean isRefreshing;
    public static boolean isEnabled = true;
    public static boolean isPaused;
    public static boolean isLoading;

    public boolean isAdClosed = false;
    public boolean isMediaLoaded = false;

    int pendingIndex = -1;

    public int maxSelection = 10000;

    private float scaleFactor = 2.0f;

    private static MyApplication instance;
    private AdHelper musicTrack;
    private String currentBucketId = "";

    public static MyApplication getInstance() { return instance; }

    // ======================================================
    // ================== APP INITIALIZATION ================
    // ======================================================

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before initMedia, so code reached during media loading can already use
        // getInstance.
        instance = this;
        initMedia();
    }

    // Initialize media system (loading + callbacks)
    private void initMedia() {

        StorageChecker checker = new StorageChecker(this);

        // Load images only when the read permission is granted
        if (!checker.isPermissionMissing()) {
            // When permission is missing nothing is loaded and mediaByBucket stays null, so
            // readers must handle null or call loadImages once permission is granted.
            loadImages();
        }

        try {
            // A MediaLoadException from registration is swallowed, so startup continues even when
            // the callback is not registered.
            registerCallbacks();
        } catch (MediaLoadException ignored) {}
    }

    // ======================================================
    // ================= CALLBACK REGISTRATION ===============
    // ======================================================

    private void registerCallbacks() throws MediaLoadException {

        // Register an empty callback
        CallbackRegistry.getInstance(this).register(new EmptyCallback());
    }

    // Dummy implementation of MediaCallback interface
    class EmptyCallback implements MediaCallback {

        @Override public void onLoadStarted() {}
        @Override public void onLoadFinished() {}
        @Override public void onLoadCancelled() {}

        @Override public void onItemLoaded(String path) {}
        @Override public void onItemFailed(String path) {}
    }

    /**
     * Setting a track always resets isAdClosed to false.
     */
    public void setMusicTrack(AdHelper track) {
        isAdClosed = false;
        musicTrack = track;
    }

    public AdHelper getMusicTrack() {
        return musicTrack;
    }

    // ======================================================
    // ================= MEDIA STORAGE ======================
    // ======================================================

    private ArrayList<String> bucketIds;

    // Map structure: bucketId -> list of images inside folder
    public HashMap<String, ArrayList<MediaItem>> mediaByBucket;

    // Store a folder ID
    public void setBucketId(String id) {
        currentBucketId = id;
    }

    // Load all device images grouped by folder (bucket)
    public void loadImages() {

        // Fresh collections on each call, so a reload discards earlier results instead of
        // appending duplicates.
        bucketIds = new ArrayList<>();
        mediaByBucket = new HashMap<>();

        // Rows come sorted by folder display name in descending order; DATA supplies the file path
        // read below.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,                 // File path
                        MediaStore.Images.Media._ID,                  // Image ID
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,  // Folder name
                        MediaStore.Images.Media.BUCKET_ID,            // Folder ID
                        MediaStore.Images.Media.DATE_TAKEN            // Date taken
                },
                null,
                null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC"
        );

        // An empty result skips the loop, leaving both collections empty but non-null.
        if (cursor.moveToFirst()) {

            int displayIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIndex  = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            // The first row's folder becomes the current one, so after a load it is the folder
            // whose display name sorts highest, even if that row is a GIF.
            setBucketId(cursor.getString(bucketIndex));

            do {

                // Paths ending in .gif are skipped by a case-sensitive check, so a file ending in
                // .GIF is still added.
                MediaItem item = new MediaItem();
                item.imagePath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Ignore GIF files
                if (!item.imagePath.endsWith(".gif")) {

                    String folderName = cursor.getString(displayIndex);
                    String folderId   = cursor.getString(bucketIndex);

                    // contains scans the list, so each folder id appears once in bucketIds, in
                    // order of first appearance.
                    if (!bucketIds.contains(folderId)) {
                        bucketIds.add(folderId);
                    }

                    // The existing list is fetched and extended; put repeats each time but only
                    // matters for a newly created list. Two rows in one bucket give one map entry
                    // holding two items.
                    ArrayList<MediaItem> list = mediaByBucket.get(folderId);
                    if (list == null) list = new ArrayList<>();

                    item.folderName = folderName;
                    list.add(item);

                    mediaByBucket.put(folderId, list);
                }

            } while (cursor.moveToNext());
        }
        // Reached after the loop whether or not any rows were found, so the cursor is closed in
        // the empty case too.
        cursor.close();
    }
}
