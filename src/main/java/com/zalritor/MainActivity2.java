/*
 * Builds a greeting video: a photo chosen by the user sits under one of ten animated scene views,
 * the user can add stickers, text, a background, a frame overlay and a music track, and the result
 * is rendered to an MP4 with ffmpeg. onCreate copies the first bundled ringtone to a temp file,
 * publishes it as the music track, starts it looping and builds the scene view picked by
 * AppUtils.selectedScene. Toolbar taps set selectedTool and play a shared bounce animation whose
 * end listener runs the tool. Saving hands two captured layout bitmaps to the scene view's
 * captureFrames, and frames delivered to onBitmapReady are written as numbered JPEGs. onComplete
 * then starts renderVideo, which loops the music into one audio file, runs ffmpeg over the frame
 * list and audio, registers the output and opens the player.
 */
package com.zalritor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.config.AdManager;
import com.zalritor.crop.CropImageBg;
import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.ringtone.Ringtone;
import com.zalritor.ringtone.RingtoneLoader;
import com.zalritor.video_maker.BitmapStore;
import com.zalritor.video_maker.ImageDirs;
import com.zalritor.video_maker.media.AdHelper;
import com.zalritor.video_maker.util.FfmpegProcessUtils;
import com.zalritor.video_maker.storage.FileDirs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.DrawableSticker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the background picker listener (FrameAdapter2), the frame overlay picker listener
 * (ThumbAdapter) and BitmapCallback, through which captured frames and the end of capture arrive.
 */
public class MainActivity2 extends AppCompatActivity implements View.OnClickListener, FrameAdapter2.FrameSelectListener, ThumbAdapter.ThumbSelectListener, BitmapCallback {

    /**
     * framesScroll and bgScroll are the two sliding pickers, toggled between VISIBLE and
     * INVISIBLE. Opening one hides the other, and onBackPressed closes them before leaving.
     */
    LinearLayout optionsLayout, framesScroll, bgScroll;
    Bitmap defaultBitmap;
    private LinearLayout galleryButton, bgButton, framesButton, stickerButton, textButton, audioButton;
    private RelativeLayout saveLayout;

