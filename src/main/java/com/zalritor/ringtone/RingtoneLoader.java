/*
 * Builds one Ringtone for each entry in the app's "ringtones" asset folder.
 */
package com.zalritor.ringtone;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声读取
 */
public class RingtoneLoader {

    public static String FOLDER_NAME = "Ringtones";

    public static List<Ringtone> listRingtones(Context context) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            // If listing fails, the exception is printed and an empty list is returned.
            String[] fileNames = context.getAssets().list("ringtones");
            for (String fileName : fileNames) ringtones.add(new Ringtone(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ringtones;
    }
}
