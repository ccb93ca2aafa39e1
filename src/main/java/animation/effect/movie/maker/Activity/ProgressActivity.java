/*
 * Writes the overlay picture for the video export to bitmap_temp.png in the app directory, then
 * starts ImageCreatorService, while a wave loader and a native ad are shown. onCreate takes the
 * overlay from PreviewActivity or makes a clear one of the export size, and marks the create
 * service as started in MyApplication. The picture is saved before the service is started, so the
 * file is written first. The progress views and this activity are held in static fields, and
 * closeActivity finishes the screen through that reference.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.service.ImageCreatorService;

import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileOutputStream;

import me.itangqi.waveloadingview.WaveLoadingView;

public class ProgressActivity extends BaseActivity {
    /**
     * Static so code outside this activity can reach these views without an instance; they point
     * at the views of the most recently created instance.
     */
    public static TextView tv_textprogresss;
    public static TextView iv_textprocess;
    public static Activity activity;
    public static WaveLoadingView mWaveLoadingView;
    Bitmap overlayBitmap;
    boolean b_Video_remove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        activity = ProgressActivity.this;
        MyApplication.isStartVideoCreateService = true;
        // When PreviewActivity holds no overlay, overlayBitmap is the same clear picture of the
        // export size that PreviewActivity would have made.
        if (PreviewActivity.final_last_bitmapoverlay != null) {
            overlayBitmap = PreviewActivity.final_last_bitmapoverlay;
        } else {
            overlayBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
        }
        tv_textprogresss = findViewById(R.id.tv_textprogresss);
        iv_textprocess = findViewById(R.id.iv_textprocess);
        mWaveLoadingView = findViewById(R.id.waveLoadingView);
        // With this flag set, method_bitmap_save writes the overlay as it is rather than through
        // addWaterMark.
        b_Video_remove = true;
        method_bitmap_save();
    }

    private void method_bitmap_save() {
        if (b_Video_remove) {
            method_save_bitmap(overlayBitmap);
        } else {
            method_save_bitmap(addWaterMark(overlayBitmap));
        }
        // The service is started only when ImageCreatorService.isImageComplate is true; otherwise
        // the file is written and nothing else happens.
        if (ImageCreatorService.isImageComplate) {
            Intent intent = new Intent(ProgressActivity.this, ImageCreatorService.class);
            startService(intent);
        }
    }

    /**
     * Does nothing when no instance has been created yet.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    // Native ads
    private void loadAds() {
        AppManage.getInstance(this).showNative(findViewById(R.id.ad_native));
    }

    public Bitmap addWaterMark(Bitmap src) {
        int border = 15;
        int exportVideoW = MyApplication.sqare_V_width;
        int exportVideoH = MyApplication.sqare_V_hight;
        Bitmap sourcewatermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        Bitmap watermarkBitmap = Bitmap.createScaledBitmap(sourcewatermarkBitmap, 90, 19, false);
        // The watermark is scaled to 90 by 19 and placed 15 pixels from the top and right edges;
        // for an export width of 720, w = 720 - (90 + 15) = 615.
        int w = exportVideoW - (watermarkBitmap.getWidth() + border);
        // src is drawn at the origin without scaling, so any part beyond the export size is cut
        // off.
        Bitmap result = Bitmap.createBitmap(exportVideoW, exportVideoH, src.getConfig());
        Canvas canvas = new Canvas(result);
        //drawing photo on create bitmap
        canvas.drawBitmap(src, new Matrix(), new Paint());
        //drawing watermark on create bitmap
        canvas.drawBitmap(watermarkBitmap, w, border, new Paint());
        // return a modified bitmap containing src image and watermark.
        return result;
    }

    private void method_save_bitmap(Bitmap bitmap) {
        File photo = new File(MyApplication.getInstance().APP_DIRECTORY, "bitmap_temp.png");
        try {
            // Any old file is removed first; if writing then fails, the exception is printed and
            // the file may be missing.
            if (photo.exists()) {
                photo.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so the back key does nothing while this screen shows.
     */
    @Override
    public void onBackPressed() {
    }

}