    RecyclerView framesRecycler, bgRecycler;
    StickerView stickerView;
    ImageView galleryImage, frameView;
    RelativeLayout selectedImageLayout;
    /**
     * frameBitmaps feeds scene 1, bgFrameBitmaps scene 2, bitmapsA scene 3, bitmapsB scene 4 and
     * bitmapsC scene 5. onCreate fills only the list for the chosen scene.
     */
    ArrayList<Bitmap> extraBitmaps, frameBitmaps, bgFrameBitmaps, bitmapsA, bitmapsB, bitmapsC;
    /**
     * selectedIndex is copied from AppUtils.selectedScene in onCreate. selectedIndex + 1 picks the
     * scene (1..10) in onCreate, in setPlaybackPaused and in the save step.
     */
    int screenWidth, screenHeight, selectedIndex;
    Animation slideDownAnim, slideUpAnim;
    private Animation bounceAnim;
    private FrameAdapter2 backgroundAdapter;
    /**
     * Only the scene view that matches selectedIndex + 1 is constructed in onCreate; the other
     * nine fields stay null.
     */
    private RotatingBitmapView rotatingView;
    private BackdropView backdropView;
    private GreetingTextView greetingView;
    private FestiveTextView festiveView;
    private FireworkView fireworkView;
    private FallingDecorView fallingDecorView;
    private HappyDiwaliView happyDiwaliView;
    private ParticleAnimView particleAnimView;
    private FireworkTouchView fireworkTouchView;
    private SparkleOverlayView sparkleView;
    /**
     * Request code for Text_Activity, matched in openSelectedTool and onActivityResult.
     */
    private int textRequestCode = 110;
    /**
     * Set by the first onComplete call so that renderVideo starts only once per activity.
     */
    boolean saveStarted = false;
    /**
     * Passed to FileDirs.createDir at the start of onCreate.
     */
    private String IMAGE_INPUT_DIR = "/.image_input";
    /**
     * Matches ffmpeg progress text such as time=00:00:03.00. parseProgress splits the part after
     * '=' on ':' into hours, minutes and seconds.
     */
    public String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Play/pause state shared by the video clicker toggle and onPause.
     */
    private boolean paused;
    private ImageView playPauseImage;
    /**
     * Starts as an empty player. loadBackgroundMusic swaps in a player for the published track,
     * and onDestroy releases whichever player is current.
     */
    MediaPlayer musicPlayer = new MediaPlayer();
    public boolean musicStarted;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * progressTicks counts passes of the ffmpeg polling loop. lastProgress holds the last parsed
     * percentage, which parseProgress returns for lines without a time value.
     */
    private int progressTicks, lastProgress;
    private TextView percentageText;
    /**
     * outputPath is the MP4 path set in renderVideo and used after rendering. ringtonePath is the
     * asset path of the copied ringtone.
     */
    private String outputPath, ringtonePath, pendingImagePath;
    /**
     * The looped audio written by mergeAudioTrack; renderVideo passes it to ffmpeg as the second
     * input.
     */
    private File audioFile;
    /**
     * Video length in seconds, frames / 15, set at the start of rendering. mergeAudioTrack and
     * parseProgress both depend on it.
     */
    private float videoDuration;
    private View videoClicker;
    private AssetManager assets;
    /**
     * Loaded in onCreate before prepareRingtone(0), which needs at least one entry.
     */
    private List<Ringtone> ringtones;
    private RelativeLayout totalVideoLayout, captureLayout, proLayout, mainFront;
    private CardView cardView;
    /**
     * selectedTool codes: 1 gallery, 2 background, 3 sticker, 4 text, 5 frame overlay, 6 audio, 7
     * save. onClick sets it and the bounce end listener and openSelectedTool read it. stickerSize
     * is set by setFrameSize.
     */
    private int selectedTool, stickerSize;
    //getting bg and frames
    int[] backgroundIds = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4,
            R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10};

    /**
     * Index 0 is the no-frame entry. onThumbSelected uses picker positions directly as indexes,
     * while onFrameSelected shifts background positions by one because position 0 there is the
     * cropped photo.
     */
    int []frameIds = {R.drawable.no_frame,R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4,
            R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8,
            R.drawable.frame_9, R.drawable.frame_10};


    /**
     * Paths of saved frame JPEGs in capture order. Their count sets the video length, and their
     * order is the order in the ffmpeg concat list.
     */
    private ArrayList<String> savedFramePaths = new ArrayList<String>();
    private Integer[] stickerIds = {R.mipmap.sticker1,
            R.mipmap.sticker2,R.mipmap.sticker3,R.mipmap.sticker4,R.mipmap.sticker5,R.mipmap.sticker6,
            R.mipmap.sticker7,R.mipmap.sticker8,R.mipmap.sticker9,R.mipmap.sticker10,
            R.mipmap.sticker11,R.mipmap.sticker12,R.mipmap.sticker13,R.mipmap.sticker14,R.mipmap.sticker15,
            R.mipmap.sticker16,R.mipmap.sticker17,R.mipmap.sticker18,R.mipmap.sticker19,R.mipmap.sticker20,
            R.mipmap.sticker21,R.mipmap.sticker22,R.mipmap.sticker23,R.mipmap.sticker24,R.mipmap.sticker25,
            R.mipmap.sticker26,R.mipmap.sticker27

    };
    /**
     * Appends one line to audio.txt in FileDirs.tempDir, creating the directory and the file when
     * absent. mergeAudioTrack uses it to build the ffmpeg concat list for the audio. IO failures
     * are printed and swallowed, so a caller cannot tell if a line was lost.
     */
    public static void appendAudioLog(String text)
    {
        if (!FileDirs.tempDir.exists())
            FileDirs.tempDir.mkdirs();
        File logFile = new File(FileDirs.tempDir,"audio.txt");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("qqqqqqqqqwwwww        "+e);
        }
    }

    /**
     * Forwards pause/resume to the animated view built in onCreate. selectedIndex + 1 picks which
     * of the ten view fields exists; values outside 1..10 do nothing.
     */
    private void setPlaybackPaused(boolean paused) {

        switch (selectedIndex + 1) {

            case 1:
                rotatingView.setPaused(paused);
                break;

            case 2:
                backdropView.setPaused(paused);
                break;

            case 3:
                greetingView.setPaused(paused);
                break;

            case 4:
                festiveView.setPaused(paused);
                break;

            case 5:
                fireworkView.setPaused(paused);
                break;

            case 6:
                fallingDecorView.setPaused(paused);
                break;

            case 7:
                happyDiwaliView.setPaused(paused);
                break;

            case 8:
                particleAnimView.setPaused(paused);
                break;

            case 9:
                fireworkTouchView.setPaused(paused);
                break;

            case 10:
                sparkleView.setPaused(paused);
                break;
        }
    }

    // Turns ffmpeg's "time=" output into a percentage of the video length
    private int parseProgress(String line) {
        int progress = 0;
        // The pattern is compiled on every call. The loop keeps only the last time value on the
        // line.
        Pattern p = Pattern.compile(timeRegex);
        Matcher m = p.matcher(line);
        // Lines without "time=" return lastProgress, so the bar holds its place instead of
        // dropping to 0 while ffmpeg prints other output.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (m.find()) {
                String timeStr = m.group();
                String val = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] arr = val.split(":");
                // Hours * 3600 + minutes * 60 + seconds gives the elapsed seconds, and the
                // percentage is taken against videoDuration, truncated by the int cast. Example:
                // 90 frames give videoDuration 6.0; time=00:00:03.00 gives 3 * 100 / 6 = 50.
                progress = (int) ((Float.valueOf(arr[0]) * 60 * 60 + Float.valueOf(arr[1]) * 60 + Float.valueOf(arr[2])) * 100 / videoDuration);
            }
            lastProgress = progress;
            return progress;
        }
        return lastProgress;
    }

    /**
     * Copies the bundled ringtone at ringtoneIndex to musicDir/temp.mp3, measures its length and
     * publishes it as the music track in MyApplication. assets and ringtones must be set first.
     * Any exception, including an index outside the list or a missing asset, returns false.
     */
    private boolean prepareRingtone(int ringtoneIndex) {
        FileDirs.musicDir.mkdirs();
        File output = new File(FileDirs.musicDir, "temp.mp3");
        // Removes the copy left by an earlier run before writing the new one.
        if (output.exists()) {
            AppUtils.deleteRecursive(output);
        }
        ringtonePath = "ringtones/" + ringtones.get(ringtoneIndex).getFileName();
        try {
            InputStream inputStream = assets.open(ringtonePath);
            FileOutputStream outputStream = new FileOutputStream(output);
            int readSize;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; the bytes are copied in
            // 1024-byte chunks.
            while ((readSize = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readSize);
            }
            inputStream.close();
            outputStream.close();
            // This player is prepared only as a second source for the duration and is released
            // before returning.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(output.getAbsolutePath());

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            AdHelper audioItem = new AdHelper();
            audioItem.path = output.getAbsolutePath();

            // The length is taken from getMediaDurationMs first, then from the prepared player. If
            // both give 0, finish() is requested, but the method still carries on, publishes the
            // track and returns true.
            long duration = getMediaDurationMs(this, output);
            if (duration != 0) {
                audioItem.duration = duration;
            } else if (mediaPlayer.getDuration() != 0) {
                audioItem.duration = mediaPlayer.getDuration();
            } else {
                finish();
            }
            mediaPlayer.release();
            audioItem.title = "temp";
            // loadBackgroundMusic and mergeAudioTrack both read the track published here.
            MyApplication.getInstance().setMusicTrack(audioItem);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }



    /**
     * Frames are named by frameCounter, so the first frame is <imageDir>/0.jpg and the third is
     * <imageDir>/2.jpg. The path is recorded before the counter moves on, which keeps list order
     * and file numbers aligned.
     */
    private void saveFrame(Bitmap bitmap) {
        String imagePath = ImageDirs.getImageDir() + "/" + frameCounter + ".jpg";
        savedFramePaths.add(imagePath);
        BitmapStore.save(imagePath, bitmap);
        frameCounter++;
    }

    /**
     * Builds the render progress dialog and stores its bar and percentage label in fields, which
     * the render loop updates from the UI thread. It also replaces the progressDialog field.
     */
    private Dialog createProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.download);
        TextView text = progressDialog.findViewById(R.id.textview_dialog);
        percentageText = progressDialog.findViewById(R.id.percentage);
        progressBar = progressDialog.findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        // The dialog cannot be cancelled, so it stays up until the activity finishes after
        // rendering.
        progressDialog.setCancelable(false);
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.transparentDeep));
        progressDialog.getWindow().setBackgroundDrawable(colorDrawable);
        return progressDialog;
    }

    int frameCounter = 0;


    /**
     * Runs rendering off the UI thread: the dialog is swapped before work starts, ffmpeg runs in
     * doInBackground, and the output is registered and opened in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void renderVideo() {
        class StitchVideoTask extends AsyncTask<Void, Integer, Void> {
            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // progressDialog still refers to the frame-capture dialog here;
                // createProgressDialog then replaces it with the render dialog.
                progressDialog.dismiss();
                dialog = createProgressDialog();
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... input) {
                // Frames are played at 15 per second, so 90 saved frames make 6.0 seconds. This
                // must be set before mergeAudioTrack, which loops the music to cover it, and
                // before progress parsing.
                videoDuration = (float) (savedFramePaths.size()) / 15;
                // Used for the input rate: size / (size / 15) works out to 15, for example 90 /
                // 6.0 = 15.0.
                float videoDuration1 = (float) (savedFramePaths.size()) / 15;
                // Runs on this background thread and returns only once the audio ffmpeg run has
                // closed its error stream, so audioFile exists before the main command uses it.
                mergeAudioTrack();
                File merging = new File(FileDirs.tempDir, "video.txt");
                if (FileDirs.videoDir != null && !FileDirs.videoDir.exists()) {
                    FileDirs.videoDir.mkdirs();
                }
                File videoOutput = new File(FileDirs.videoDir, buildVideoFileName());
                outputPath = videoOutput.getAbsolutePath();
                // The concat input reads the frame list at the computed rate, and -safe 0 lets
                // that list hold absolute paths. The looped audio is the second input. Output is
                // 30 fps H.264 yuv420p with stereo audio, and -t cuts everything to videoDuration,
                // which trims the audio loop's overrun.
                String[] command = {FileDirs.getFfmpegPath(MainActivity2.this), "-r", String.valueOf(savedFramePaths.size() / videoDuration1), "-f", "concat", "-safe", "0",
                        "-i", merging.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t",
                        String.valueOf(videoDuration), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};

                Process process = null;
                System.gc();
                try {
                    // The concat list: one line per saved frame, in save order.
                    FileWriter frameList = new FileWriter(merging);
                    // Each frame becomes one concat line of the form file '<path>', in save order.
                    for (String framePath : savedFramePaths) frameList.write("file '" + framePath + "'\n");
                    frameList.close();
                    process = Runtime.getRuntime().exec(command);
                    // The outer loop polls the process; each pass wraps its error stream in a new
                    // reader and reads lines until end of stream.
                    while (!FfmpegProcessUtils.isCompleted(process)) {
                        progressTicks += 1;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        String line = reader.readLine();
                        while (line != null) {
                            int progress = parseProgress(line);
                            // Views can be touched only on the UI thread, so each parsed value is
                            // posted there; progress is captured per line.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setProgress(progress);
                                    }
                                    if (percentageText != null) {
                                        percentageText.setText(progress + "%");
                                    }
                                }
                            });
                            // At 100 percent the process is destroyed and line reading stops.
                            if (progress == 100) {
                                FfmpegProcessUtils.destroy(process);
                                break;
                            }
                            line = reader.readLine();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Destroys the process on every exit path, including after an IOException.
                    FfmpegProcessUtils.destroy(process);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // Registers the file with MediaStore using audio columns with a video/mp4 MIME
                // type; any failure here is ignored and the flow goes on.
                super.onPostExecute(unused);
                try {
                    File videoFile = new File(outputPath);
                    long fileSize = videoFile.length();
                    String artistName = (String) getResources().getText(R.string.artist_name);

                    ContentValues content = new ContentValues();
                    content.put(MediaStore.Audio.Media.DATA, outputPath);
                    content.put(MediaStore.Audio.Media.SIZE, fileSize);
                    content.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4");
                    content.put(MediaStore.Audio.Media.ARTIST, artistName);
                    // Seconds to milliseconds: 6.0 seconds are stored as 6000.0.
                    content.put(MediaStore.Audio.Media.DURATION, videoDuration * 1000);

                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputPath);
                    getContentResolver().insert(uri, content);

                } catch (Exception ex) {
                }
                try {
                    // Asks the media scanner to index the new file as well.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath)));
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opens the player with the MP4 path in EXTRA_TEXT and "number" set to 1, then
                // closes the editor.
                Intent intent = new Intent(MainActivity2.this, VideoPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("number", 1);
                intent.putExtra(Intent.EXTRA_TEXT, outputPath);
                startActivity(intent);
                finish();
            }
        }
        (new StitchVideoTask()).execute();
    }


    //ടെമ്പററി പാത്തിൽ നിന്നും audio variable ലേക്ക്  audio mix ചെയ്യുന്നു
    private void mergeAudioTrack() {
        // audio.txt is the same file appendAudioLog appends to. It is deleted first so the list
        // holds only this run's lines, and the previous audio.mp3 output is deleted too.
        File merging = new File(FileDirs.tempDir, "audio.txt");
        audioFile = new File(FileDirs.audioDir, "audio.mp3");
        audioFile.delete();
        merging.delete();

        File temp = new File(FileDirs.tempDir, "audio.mp3");

        // A music track must already be published, either by prepareRingtone in onCreate or by the
        // music picker, before this runs.
        String trackPath = MyApplication.getInstance().getMusicTrack().path;
        System.out.println("chjvbjf     "+trackPath);

        // copyPath prints and swallows errors, so if the copy fails the length below comes back 0
        // and the list gets a single line.
        copyPath(trackPath, temp.toString());
        long musicLength = getMediaDurationMs(this, temp.toString());
        int noOfLoops = 0;

        // list the track as many times as needed to cover the whole video
        while (true) {
            appendAudioLog(String.format("file '%s'", temp.toString()));
            if (musicLength <= 0 || videoDuration * 1000 <= noOfLoops * musicLength) {
                break;
            }
            noOfLoops++;
        }

        try {
            // -c copy joins the listed copies of the track into audio.mp3 without re-encoding.
            String[] command = {FileDirs.getFfmpegPath(this), "-f", "concat", "-safe", "0", "-i", merging.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};
            Process process = Runtime.getRuntime().exec(command);

            // Reading the error stream to its end keeps ffmpeg from blocking on a full pipe and
            // makes this method wait until that stream closes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line = reader.readLine();

            while (line != null) {
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();

            System.out.println("wwwwwwwwwww     exception     "+e);
        }
    }

    /**
     * Builds the output name from the current time; Locale.ENGLISH keeps the month abbreviation in
     * English whatever the device language. Two saves in the same second produce the same name.
     */
    private String buildVideoFileName() {
//        ഇന്നത്തെ ഡേറ്റിന്റെ നാമത്തിൽ വേരിയബിൾ ഉണ്ടാക്കുന്നു
        return "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    /**
     * Returns a length in milliseconds for a raw resource id (Integer), a path (String) or a File.
     * Other types leave the player without a source, so prepare fails and 0 is returned, as for
     * any other exception. The player is released in every case.
     */
    public long getMediaDurationMs(Context context, Object source) {
        MediaPlayer player = new MediaPlayer();
        try {
            Class<?> sclass = source.getClass();
            if (sclass == Integer.class) {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd((Integer) source);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (sclass == String.class) {
                player.setDataSource((String) source);
            } else if (sclass == File.class) {
                player.setDataSource(((File) source).getAbsolutePath());
            }
            player.prepare();
            // MediaPlayer reports -1 when no length is known, which is why callers test for values
            // <= 0 or for 0.
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /**
     * Loads the track published in MyApplication into musicPlayer, looping, and releases the
     * player it replaces. MediaPlayer.create returns null when the source cannot be opened; the
     * current player is then kept.
     */
    private void loadBackgroundMusic() {

        AdHelper audioItem = MyApplication.getInstance().getMusicTrack();
        if (audioItem != null) {
//            MP3 ഫയൽ ലോഡ് ചെയ്യുന്നു
            MediaPlayer created = MediaPlayer.create(MainActivity2.this, Uri.parse(audioItem.path));
            if (created != null) {
                musicPlayer.release();
                musicPlayer = created;
                musicPlayer.setLooping(true);
            }
            try {
                musicPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFrameSelected(int position) {

        // Position 0 shows the cropped photo; position p shows backgroundIds[p - 1], so position 1
        // shows bg_1 and position 3 shows bg_3.
        if (position == 0) {
            galleryImage.setImageBitmap(CropImageBg.croppedBitmap);
        } else galleryImage.setImageResource(backgroundIds[position - 1]);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The frame store directory is created on demand before each frame is saved.
        if (FileDirs.tempDir == null || !FileDirs.tempDir.exists()) {
            FileDirs.tempDir.mkdirs();
        }
        saveFrame(bitmap);
    }

    /**
     * Creates the destination's parent directories and the file, then copies the whole source
     * through file channels. Both channels are closed in finally even if the transfer throws, and
     * IOException reaches the caller.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists())
            destFile.createNewFile();

        FileChannel source = null, destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null)
                source.close();

            if (destination != null)
                destination.close();
        }
    }

    /**
     * A directory is walked recursively and every child is passed the same destination path; a
     * plain file is copied with copyFile. Exceptions are printed, not rethrown.
     */
    public void copyPath(String source, String destination){
        try{
            File sourceLocation = new File(source);
            File targetLocation = new File(destination);

            if (sourceLocation.isDirectory()) {
                String[] children = sourceLocation.list();
                for (int i = 0; i < children.length; i++) {
                    copyPath(
                            new File(sourceLocation, children[i]).getPath(),
                            targetLocation.getPath());
                }

            } else {
                copyFile(sourceLocation, targetLocation);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onThumbSelected(int position) {
        if(position == 0){
            // Resource 0 clears the overlay; any other position p shows frameIds[p], for example 2
            // shows frame_2.
            frameView.setImageResource(0);
        }
        else
            frameView.setImageResource(frameIds[position]);
    }

    /**
     * Only stickerSize is set, to half the screen width: 1080 px gives 540. The bitmap's width and
     * height do not affect the result.
     */
    public void setFrameSize(Bitmap stickerHolder) {
        int stickerW, stickerH;
        stickerW = stickerHolder.getWidth();
        stickerH = stickerHolder.getHeight();
        stickerSize = -1;

        stickerSize = (int) (screenWidth / 2f);
    }

    /**
     * Wraps the bitmap in a DrawableSticker tagged "stickerSymbol" and leaves the sticker view
     * unlocked so it can be moved and resized.
     */
    public void addStickerBitmap(Bitmap image) {
        stickerView.setLocked(false);

        DrawableSticker bitmapSticker = new DrawableSticker(image);

        stickerView.addSticker(bitmapSticker, "stickerSymbol");
        stickerView.setLocked(false);
    }


    @Override
    public void onComplete() {
        // Later calls do nothing once saveStarted is set. The dismissed dialog is the
        // frame-capture dialog shown in the save step.
        if (!saveStarted) {
            saveStarted = true;
            progressDialog.dismiss();
            renderVideo();
        }
    }

    /**
     * Returns the smallest sub-bitmap holding every pixel with alpha above 0, or null when there
     * is none. Every pixel is read with getPixel, so the cost grows with width * height;
     * loadStickerAsync runs this on a background thread. Example: a 100x100 bitmap with visible
     * pixels only in x 10..19, y 30..49 yields a 10x20 crop at (10, 30).
     */
    Bitmap trimTransparentEdges(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        int left = width, top = height;
        int right = -1, bottom = -1;

        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int.
                int alpha = (source.getPixel(x, y) >> 24) & 0xFF;
                if (alpha > 0) { // not fully transparent
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }

        // The bounds start inverted (left = width, right = -1), so they stay inverted when no
        // visible pixel was found.
        if (right < left || bottom < top) {
            // Empty or fully transparent
            return null;
        }

        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Does nothing before the sticker view is bound.
     */
    public void clearStickerSelection() {
        if (stickerView != null) {
            stickerView.setLocked(false);
            stickerView.clearSelection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery pick: the DATA column gives the file path, which CropImageBg receives under
        // "jiji" with a square aspect of screenWidth by screenWidth; the crop returns as request
        // 200.
        if (requestCode == 100 && data != null) {
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumn[0]);
                    String imagePath = c.getString(columnIndex);
                    c.close();

                    Intent intent = new Intent(getApplicationContext(), CropImageBg.class);
                    intent.putExtra("jiji", imagePath);
                    intent.putExtra("finishval", 0);
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", screenWidth);
                    intent.putExtra("aspectY", screenWidth);
                    startActivityForResult(intent, 200);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Return from ImagviewMoving: the cropped photo is shown and the background picker is
        // refreshed, so its position 0 shows the new crop.
        if (requestCode == 304) {
            if (resultCode == RESULT_OK) {
                galleryImage.setImageBitmap(CropImageBg.croppedBitmap);
                backgroundAdapter.refresh();
            }
        }
        // Builds a text sticker copying text, gradient shader if any, shadow and typeface from
        // Text_Activity.mainTextView.
        if (requestCode == textRequestCode && resultCode == RESULT_OK) {
            Boolean hasText = data.getExtras().getBoolean("text", false);
            if (hasText) {
                com.xiaopo.flying.sticker.TextSticker textSticker = new com.xiaopo.flying.sticker.TextSticker(this);
                textSticker.setText(Text_Activity.mainTextView.getText());

                if(Text_Activity.mainTextView.getPaint().getShader()!=null){
                    Shader shader = Text_Activity.mainTextView.getPaint().getShader();
                    textSticker.setShader(shader);
                }

                int shadowColor = Text_Activity.mainTextView.getShadowColor();
                float dx = Text_Activity.mainTextView.getShadowDx();
                float dy = Text_Activity.mainTextView.getShadowDy();
                float radius = Text_Activity.mainTextView.getShadowRadius();

                textSticker.setShadowLayer(radius,dx,dy,shadowColor);

                textSticker.setTypeface(Text_Activity.mainTextView.getTypeface());

                // setConstrained and setAlpha act on the whole sticker view, so the text view's
                // alpha also applies to stickers that were already placed.
                stickerView.setConstrained(true);
                stickerView.setAlpha(Text_Activity.mainTextView.getAlpha());

                // The text is sized to fit before the sticker is added.
                textSticker.resizeText();
                stickerView.addSticker(textSticker,"text");
                stickerView.setLocked(false);
            }
        }
        // With a nonzero selectedScene the cropped image is used directly; with 0 the user is first
        // sent to ImagviewMoving, which returns as 304.
        if (requestCode == 200 && resultCode == RESULT_OK){
            // AppUtils.resultBitmap is set before the branch, so ImagviewMoving can use it when
            // the scene is 0.
            AppUtils.resultBitmap = CropImageBg.croppedBitmap;
            if(AppUtils.selectedScene!=0){
                galleryImage.setImageBitmap(CropImageBg.croppedBitmap);
                backgroundAdapter.refresh();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), ImagviewMoving.class);
                intent.putExtra("go", false);
                startActivityForResult(intent,304);
            }
        }
        // Any non-null result, whatever its resultCode, loads the sticker held in
        // Stickers.selectedSticker.
        if(requestCode == 333 && data != null){

            if (data != null) {
                loadStickerAsync();
            }
        }
        // Runs for any result from the music picker: the published track is reloaded, so if the
        // picker did not publish a new one the same file comes back. The new player is set up but
        // not started here.
        if(requestCode == 101){
            loadBackgroundMusic();
            musicPlayer.setLooping(true);
            musicStarted = true;
        }
    }

    /**
     * Trims the selected sticker on a background thread, then adds it and closes the loading
     * dialog on the UI thread.
     */
    private void loadStickerAsync() {
        class LoadStickerTask extends AsyncTask<Void, Void, Void> {
            Bitmap image;
            Dialog loading;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = AppUtils.createDialog(MainActivity2.this,"Loading");
                loading.show();
            }
            @Override
            protected Void doInBackground(Void... input) {
                image = trimTransparentEdges(Stickers.selectedSticker);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                addStickerBitmap(image);
                loading.dismiss();
            }
        }
        (new LoadStickerTask()).execute();
    }

    /**
     * The listener is set before any show, so closing an ad reloads the next one and then opens
     * the chosen tool. An ad is shown only on the first use when repeatAds is false, or after
     * the first use when it is true; otherwise the tool opens at once.
     */
    private void showAdThenNext() {
        if (HomeScreenActivity.interstitialAd != null) {
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.adTimer.start();
                    // After an ad closes, the count is raised, the ad timer started, a new ad
                    // requested and the chosen tool opened, so the tool opens only after the ad is
                    // gone.
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adRequest);
                    openSelectedTool();
                }
            });
        }

        if ((HomeScreenActivity.repeatAds == false && HomeScreenActivity.adShownCount == 0)||(HomeScreenActivity.repeatAds == true && HomeScreenActivity.adShownCount > 0)) {


            if (HomeScreenActivity.interstitialAd == null) {
                openSelectedTool();
                return;
            }
            // An ad that has not finished loading is skipped and the tool opens at once.
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();

            } else {
                openSelectedTool();
            }

        } else {
            openSelectedTool();
        }

    }
    /**
     * Maps tool 3 to Stickers (333), 4 to Text_Activity (110) and 6 to the music list (101); other
     * tool codes open nothing. Results come back through onActivityResult.
     */
    private void openSelectedTool() {
        Intent i = null;

        switch (selectedTool){
            case 3:
                i = new Intent(getApplication(), Stickers.class);
                startActivityForResult(i, 333);
                break;
            case 4:
                i = new Intent(MainActivity2.this, Text_Activity.class);
                startActivityForResult(i, textRequestCode);
                break;
            case 6:
                i = new Intent(getApplicationContext(), SDcard_music_list_activity2.class);
                startActivityForResult(i, 101);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes one open picker, the frames picker first; the activity is left only
        // when both are hidden.
        if (framesScroll.getVisibility() == View.VISIBLE) {
            framesScroll.startAnimation(slideDownAnim);
            framesScroll.setVisibility(View.INVISIBLE);
            return;
        }
        if (bgScroll.getVisibility() == View.VISIBLE) {
            bgScroll.startAnimation(slideDownAnim);
            bgScroll.setVisibility(View.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each button sets selectedTool, bounces itself and clears the bounce from the others. The
        // tool itself runs when the bounce ends, in the listener set up in onCreate.
        switch (v.getId()) {
            case R.id.change_gal_img:
                selectedTool = 1;
                galleryButton.startAnimation(bounceAnim);
                bgButton.clearAnimation();
                framesButton.clearAnimation();
                textButton.clearAnimation();
                stickerButton.clearAnimation();
                audioButton.clearAnimation();
                saveLayout.clearAnimation();
                break;
            case R.id.change_bg:
                selectedTool = 2;
                bgButton.startAnimation(bounceAnim);
                galleryButton.clearAnimation();
                framesButton.clearAnimation();
                textButton.clearAnimation();
                stickerButton.clearAnimation();
                audioButton.clearAnimation();
                saveLayout.clearAnimation();
                break;
            case R.id.frames_selection_button:
                selectedTool = 5;
                framesButton.startAnimation(bounceAnim);
                galleryButton.clearAnimation();
                textButton.clearAnimation();
                stickerButton.clearAnimation();
                bgButton.clearAnimation();
                audioButton.clearAnimation();
                saveLayout.clearAnimation();
                break;
            case R.id.text_stickers:
                selectedTool = 4;
                textButton.startAnimation(bounceAnim);
                galleryButton.clearAnimation();
                framesButton.clearAnimation();
                stickerButton.clearAnimation();
                bgButton.clearAnimation();
                audioButton.clearAnimation();
                saveLayout.clearAnimation();
                break;
            case R.id.sticker_button:
                selectedTool = 3;
                stickerButton.startAnimation(bounceAnim);
                galleryButton.clearAnimation();
                framesButton.clearAnimation();
                textButton.clearAnimation();
                bgButton.clearAnimation();
                audioButton.clearAnimation();
                saveLayout.clearAnimation();
                break;
            case R.id.audio_button:
                selectedTool = 6;
                audioButton.startAnimation(bounceAnim);
                galleryButton.clearAnimation();
                framesButton.clearAnimation();
                textButton.clearAnimation();
                stickerButton.clearAnimation();
                bgButton.clearAnimation();
                saveLayout.clearAnimation();
                break;
            case R.id.savelayout:
                selectedTool = 7;
                saveLayout.startAnimation(bounceAnim);
                audioButton.clearAnimation();
                galleryButton.clearAnimation();
                framesButton.clearAnimation();
                textButton.clearAnimation();
                stickerButton.clearAnimation();
                bgButton.clearAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The input image directory is created before any view work.
        FileDirs.createDir(IMAGE_INPUT_DIR);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 7 - 6, screenWidth / 7 - 6);
        params.setMargins(screenWidth / 42, screenWidth / 42, screenWidth / 42, 0);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 6 - 6);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        extraBitmaps = new ArrayList<Bitmap>();
        bgFrameBitmaps = new ArrayList<Bitmap>();
        bitmapsA = new ArrayList<>();
        bitmapsB = new ArrayList<>();
        bitmapsC = new ArrayList<>();

        optionsLayout = findViewById(R.id.options_lay);
        saveLayout = findViewById(R.id.savelayout);
        galleryButton = findViewById(R.id.change_gal_img);
        bgButton = findViewById(R.id.change_bg);
        framesButton = findViewById(R.id.frames_selection_button);
        textButton = findViewById(R.id.text_stickers);
        stickerButton = findViewById(R.id.sticker_button);
        audioButton = findViewById(R.id.audio_button);
        bgScroll = findViewById(R.id.bg_scroll);
        framesScroll = findViewById(R.id.frames_scroll);
        bgRecycler = findViewById(R.id.bg_layout);
        framesRecycler = findViewById(R.id.frames_layout);
        stickerView = findViewById(R.id.sticker_view);
        // The sticker view starts unlocked so stickers can be moved; the empty edit callback
        // ignores selection changes.
        stickerView.setLocked(false);
        stickerView.setEditInterface(new StickerView.EditInterface() {

            @Override
            public void onSelectionChanged(boolean show, com.xiaopo.flying.sticker.Sticker info) {

            }
        });

        galleryImage = findViewById(R.id.gallery_image);
        frameView = findViewById(R.id.frame_view);

        selectedImageLayout = findViewById(R.id.selectedimagelay);
        try {
            galleryImage.setImageBitmap(CropImageBg.croppedBitmap);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
        }
        // Fixes the scene for this activity; later changes to AppUtils.selectedScene do not affect
        // it.
        selectedIndex = AppUtils.selectedScene;
        galleryButton.setOnClickListener(this);
        bgButton.setOnClickListener(this);
        framesButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        audioButton.setOnClickListener(this);

        // Sets stickerSize to half the screen width.
        setFrameSize(BitmapFactory.decodeResource(getResources(),R.drawable.bg_1));

        Bitmap fireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fire);
        // Width is cut to a quarter and height to a third, for example 400x300 becomes 100x100;
        // the two fire bitmaps feed scenes 6 and 7.
        Bitmap newFireBitmap = Bitmap.createScaledBitmap(fireBitmap, fireBitmap.getWidth()/4, fireBitmap.getHeight()*1/3,false);

        Bitmap fireBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.fire1);
        Bitmap newFireBitmap1 = Bitmap.createScaledBitmap(fireBitmap1, fireBitmap1.getWidth()/3, fireBitmap1.getHeight()*1/2,false);


        Bitmap lantern = BitmapFactory.decodeResource(getResources(), R.drawable.lantern1);
        Bitmap diwaliGreet = BitmapFactory.decodeResource(getResources(), R.drawable.diwali1);
        // The greeting art is scaled to a full-width square for scene 9, and the fall art to two
        // thirds of the width (1080 px gives 720) for scene 10. These are decoded whatever scene
        // is chosen.
        Bitmap diwaliGreetScaled = Bitmap.createScaledBitmap(diwaliGreet, screenWidth, screenWidth,true);

        Bitmap fallBase = BitmapFactory.decodeResource(getResources(), R.drawable.dwl_fall_10);
        Bitmap fallBaseScaled = Bitmap.createScaledBitmap(fallBase, (int)(screenWidth/1.5), (int)(screenWidth/1.5), true);

        frameBitmaps = new ArrayList<>();
        videoClicker = findViewById(R.id.video_clicker);

        playPauseImage = findViewById(R.id.ivPlayPause);
        playPauseImage.setImageResource(R.drawable.ic_round_pause);

        // Tapping the video toggles paused, swaps the icon and pauses or resumes both the music
        // and the scene view; any sticker selection is cleared first.
        videoClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerSelection();
                if (paused == false) {
                    paused = true;
                    playPauseImage.setImageResource(R.drawable.ic_play_button);
                    musicPlayer.pause();
                    setPlaybackPaused(true);
                } else {
                    paused = false;
                    playPauseImage.setImageResource(R.drawable.ic_round_pause);
                    musicPlayer.start();
                    setPlaybackPaused(false);
                }
            }
        });

        cardView = findViewById(R.id.cardview);

        mainFront = findViewById(R.id.mainfront);

        totalVideoLayout = findViewById(R.id.total_video_view);

        captureLayout = findViewById(R.id.capture_layout);

        RelativeLayout.LayoutParams cardLayParam = new RelativeLayout.LayoutParams(screenWidth,screenWidth);
        cardLayParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        // ringtones and assets must be set before prepareRingtone, which reads both.
        ringtones = RingtoneLoader.listRingtones(this);
        assets = getAssets();
        // With no track to loop under the frames the video cannot be made, so the editor closes.
        if (!prepareRingtone(0)) {
            finish();
        }
        // Loads the track that prepareRingtone just published and starts it.
        loadBackgroundMusic();
        musicPlayer.start();

        // The card is a centred square 6 px narrower than the screen.
        RelativeLayout.LayoutParams cardViewParams = new RelativeLayout.LayoutParams(screenWidth-6,screenWidth-6);
        cardViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        cardView.setLayoutParams(cardViewParams);

        proLayout = findViewById(R.id.proRelative);

        // Touching the photo area clears any sticker selection; returning false lets the touch
        // continue to other handlers.
        selectedImageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearStickerSelection();
                return false;
            }
        });

        // The background picker uses backgroundIds and the frame picker uses frameIds; both report
        // taps to this activity.
        backgroundAdapter = new FrameAdapter2(this, backgroundIds);
        LinearLayoutManager bgHorizontalManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgHorizontalManager);
        bgRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.setListener(this);

        ThumbAdapter thumbAdapter = new ThumbAdapter(this ,frameIds);
        LinearLayoutManager thumbManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        framesRecycler.setLayoutManager(thumbManager);
        framesRecycler.setAdapter(thumbAdapter);

        thumbAdapter.setListener(this);

        // Builds the bitmaps and the view for the chosen scene only and adds the view to
        // mainFront.
        switch (selectedIndex + 1){
            case 1:
                //1st frame writing
                for (int k : AppUtils.fallFrameSetA) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), k);
                    Bitmap bitmap = Bitmap.createScaledBitmap(b, screenWidth, screenWidth, true);
                    frameBitmaps.add(bitmap);
                }
                rotatingView = new RotatingBitmapView(this, frameBitmaps);
                mainFront.addView(rotatingView);
                break;
            case 2:
                // 2nd frame writing
                for (int i = 0; i < AppUtils.fallFrameSetB.length; i++) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppUtils.fallFrameSetB[i]);

                    // Only the third bitmap of scene 2 is scaled down to a quarter-width square.
                    if(i == 2){
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth/4, screenWidth/4,true);
                    }
                    bgFrameBitmaps.add(bitmap);
                }
                backdropView = new BackdropView(this, bgFrameBitmaps, screenWidth, screenWidth, defaultBitmap);
                mainFront.addView(backdropView);
                break;
            case 3:

                for (int i : AppUtils.fallFrameSetC) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), i);
                    bitmapsA.add(bitmap);
                }
                greetingView = new GreetingTextView(this,screenWidth, bitmapsA, defaultBitmap);
                mainFront.addView(greetingView);
                break;
            case 4:

                for (int i = 0 ;i <AppUtils.frameSetD.length ; i ++ ) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppUtils.frameSetD[i]);
                    // alpha is passed to applyAlpha (230, 235, 240, 245, 250) and hue to
                    // applyHueRotation (100 to 500 in steps of 100).
                    int alpha = 230;
                    int hue = 100;
                    // Each pass works on the previous pass's output, so the five variants build on
                    // one another. After the loop, bitmap holds the fifth variant, and the add
                    // below appends it again: the list starts with six entries from index 0, and
                    // frameSetD[1], scaled to a quarter width, lands at index 6.
                    if (i == 0) {
                        // adds five extra variants of the first bitmap
                        for (int j = 0; j < 5; j++) {
                            bitmap = AppUtils.applyAlpha(bitmap, alpha);
                            bitmap = AppUtils.applyHueRotation(bitmap,hue);
                            bitmapsB.add(bitmap);
                            hue+=100;
                            alpha+=5;
                        }
                    }
                    if(i == 1){
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth/4, screenWidth/4,true);
                    }
                    bitmapsB.add(bitmap);
                }
                festiveView = new FestiveTextView(this, screenWidth, bitmapsB, defaultBitmap);
                mainFront.addView(festiveView);
                break;
            case 5:

                for (int i = 0 ;i <AppUtils.frameSetE.length ; i ++ ) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppUtils.frameSetE[i]);
                    // Index 0 yields variants with alpha 205, 215, 225, 235 and 245, each built
                    // from the one before, and the fifth is added once more after the loop. Index
                    // 1 is scaled to a full-width square.
                    int alpha = 205;
                    if (i == 0) {
                        for (int j = 0; j < 5; j++) {
                            bitmap = AppUtils.applyAlpha(bitmap, alpha);
                            bitmapsC.add(bitmap);
                            alpha += 10;
                        }

                    }
                    if(i == 1){
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth,true);
                    }
                    bitmapsC.add(bitmap);
                }
                fireworkView = new FireworkView(this, bitmapsC, screenWidth, defaultBitmap);
                mainFront.addView(fireworkView);
                break;
            case 6:
                // Scenes 6 to 10 take the bitmaps prepared above instead of a list.
                fallingDecorView = new FallingDecorView(this, screenWidth, newFireBitmap, newFireBitmap1, defaultBitmap);
                mainFront.addView(fallingDecorView);
                break;
            case 7:
                happyDiwaliView = new HappyDiwaliView(this, screenWidth, newFireBitmap, newFireBitmap1, defaultBitmap);
                mainFront.addView(happyDiwaliView);
                break;
            case 8:
                particleAnimView = new ParticleAnimView(this, lantern, defaultBitmap, screenWidth);
                mainFront.addView(particleAnimView);
                break;
            case 9:
                fireworkTouchView = new FireworkTouchView(this, defaultBitmap, diwaliGreetScaled, screenWidth);
                mainFront.addView(fireworkTouchView);
                break;
            case 10:
                sparkleView = new SparkleOverlayView(this, defaultBitmap, fallBaseScaled, screenWidth);
                mainFront.addView(sparkleView);
                break;
        }

        // Tool actions run when the bounce ends, so the bounce plays in full before a picker or
        // screen opens.
        bounceAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent i;
                switch (selectedTool) {
                    case 1:
                        clearStickerSelection();

                        try {
                            // The external image store is tried first, then the internal one; a
                            // toast appears when neither can be picked from.
                            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, 100);
                        } catch (ActivityNotFoundException e) {
                            try {
                                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                                startActivityForResult(i, 100);
                            } catch (ActivityNotFoundException e2) {
                                Toast.makeText(getApplicationContext(), "Gallery Activity Not Found", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case 2:
                        clearStickerSelection();
                        // The background and frame tools toggle their own picker and first hide
                        // the other one.
                        if (framesScroll.getVisibility() == View.VISIBLE) {
                            framesScroll.startAnimation(slideDownAnim);
                            framesScroll.setVisibility(View.INVISIBLE);
                        }
                        if (bgScroll.getVisibility() == View.INVISIBLE) {
                            bgScroll.startAnimation(slideUpAnim);
                            bgScroll.setVisibility(View.VISIBLE);
                        } else {
                            bgScroll.startAnimation(slideDownAnim);
                            bgScroll.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 5:
                        clearStickerSelection();
                        if (bgScroll.getVisibility() == View.VISIBLE) {
                            bgScroll.startAnimation(slideDownAnim);
                            bgScroll.setVisibility(View.INVISIBLE);
                        }
                        if (framesScroll.getVisibility() == View.INVISIBLE) {
                            framesScroll.startAnimation(slideUpAnim);
                            framesScroll.setVisibility(View.VISIBLE);
                        } else {
                            framesScroll.startAnimation(slideDownAnim);
                            framesScroll.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                        clearStickerSelection();
                        showAdThenNext();
                        break;
                     case 6:
                        clearStickerSelection();

                        // pendingImagePath is cleared before the music picker flow starts.
                        pendingImagePath = null;
                        showAdThenNext();

                        break;
                    case 7:
                        // Save: pickers are hidden and the sticker selection cleared so they do
                        // not show in the captures, and the scene is resumed. Each layout's
                        // drawing cache is enabled only long enough to copy it into a screenWidth
                        // square.
                        if (framesScroll.getVisibility() == View.VISIBLE) {
                            framesScroll.setVisibility(View.INVISIBLE);
                        }
                        if (bgScroll.getVisibility() == View.VISIBLE) {
                            bgScroll.setVisibility(View.INVISIBLE);
                        }
                        clearStickerSelection();
                        setPlaybackPaused(false);
                        selectedImageLayout.setDrawingCacheEnabled(true);
                        Bitmap selectedImageLayoutBitmap = Bitmap.createScaledBitmap(selectedImageLayout.getDrawingCache(), screenWidth, screenWidth, true);
                        selectedImageLayout.setDrawingCacheEnabled(false);
                        captureLayout.setDrawingCacheEnabled(true);
                        Bitmap captureLayoutBitmap = Bitmap.createScaledBitmap(captureLayout.getDrawingCache(), screenWidth, screenWidth, true);
                        captureLayout.setDrawingCacheEnabled(false);
                        // The music is stopped rather than paused; a stopped MediaPlayer must be
                        // prepared again before it can play.
                        musicPlayer.stop();

                        // The chosen scene gets both captures; its frames then arrive through
                        // onBitmapReady and onComplete.
                        switch(selectedIndex + 1){
                            case 1:
                                rotatingView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 2:
                                backdropView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 3:
                                 greetingView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 4:
                                festiveView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 5:
                                fireworkView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 6:
                                fallingDecorView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 7:
                                happyDiwaliView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 8:
                                particleAnimView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 9:
                                fireworkTouchView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                            case 10:
                                sparkleView.captureFrames(captureLayoutBitmap, selectedImageLayoutBitmap);
                                break;
                        }

                        playPauseImage.setImageResource(R.drawable.ic_round_pause);
                        // This dialog stays up until onComplete dismisses it.
                        progressDialog = AppUtils.createDialog(MainActivity2.this, "Creating Frames");
                        progressDialog.show();
                        break;

                }
            }

        });
        // Initialises the shared ad manager with the application context.
        AdManager.current = AdManager.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only when music is playing. The state and icon become paused, and nothing resumes
        // playback automatically on return.
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
            paused = true;
            playPauseImage.setImageResource(R.drawable.ic_play_button);
            setPlaybackPaused(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever player musicPlayer holds at this point.
        musicPlayer.release();
    }

}
