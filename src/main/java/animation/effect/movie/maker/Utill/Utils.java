/*
 * Utils keeps app-wide static helpers that share one SharedPreferences file, "USER_PREF", in which
 * three server responses (effect, sticker and music) are each stored under their own key together
 * with the day they were saved. The date setters stamp today's date in the same yyyy/MM/dd pattern
 * that checkIsCallAPI parses, so a stored date can be passed to it to tell whether the cached
 * response is old enough to fetch again. Other helpers load the app font and open links in a
 * custom tab, with a plain browser fallback.
 */
package animation.effect.movie.maker.Utill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TextStrickers.StickerData;

import com.pesonal.adsdk.AppManage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * These statics live for the whole process and are read and written by any caller, with no
     * synchronization.
     */
    public static int selectedPos = 0;
    public static String selectedText = "";
    public static ArrayList<StickerData> clgstickerviewsList = new ArrayList();

    /**
     * Number of whole days a cached response counts as fresh; checkIsCallAPI compares the elapsed
     * days against it with >=.
     */
    public static int API_CALL_INTERVAL = 1; // after 1 day

    public static Typeface customTypeface(Context context) {
        // Each call builds a new Typeface from the asset, and asset paths are case-sensitive.
        return Typeface.createFromAsset(context.getAssets(), "font/ROBOTO-REGULAR_0.TTF");
    }

    public static String getEffectResDate(Activity activity) {
        // Returns "" until setEffectResDate has run once, and checkIsCallAPI treats "" as due for
        // a call.
        return activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("effectDate", "");
    }

    /**
     * Stores today's date, not a time, so freshness is tracked per calendar day.
     */
    public static void setEffectResDate(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putString("effectDate", getFormattedDate());
        editor.apply();
    }

    public static String getEffectResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("effectResponse", "");
    }

    public static void setEffectResponse(Activity activity, String response) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putString("effectResponse", response);
        editor.apply();
    }

    public static String getStickerResDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("StickerDate", "");
    }

    public static void setStickerResDate(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putString("StickerDate", getFormattedDate());
        editor.apply();
    }

    public static String getStickerResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("StickerResponse", "");
    }

    public static void setStickerResponse(Activity activity, String response) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putString("StickerResponse", response);
        editor.apply();
    }

    public static String getMusicResDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("MusicDate", "");
    }

    public static void setMusicResDate(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putString("MusicDate", getFormattedDate());
        editor.apply();
    }

    /**
     * The key here is "MusicRes", unlike the pattern of the other keys; getter and setter must
     * keep using the same key or saved data is lost.
     */
    public static String getMusicResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("MusicRes", "");
    }

    public static void setMusicResponse(Activity activity, String response) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putString("MusicRes", response);
        editor.apply();
    }

    /**
     * True for an empty date, an unparsable date, or a date at least API_CALL_INTERVAL days old.
     * The parsed date is local midnight of that day, so at 23:00 the same day the difference is 23
     * hours, 0 days, and the result is false; at 00:30 the next day it is 24.5 hours, 1 day, and
     * the result is true.
     */
    public static boolean checkIsCallAPI(String storedDate) {
        if (storedDate.equalsIgnoreCase("")) {
            return true;
        }
        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            date = format.parse(storedDate);
            Date now = new Date();
            long diff = now.getTime() - date.getTime();
            Log.e("Utils","Days: " +  TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            // TimeUnit.convert truncates, so partial days round down.
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)>=API_CALL_INTERVAL)
                return true;
            else
                return false;
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that cannot be parsed is treated as stale so the data is fetched again.
            return true;
        }
    }

    public static String getFormattedDate() {
        // Must keep the same pattern as the parse in checkIsCallAPI.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    public static void privacy(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.main_theme_color));
        // An empty link shows a toast instead of opening a tab.
        if (!AppManage.app_privacyPolicyLink.equals("")) {
            openCustomTab(context, builder.build(), Uri.parse(AppManage.app_privacyPolicyLink));
        } else {
            Toast.makeText(context, "Server Error!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void qureka(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.main_theme_color));
        if (!AppManage.QUREKA_URL.equals("")) {
            openCustomTab(context, builder.build(), Uri.parse(AppManage.QUREKA_URL));
        } else {
            Toast.makeText(context, "Server Error!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        try {
            // Pins the tab to Chrome; if launching it throws, the catch opens the same uri with a
            // plain ACTION_VIEW intent that any installed browser can handle.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
