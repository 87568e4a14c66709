package com.zalritor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalritor.crop.CropImageBg;
import com.zalritor.video_maker.BitmapStore;
import com.zalritor.video_maker.storage.FileDirs;

import java.io.File;
import java.util.Random;

/**
 * Frame editor. The frame chosen in DiwaliFramesSelection ("imagepathvalpos") lies over a photo
 * picked from the gallery. Save writes the square as a JPEG into FileDirs.frameDir and opens the
 * share screen with it.
 */
public class DiwaliPhotoFrames extends Activity {

    int[] frameIds = {R.drawable.vfg1, R.drawable.vfg2, R.drawable.vfg3,
            R.drawable.vfg4, R.drawable.vfg5, R.drawable.vfg6, R.drawable.vfg7,
            R.drawable.vfg8, R.drawable.vfg9, R.drawable.vfg10};
    RelativeLayout frameLayout;
    ImageView photoImage, frameImage;
    File savedFile;
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_frames);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // The photo and the frame share one square, the screen width on each side.
        frameLayout = findViewById(R.id.frame_lay);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        frameLayout.setLayoutParams(params);

        photoImage = findViewById(R.id.photo_image);
        frameImage = findViewById(R.id.frame_image);
        frameImage.setImageResource(frameIds[getIntent().getIntExtra("imagepathvalpos", 0)]);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Gallery Activity Not Found", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
                frameLayout.draw(new Canvas(bitmap));
                saveBitmap(bitmap);
                openShare();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked Uri is turned into a file path through the DATA column, as Videos_preview does.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                Bitmap bitmap = CropImageBg.decodeScaled(picturePath, screenWidth);
                if (bitmap != null) {
                    photoImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Same naming, JPEG quality and media scan as DiwaliPhotoGreetings, into FileDirs.frameDir.
     */
    private void saveBitmap(Bitmap bitmap) {
        do {
            savedFile = new File(FileDirs.frameDir, "Happy Diwali-" + new Random().nextInt(10000) + ".jpg");
        } while (savedFile.exists());

        savedFile.getParentFile().mkdirs();
        BitmapStore.save(savedFile.getPath(), bitmap);
        // The media scanner makes the file show up in gallery apps.
        MediaScannerConnection.scanFile(this, new String[]{savedFile.toString()}, null, null);
    }

    /**
     * Opens DiwaliPhotoShare on the saved file with the extras DiwaliPhotoGreetings gives it,
     * then closes.
     */
    private void openShare() {
        Intent intent = new Intent(DiwaliPhotoFrames.this, DiwaliPhotoShare.class);
        intent.putExtra("uripath", savedFile.getAbsolutePath());
        intent.putExtra("value", 1);
        startActivityForResult(intent, 470);
        finish();
    }
}
