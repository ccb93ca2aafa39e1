package animation.effect.movie.maker.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;

import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.MoreApp_Data;

import java.util.List;

/**
 * Launcher. It loads the ad settings and the more-apps list, then opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app open ad may cover the splash; BaseActivity clears the flag on the next screen.
        MyApplication.isSplash = true;
        setContentView(R.layout.activity_splash);

        AppManage.getInstance(this).loadSettings(new AppManage.SettingsCallback() {
            @Override
            public void onSettingsLoaded(List<MoreApp_Data> moreApps) {
                openDashboard(moreApps);
            }
        });
    }

    private void openDashboard(List<MoreApp_Data> moreApps) {
        // The gift buttons, MoreAppActivity and ExitActivity all read the more apps from here.
        MyApplication.arrayList.clear();
        if (moreApps != null) {
            MyApplication.arrayList.addAll(moreApps);
        }
        startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
        finish();
    }
}
