/*
 * Holds app-wide static state and helpers: shared bitmaps, flags and resource id sets that other
 * screens read and write directly, the app's storage folders, a blocking message dialog, bitmap
 * filters for hue and transparency, a connectivity check and a recursive delete. Each filter draws
 * the source through a Paint onto a new ARGB_8888 bitmap of the same size.
 */
package com.zalritor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

public class AppUtils {
    public static int selectedScene = 0;
    public static Bitmap sourceBitmap = null;
    public static Bitmap resultBitmap;

    public static File externalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    public static File appDir = new File(AppUtils.externalDir, "/Zalritor/");
    public static boolean debugMode = false;


    /**
     * These only name paths inside the app folder; nothing here creates them.
     */
    public static final File tempDir = new File(AppUtils.appDir, ".temp");
    public static final File tempAudioFile = new File(AppUtils.appDir, "temp_audio");

    // Make sure the app folder exists once its path is known
    static {
        // Static initializers run in textual order, so appDir is already assigned when this block
        // runs.
        if (!AppUtils.appDir.exists()) {
            AppUtils.appDir.mkdirs();
        }
    }


    /**
     * Returned unshown and not cancelable, so back presses and outside taps leave it open; the
     * caller must show and dismiss it.
     */
    public static Dialog createDialog(Context context, String text) {
        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.textview)).setText(text);

        return dialog;
    }


    public static Bitmap applyHueRotation(Bitmap bitmap, int progress) {
        ColorMatrix colorMatrix = new ColorMatrix();
        setHueRotate(colorMatrix, progress);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap hueRotatedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(hueRotatedImage);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        c.drawBitmap(bitmap, 0, 0, paint);
        return hueRotatedImage;
    }

    public static void setHueRotate(ColorMatrix colorMatrix, float degrees) {
        // Java's % keeps the sign: 450 becomes 90, -90 stays -90, and any multiple of 360 hits 0
        // and returns with colorMatrix unchanged.
        degrees = degrees % 360;
        float radians = degrees * (float) Math.PI / 180;

        if (radians == 0)
            return;
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);

        // At c=1, s=0 the first row is 1, 0, 0, the identity; at any angle each row's three
        // weights sum to 1, so grey pixels keep their value, and alpha is untouched.
        float[] mat = new float[]
                {
                        (.213f + (c * .787f) + (s * -.213f)), (.715f + (c * -.715f) + (s * -.715f)), (.072f + (c * -.072f) + (s * .928f)), 0, 0,
                        (.213f + (c * -.213f) + (s * .143f)), (.715f + (c * .28500003f) + (s * .140f)), (.072f + (c * -.072f) + (s * -.283f)), 0, 0,
                        (.213f + (c * -.213f) + (s * -.787f)), (.715f + (c * -.715f) + (s * .715f)), (.072f + (c * .928f) + (s * .072f)), 0, 0,
                        0, 0, 0, 1, 0,
                        0, 0, 0, 0, 1
                };

        colorMatrix.postConcat(new ColorMatrix(mat));
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Running total across all calls; nothing in this class resets it.
     */
    private static int deletedBytes = 0;

    /**
     * Returns false for null or a missing file. Children go first because File.delete fails on a
     * non-empty directory, so if any child survives the final result is false.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null) return false;

        boolean deleted = false;
        if (!file.exists()) {
            return deleted;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles gives null when the directory cannot be read; only the final delete is
            // then tried.
            if (files != null && files.length > 0) {
                for (File child : files) {
                    deletedBytes += child.length();
                    deleteRecursive(child);
                }
            }
        }

        deletedBytes += file.length();
        deleted = file.delete();
        return deleted;
    }

    public static boolean flagReady = false;
    /**
     * alpha uses Paint's 0 to 255 scale: 255 copies the image, 128 gives about half opacity.
     */
    public static Bitmap applyAlpha(Bitmap sourceImg, int alpha) {
        Bitmap alphaBitmap = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alphaBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(sourceImg, 0, 0, paint);
        return alphaBitmap;
    }

    public static Bitmap cachedBitmap1=null;
    public static Bitmap cachedBitmap2=null;
    public static Bitmap cachedBitmap3=null;
    public static Bitmap cachedBitmap4=null;
    public static Bitmap cachedBitmap5=null;
    public static Bitmap cachedBitmap6=null;

    public static int[] fallFrameSetA = {R.drawable.dwl_fall_1, R.drawable.dwl_fall_11, R.drawable.dwl_frame_1};
    public static int[] fallFrameSetB = {R.drawable.dwl_fall_2, R.drawable.dwl_fall_22, R.drawable.dwl_frame_2};
    static int[] fallFrameSetC = {R.drawable.dwl_fall_3, R.drawable.dwl_fall_33};
    static int[] frameSetD = {R.drawable.orange, R.drawable.dwl_frame_2, R.drawable.dwl_fall_22};
    static int[] frameSetE = {R.drawable.dwl_fall_55, R.drawable.dwl_fall_5, R.drawable.dwl_fall_2};
}
