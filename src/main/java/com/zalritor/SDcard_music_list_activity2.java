/*
 * Builds a two-line list of the Music folder's .mp3 tracks. loadTracks fills tracks first, each
 * track becomes a row of title and mm:ss length, and a tap hands the track at that row's position
 * to the app.
 */
package com.zalritor;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalritor.video_maker.media.AdHelper;
import com.zalritor.video_maker.storage.FileDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the .mp3 files of the Music folder on external storage. A tap publishes that track through
 * MyApplication.setMusicTrack and finishes with RESULT_OK; back finishes without a result.
 */
public class SDcard_music_list_activity2 extends Activity {

    /**
     * Row positions index straight into this list, so its order must match the rows built in
     * onCreate.
     */
    private ArrayList<AdHelper> tracks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        // Must run before the rows are built; rows are made once from tracks, so a track added
        // later would never appear.
        loadTracks();

        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (AdHelper track : tracks) {
            Map<String, String> row = new HashMap<>();
            row.put("title", track.title);
            // A track without duration metadata keeps the default 0 and shows "00:00"; 200000 ms
            // is 200 s and shows "03:20".
            row.put("duration", FileDirs.formatDuration(track.duration));
            rows.add(row);
        }
        // The from keys map title to text1 and duration to text2 of the platform's two-line row
        // layout.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "duration"}, new int[]{android.R.id.text1, android.R.id.text2}));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position equals the index in tracks because every track got one row, in the same
                // order.
                MyApplication.getInstance().setMusicTrack(tracks.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * One track per .mp3 file of the Music folder. The title falls back to the file name when the
     * file has none; a file whose metadata cannot be read is skipped.
     */
    private void loadTracks() {
        File musicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File[] files = musicFolder.listFiles();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The test is case-insensitive, so "Song.MP3" is kept.
            if (!file.getName().toLowerCase().endsWith(".mp3")) {
                continue;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource throws for a file it cannot read; the catch then skips the file
                // before any track is added.
                retriever.setDataSource(file.getAbsolutePath());
                AdHelper track = new AdHelper();
                track.path = file.getAbsolutePath();
                track.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (track.title == null) {
                    track.title = file.getName();
                }
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    // The value is in milliseconds; a non-numeric one throws
                    // NumberFormatException, caught below, so the track is dropped.
                    track.duration = Long.parseLong(duration);
                }
                tracks.add(track);
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
