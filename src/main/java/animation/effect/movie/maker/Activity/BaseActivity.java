/*
 * Shared base for the screens: each onCreate clears MyApplication.isSplash, and each onResume
 * hides the navigation bar in sticky immersive mode when AppManage.appBottomNavigationGone is 1
 * and the device runs Android 6.0 or later.
 */
package animation.effect.movie.maker.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import animation.effect.movie.maker.MyApplication;

import com.pesonal.adsdk.AppManage;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.isSplash = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppManage.appBottomNavigationGone == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

        }
    }


}
