/*
 * Lists the .mp4 files of FileDirs.videoDir in a one-column list built by FilePreviewAdapter, with
 * this fragment as the adapter's selection listener. LoadVideosTask shows a progress dialog, scans
 * the folder off the UI thread through loadVideoPaths, then builds the list and dismisses the
 * dialog on the UI thread. Picking an entry opens VideoPlayActivity with request code 212, and a
 * RESULT_OK reply starts a new scan.
 */
package com.zalritor.appgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalritor.FilePreviewAdapter;
import com.zalritor.R;
import com.zalritor.VideoPlayActivity;
import com.zalritor.config.AdManager;
import com.zalritor.video_maker.media.VideoInfo;
import com.zalritor.video_maker.storage.FileDirs;

import java.io.File;
import java.util.ArrayList;

public class VideoListFragment extends Fragment implements FilePreviewAdapter.FileSelectListener {

    private RecyclerView recyclerView;
    private RelativeLayout mainLayout;
    /**
     * loadVideoPaths swaps in a new list object, so an adapter built before a scan keeps the old
     * list. refreshList always builds a new adapter on the current one.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pip_fragment, container, false);
        recyclerView =  rootView.findViewById(R.id.recyclerView);
        ImageView noImages =  rootView.findViewById(R.id.no_images);
        mainLayout =  rootView.findViewById(R.id.main_layout);
        AdManager.current = AdManager.getInstance().init(getActivity());
        new LoadVideosTask().execute(new Void[0]);
        return rootView;
    }

    @Override
    public void onFileSelected(int position) {
        // position indexes videoPaths, so it relies on refreshList having given the adapter this
        // same list.
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("number", 2);
        // The key equals Intent.EXTRA_TEXT and carries the full file path.
        intent.putExtra("android.intent.extra.TEXT", videoPaths.get(position));
        startActivityForResult(intent, 212);
        // Called after starting the activity, so the new screen enters with translate1/translate2.
        getActivity().overridePendingTransition(R.anim.translate1, R.anim.translate2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 212 is the request code from onFileSelected. Other codes and results are ignored.
        if (requestCode == 212) {
            if (resultCode == Activity.RESULT_OK) {
                new LoadVideosTask().execute(new Void[0]);
            }
        }
    }

    public void loadVideoPaths() {
        this.videoPaths.clear();
        // A new list object replaces the cleared one, so a scan never writes into a list that an
        // existing adapter holds.
        this.videoPaths = new ArrayList<>();
        // Unlike the grid fragments, the folder is not created here, and a missing folder leaves
        // the list empty.
        if (!FileDirs.videoDir.exists()) {
            return;
        }
        File[] myFiles = FileDirs.videoDir.listFiles();
        if (myFiles != null) {
            if (myFiles.length > 0) {
                for (int i = 0; i < myFiles.length; i++) {
                    // Any exception for one file, such as an unreadable source or a non-numeric
                    // duration, skips only that file.
                    try {
                        // A plain substring test: any path containing .mp4 passes, and an
                        // upper-case .MP4 does not.
                        if (myFiles[i].getAbsolutePath().contains(".mp4")) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            String durationText;
                            String videoTitle;
                            try {
                                mediaMetadataRetriever.setDataSource(myFiles[i].getAbsolutePath());
                                durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                videoTitle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            } finally {
                                // Released in finally, so the retriever is freed even when
                                // setDataSource throws.
                                mediaMetadataRetriever.release();
                            }
                            // Files without duration metadata are left out of the list.
                            if (durationText != null) {
                                long videoDuration = Long.parseLong(durationText);
                                // hours counts whole 3600 s blocks and minutes the whole minutes left.
                                // For example, 3,725,000 ms gives hours 1 and minutes 2.
                                long hours = (videoDuration / 1000) / 3600;
                                long minutes = ((videoDuration / 1000) - (hours * 3600)) / 60;
                                VideoInfo videoinfo = new VideoInfo();
                                videoinfo.duration = videoDuration;
                                videoinfo.path = myFiles[i].getAbsolutePath();
                                videoinfo.title = videoTitle;
                                File file1 = new File(videoinfo.path);
                                if (file1.exists()) {
                                    videoPaths.add(videoinfo.path);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * The folder is scanned in the background; refreshList, reached from onPostExecute, builds the
     * list on the UI thread.
     */
    private class LoadVideosTask extends AsyncTask {
        private FilePreviewAdapter adapter;
        private ProgressDialog progressDialog;

        protected Void runInBackground(Void... voidArr) {
            videoPaths.clear();
            loadVideoPaths();
            return null;
        }

        protected void refreshList(Void aVoid) {
            // INVISIBLE hides the list area when the scan found nothing, while keeping its space
            // in the layout.
            mainLayout.setVisibility(videoPaths.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            adapter = new FilePreviewAdapter(getActivity(), VideoListFragment.this, videoPaths);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Closes the dialog opened in onPreExecute; each task run pairs the two calls once.
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        /**
         * The task is a raw AsyncTask, so these overrides take Object. execute(new Void[0]) passes
         * a Void[] as the varargs array, which is why the cast to Void[] holds.
         */
        @Override
        protected Object doInBackground(Object[] objArr) {
            return runInBackground((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            refreshList((Void) obj);
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before the background scan starts, and it needs an attached
            // activity.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading");
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
