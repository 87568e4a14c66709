/*
 * Asks for camera and storage runtime permissions, shows an explanation dialog before asking
 * again, and turns the system's answers into toasts, a settings prompt or callbacks. init must run
 * first. It records whether the device uses runtime permissions (API 23 and up) and rebuilds the
 * dialog texts with the given app name. It then requests, in one batch under request code 34, the
 * missing permissions that can still be asked for. checkStoragePermission later asks for storage
 * on its own under code 33 through showRationaleDialog, storing the kind of request in
 * permissionKind. The hosting activity must pass its results to onRequestPermissionsResult, which
 * reads pendingPermissions for code 34 and permissionKind for code 33.
 */
package com.zalritor.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PermissionHelper
{
    /**
     * Used as the title of the settings dialog and inside the rationale texts; init replaces it,
     * so refreshRationales must rebuild the texts that were built from it at class load.
     */
    private static String appName = "DurgaMata Photo Frames";

    /**
     * Message of the explanation dialog for storage; its first wording is replaced when init calls
     * refreshRationales.
     */
    private static String storageRationale = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
    private static String cameraRationale = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";

    /**
     * Permissions requested by init, in request order; onRequestPermissionsResult pairs result
     * index i with element i, so the list must still be the one init sent when the code-34 result
     * arrives.
     */
    private static ArrayList<PermissionType> pendingPermissions;
    /**
     * True on API 23 (M) and above. It stays false until init runs, so checkStoragePermission
     * called before init reports storage as granted without checking.
     */
    private static boolean runtimePermissions;

    /**
     * Which single permission the code-33 request concerns: 0 write storage, 1 read storage, 2
     * camera, matching the kind argument of showRationaleDialog; the result handler switches on it
     * to choose a callback or message.
     */
    private static int permissionKind;

    /**
     * Each value maps to one manifest permission in requestPermissions and selects the denial
     * message for the code-34 results.
     */
    private enum PermissionType
    {READ, WRITE, CAMERA,}

    /**
     * Rebuilds both rationale strings around the current appName; init calls it right after
     * setting the name.
     */
    private static void refreshRationales()
    {
        storageRationale = "To Get Photos from your device, allow " + appName + " to Access photos";
        cameraRationale = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    }

    /**
     * Calls listener.onGranted at once when both storage permissions are held or permissions are
     * not runtime. Otherwise it records kind 1 and starts the rationale flow, whose outcome comes
     * back through onRequestPermissionsResult and PermissionCallback, not through listener.
     */
    public static void checkStoragePermission(Activity activity, GrantedListener listener)
    {
        String message;
        if ((runtimePermissions) && ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)))
        {
            permissionKind = 1;
            message = storageRationale;
            showRationaleDialog(activity, 1, message);
        }
        else
        {
            listener.onGranted();
        }
    }

    /**
     * Must be called before checkStoragePermission and before any result reaches
     * onRequestPermissionsResult, because it sets runtimePermissions and creates
     * pendingPermissions.
     */
    public static void init(Activity activity, String applicationName)
    {
        appName = applicationName;
        refreshRationales();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to true, so the first launch asks for every missing permission even though
        // shouldShowRequestPermissionRationale is false before any request has been made.
        boolean firstTime = prefs.getBoolean("first_time", true);

        runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Recreated on every call; below API 23 it stays empty and no request is sent.
        pendingPermissions = new ArrayList<>();
        if (!runtimePermissions)
            return;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // After the first launch a missing permission is asked for again only while the system
            // would show a rationale, that is after a plain denial; once the user has chosen not
            // to be asked again that check is false and the permission is left out.
            boolean shouldAdd = false;
            if (firstTime)
                shouldAdd = true;
            else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
                shouldAdd = true;
            if (shouldAdd)
                pendingPermissions.add(PermissionType.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            boolean shouldAdd = false;
            if (firstTime)
                shouldAdd = true;
            else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                shouldAdd = true;
            if (shouldAdd)
            {
                // Storage is queued as READ alone, even when only the write permission is missing.
                pendingPermissions.add(PermissionType.READ);
            }
        }

        // Example: on a first launch with nothing granted the list is [CAMERA, READ], and both are
        // requested together under code 34.
        if (pendingPermissions.size() > 0)
            requestPermissions(activity, pendingPermissions);
        // The flag is cleared even when nothing was requested, so later launches depend on the
        // rationale check alone.
        if (firstTime)
            prefs.edit().putBoolean("first_time", false).apply();
    }

    /**
     * Converts the queued types to manifest names in the same order, so result index i matches
     * types.get(i); code 34 marks this batch request in onRequestPermissionsResult.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> types)
    {
        // An empty list sends no request.
        if (types.size() <= 0)
            return;
        String[] permissions = new String[types.size()];
        for (int i = 0; i < permissions.length; i++)
        {
            PermissionType type = types.get(i);

            if (type == PermissionType.READ)
                permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
            else if (type == PermissionType.WRITE)
                permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            else if (type == PermissionType.CAMERA)
                permissions[i] = Manifest.permission.CAMERA;
        }

        ActivityCompat.requestPermissions(activity, permissions, 34);
    }

    /**
     * kind chooses the permission and the toast shown if the user declines: 0 write storage, 1
     * read storage, 2 camera; any other value keeps read storage with an empty toast. context must
     * be an Activity, since it is cast to one.
     */
    private static void showRationaleDialog(final Context context, int kind, final String message)
    {
        final Activity myActivity = (Activity) context;
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String deniedMessage = "";
        if (kind == 1)
        {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            deniedMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        }
        else if (kind == 0)
        {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            deniedMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
        }
        else if (kind == 2)
        {
            permission = Manifest.permission.CAMERA;
            deniedMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
        }
        // When the system would not show a rationale (no earlier denial, or the user chose not to
        // be asked again), the permission is requested directly under code 33 without the dialog;
        // in the second case the system answers denied at once and the result handler offers the
        // settings dialog.
        if (!(ActivityCompat.shouldShowRequestPermissionRationale(myActivity, permission)))
        {
            ActivityCompat.requestPermissions(myActivity, new String[]{permission}, 33);
            return;
        }

        final String requestedPermission = permission;
        final String deniedToast = deniedMessage;
        // A title-less dialog that can be cancelled, built in code: the message text sits above a
        // row of two text buttons.
        final Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LinearLayout dialogLayout = new LinearLayout(myActivity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundColor(Color.WHITE);

        LinearLayout contentLayout = new LinearLayout(myActivity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setPadding(20, 20, 20, 20);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 20, 0, 10);
        TextView messageText = new TextView(myActivity);
        messageText.setLayoutParams(textParams);
        messageText.setTextColor(Color.BLACK);
        messageText.setGravity(Gravity.CENTER);

        contentLayout.addView(messageText);

        LinearLayout buttonRow = new LinearLayout(myActivity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setBackgroundColor(Color.WHITE);
        // With a weight sum of 2 and each button weighted 1 at zero width, the two buttons share
        // the row width equally.
        buttonRow.setWeightSum(2.0F);

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.setMargins(0, 30, 0, 30);
        buttonRow.setLayoutParams(childParams);

        final TextView notNowText = new TextView(myActivity);
        notNowText.setText("Not Now");
        notNowText.setTextSize(20.0F);

        LinearLayout.LayoutParams notNowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        notNowText.setLayoutParams(notNowParams);
        notNowText.setTextColor(Color.parseColor("#009688"));
        notNowText.setGravity(Gravity.CENTER);
        notNowText.setTypeface(Typeface.DEFAULT_BOLD);

        buttonRow.addView(notNowText);

        final TextView continueText = new TextView(myActivity);
        continueText.setText("Continue");
        continueText.setTextSize(20);
        continueText.setTypeface(Typeface.DEFAULT_BOLD);
        continueText.setGravity(Gravity.CENTER);
        continueText.setTextColor(Color.parseColor("#009688"));

        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        continueText.setLayoutParams(continueParams);
        buttonRow.addView(continueText);

        contentLayout.addView(buttonRow);
        dialog.setContentView(contentLayout);
        messageText.setText(message);

        // Not Now closes the dialog and shows the denial toast without requesting anything; no
        // callback is invoked, so the caller receives no result.
        notNowText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                Toast.makeText(myActivity, deniedToast, Toast.LENGTH_SHORT).show();
            }
        });
        continueText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The finally block posts the request even if dismiss throws. The Handler is
                // created on the thread handling the click, so the request later runs on the UI
                // thread, and its result arrives under code 33.
                try
                {
                    dialog.dismiss();
                }
                finally
                {
                    // request after the dialog has gone
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            ActivityCompat.requestPermissions(myActivity, new String[]{requestedPermission}, 33);
                        }
                    }, 100);
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true when the request code is one this helper sends (33 or 34) and false otherwise.
     * For 34 it only reports denials with toasts; for 33 it uses permissionKind and the first
     * result to drive a callback or further UI.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback)
    {
        if (requestCode == 34)
        {
            // Walks the results in request order; pendingPermissions.get(i) gives the type of
            // permissions[i], which holds only while pendingPermissions is the list init
            // requested.
            for (int i = 0; i < permissions.length; i++)
            {
                String message = null;
                String permission = permissions[i];
                PermissionType type = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    // A denial that can still be asked again gets a toast; a denial marked not to
                    // be asked again gets nothing here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    {
                        switch (type)
                        {
                            case CAMERA:
                                message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                                break;
                            case READ:
                                message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                                break;
                            case WRITE:
                                message = "Sorry.. images can not be stored, please allow storage permission in app settings";
                                break;
                        }
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }
                else if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    boolean isStorage = false;
                    if (type == PermissionType.READ || type == PermissionType.WRITE)
                        isStorage = true;
                    if (isStorage)
                    {
                        message = "";
                        System.out.println(message);
                    }
                }
            }

            // Every code-34 result, granted or denied, returns true without calling callback.
            return true;
        }
        else if (requestCode == 33)
        {
            String errorMessage = null;
            // An interrupted request delivers no results: nothing was granted or denied.
            if (grantResults.length == 0)
                return true;
            // Only the first entry is read, since both code-33 requests in showRationaleDialog ask
            // for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Kinds 0 and 1 both report storage and kind 2 reports camera; any other value
                // calls nothing.
                switch (permissionKind)
                {
                    case 0:
                        callback.onStorageGranted();
                        break;
                    case 1:
                        callback.onStorageGranted();
                        break;
                    case 2:
                        callback.onCameraGranted();
                        break;
                }
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                // If the permission can still be asked for, a toast explains the loss. Otherwise a
                // dialog leads to the app's settings page, where the user can grant it by hand.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]))
                {
                    switch (permissionKind)
                    {
                        case 0:
                            errorMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 1:
                            errorMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                            break;
                        case 2:
                            errorMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                    }
                    if (errorMessage != null)
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
                else
                {
                    String strMsg = null;
                    switch (permissionKind)
                    {
                        case 0:
                            strMsg = "You need to allow Access to Storage for Store images";
                            break;
                        case 1:
                            strMsg = "You need to allow Access to Storage to use your images in this App";
                            break;
                        case 2:
                            strMsg = "You need to allow Access to Camera to capture images in this App ";
                            break;
                    }
                    // An unknown permissionKind leaves strMsg null, so no dialog is shown.
                    if (strMsg == null)
                        return true;
                    showSettingsDialog(activity, strMsg);
                }
            }

            return true;
        }
        else
        {
            // Any other request code calls onDenied and returns false.
            callback.onDenied();
            return false;
        }
    }

    /**
     * Opens the system app-details screen for this package in a new task kept out of history and
     * recents, then toasts a hint to open the Permissions entry. A null activity does nothing.
     */
    private static void openAppSettings(Activity myActivity)
    {
        if (myActivity == null)
            return;
        Intent settingsIntent = new Intent();
        settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setData(Uri.parse("package:" + myActivity.getPackageName()));
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        myActivity.startActivity(settingsIntent);
        Toast.makeText(myActivity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * Shown after a denial marked not to be asked again. OK opens the app settings; Cancel has no
     * listener, so it only closes the dialog.
     */
    private static void showSettingsDialog(final Activity myActivity, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
        dialog.setMessage(message).setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {
                PermissionHelper.openAppSettings(myActivity);
            }
        }).setNegativeButton("Cancel", null).create().show();

    }

    /**
     * Receives success from checkStoragePermission when no request is needed.
     */
    public interface GrantedListener
    {
        void onGranted();
    }


    /**
     * Receives the outcome of code-33 requests from onRequestPermissionsResult; onDenied is called
     * for request codes the helper does not send.
     */
    public interface PermissionCallback
    {
        void onDenied();

        void onStorageGranted();

        void onCameraGranted();
    }
}
