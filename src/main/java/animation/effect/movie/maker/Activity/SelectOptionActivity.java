/*
 * Start screen for making a video from one photo or from many. The multiple option clears music
 * and the break flag, shows an interstitial, then opens GalleryActivity. The single option runs a
 * chain: EasyImage picks a photo, onPhotosReturned sends it to UCrop for a square crop, and the
 * crop result comes back to onActivityResult. ProcessSelectedPhotoTask then scales the crop to 480
 * by 480, writes it to private storage and, after an interstitial, opens SelectEffectActivity with
 * its path. Each time the screen returns, onResume resets the shared selection state in
 * MyApplication and deletes temporary files from earlier runs.
 */
package animation.effect.movie.maker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.TaskDto;

import com.pesonal.adsdk.AppManage;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class SelectOptionActivity extends BaseActivity {

    /**
     * File name in the cache directory that UCrop writes the cropped photo to.
     */
    public static String CROPPED_IMAGE_NAME = "CropImage.jpg";
    LinearLayout singleRL, multipleRL;
    private String photoPath;
    private Bitmap userSelectedBitmap;
    private static final String LOG_TAG = "animation.effect.movie.maker.Activity.SelectOptionActivity";
    protected ProgressDialog progressDialog;

    /**
     * Writes bitmap as a PNG at full quality into an app-private folder from getDir, which Android
     * creates if it is missing, and returns the file path; any failure is logged and rethrown to
     * the caller.
     */
    public static String writeImageToInternalStorage(Context ctx, Bitmap bitmap, String folderName, String fileName) throws Throwable {

        Log.i(LOG_TAG, "Start to save image to internal storage (mode private)...");
        ContextWrapper cw = new ContextWrapper(ctx);
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);

        File myPath = new File(directory, fileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(myPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Setting fos to null after a successful close keeps the finally block from closing it
            // a second time.
            fos = null;
            return myPath.getPath();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error while closing file output stream!", e);
            throw e;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while saving image to internal storage!", e);
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error while closing file output stream!", e);
                throw e;
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        // Here the bitmap is scaled to an exact size without aspect ratio:
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // Example: a 1440 by 1080 bitmap scaled to 480 by 480 gives scaleX = 0.333 and scaleY =
        // 0.444, so the picture is squeezed more across than down; the filter flag smooths the
        // result.
        float scaleX = newWidth / (float) bitmapToScale.getWidth();
        float scaleY = newHeight / (float) bitmapToScale.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(newBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return newBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_option);
        loadAds();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        singleRL = findViewById(R.id.singleRL);
        multipleRL = findViewById(R.id.multipleRL);
        multipleRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears music data and isBreak before the gallery flow, so a new selection starts
                // without them; GalleryActivity opens only from the ad callback.
                MyApplication.isBreak = false;
                MyApplication.getInstance().setMusicData(null);
                AppManage.getInstance(SelectOptionActivity.this).showInterstitialAd(SelectOptionActivity.this, () -> {
                    Intent intent = new Intent(SelectOptionActivity.this, GalleryActivity.class);
                    startActivity(intent);
                }, "", AppManage.app_innerClickCntSwAd);
            }
        });

        singleRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens EasyImage's gallery picker with type 0; the pick comes back through
                // onActivityResult.
                EasyImage.openGallery(SelectOptionActivity.this, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is routed: a crop request goes to handleCropResult, and any
        // other request code goes to EasyImage, which calls back with the picked file or an error.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else {
                EasyImage.handleActivityResult(requestCode, resultCode, data, SelectOptionActivity.this, new EasyImage.Callbacks() {
                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                        onPhotosReturned(Collections.singletonList(imageFile));
                    }

                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        // For a cancelled camera capture, the photo file EasyImage kept is
                        // deleted.
                        if (source == EasyImage.ImageSource.CAMERA) {
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(SelectOptionActivity.this);
                            if (photoFile != null) photoFile.delete();
                        }
                    }
                });
            }
        }
        // Checked apart from RESULT_OK, so a crop failure is only logged and the user stays on
        // this screen.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // If the crop file is missing, the bitmap is null; scaleBitmap then throws in the
            // background, which is caught as the task error and ends in the error toast.
            userSelectedBitmap = getBitmapFromPath(resultUri.getPath());
            new ProcessSelectedPhotoTask().execute();
        }
    }

    private void handleCropError(Intent result) {
        Throwable cropError = UCrop.getError(result);
        Log.i("Photos to Collage", String.valueOf(cropError));
    }

    private Bitmap getBitmapFromPath(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared state every time the screen comes back, so a new project does not
        // reuse music, selected images or edit mode from an earlier one.
        MyApplication.getInstance().setMusicData(null);
        MyApplication.getInstance().isFromSdCardAudio = false;
        MyApplication.isBreak_servicess = false;
        MyApplication.isStartVideoCreateService = false;
        MyApplication.getInstance().isEditModeEnable = false;
        MyApplication.getInstance().getSelectedImages().clear();
        MyApplication.isStartVideoCreateService = false;

        // Each folder is emptied of its direct entries only; File.delete does not remove a folder
        // that still has contents, so nested folders with files stay.
        File lastVideosDir = new File(MyApplication.getInstance().APP_DIRECTORY, ".lastvideos");
        if (lastVideosDir.exists()) {
            File[] children = lastVideosDir.listFiles();
            if (children != null) {
                for (int y = 0; y < children.length; y++) {
                    children[y].delete();
                }
            }
        }
        File newTempDir = new File(MyApplication.getInstance().APP_DIRECTORY, "new_temp");
        if (newTempDir.exists()) {
            File[] children = newTempDir.listFiles();
            if (children != null) {
                for (int y = 0; y < children.length; y++) {
                    children[y].delete();
                }
            }
        }
        // The image folder for the selected theme is emptied too; listFiles gives null when the
        // folder does not exist, and the null check covers that case.
        File imageDir = MyApplication.getInstance().getImageDirectory(MyApplication.getInstance().selectedTheme.toString());
        File[] allFiles = imageDir.listFiles();

        if (allFiles != null) {
            try {
                for (int i = 0; i < allFiles.length; i++) {
                    allFiles[i].delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File selectedImageDir = new File(MyApplication.getInstance().APP_DIRECTORY, ".SelectedImage");
        if (selectedImageDir.exists()) {
            File[] children = selectedImageDir.listFiles();
            if (children != null) {
                for (int y = 0; y < children.length; y++) {
                    children[y].delete();
                }
            }
        }
        MyApplication.sourceImages.clear();
        MyApplication.getInstance().videoImages.clear();
        // Same file that ProgressActivity writes the overlay to.
        File photo = new File(MyApplication.getInstance().APP_DIRECTORY, "bitmap_temp" + ".png");
        if (photo.exists()) {
            photo.delete();
        }
        MyApplication.getInstance().clearAllSelection();
    }

    private void loadAds() {
        AppManage.getInstance(this).showNative(findViewById(R.id.ad_native));
    }

    private void onPhotosReturned(List<File> returnedPhotos) {
        // Only the first returned file is used; the cropped output goes to CROPPED_IMAGE_NAME in
        // the cache directory.
        UCrop uCrop = basisConfig(UCrop.of(Uri.fromFile(returnedPhotos.get(0)),
                Uri.fromFile(new File(getCacheDir(), CROPPED_IMAGE_NAME))));
        uCrop = advancedConfig(uCrop);
        uCrop.start(SelectOptionActivity.this);
    }

    private UCrop basisConfig(UCrop uCrop) {
        // Forces a square crop and caps the result at 1440 by 1440, so the later 480 by 480 scale
        // keeps the shape.
        uCrop = uCrop.withAspectRatio(1f, 1f);
        uCrop = uCrop.withMaxResultSize(1440, 1440);
        return uCrop;
    }

    private UCrop advancedConfig(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        // The cropped output is compressed as JPEG, matching the .jpg name in CROPPED_IMAGE_NAME.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        return uCrop.withOptions(options);
    }

    /**
     * Runs the scale and write off the main thread while progressDialog shows; it reads
     * userSelectedBitmap and sets photoPath on the activity, so handleCropResult must set the
     * bitmap before execute.
     */
    public class ProcessSelectedPhotoTask extends AsyncTask<Void, Integer, TaskDto> {


        ProcessSelectedPhotoTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected TaskDto doInBackground(Void... params) {
            // A scale or write failure is logged and set as the dto error, so a photoPath left
            // from an earlier photo is not used.
            TaskDto dto = new TaskDto();
            try {
                Bitmap scaledBitmap = scaleBitmap(userSelectedBitmap, 480, 480);
                photoPath = writeImageToInternalStorage(SelectOptionActivity.this, scaledBitmap, "temp", "tempPic.jpg");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                dto.setError(new Exception(throwable));
            }

            try {
                // onProgressUpdate only hands the values to the superclass, so this publish has no
                // visible effect on the dialog.
                publishProgress(100);
            } catch (Exception e) {
                dto.setError(e);
                publishProgress(1);
            }
            return dto;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(TaskDto dto) {
            progressDialog.dismiss();
            // Moves on only when there is no error and a path was written; the path travels as the
            // processedImagePath extra.
            if (!dto.hasError() && photoPath != null) {
                AppManage.getInstance(SelectOptionActivity.this).showInterstitialAd(SelectOptionActivity.this, () -> {
                    Intent intent = new Intent(SelectOptionActivity.this, SelectEffectActivity.class);
                    intent.putExtra("processedImagePath", photoPath);
                    startActivity(intent);
                }, "", AppManage.app_innerClickCntSwAd);
            } else {
                Toast.makeText(SelectOptionActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs only from the ad callback, so the screen closes once the interstitial flow
        // ends.
        AppManage.getInstance(SelectOptionActivity.this).showInterstitialAd(SelectOptionActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                finish();
            }
        }, "", AppManage.appBackClickCount);
    }
}
