/*
 * Shows a two-column grid of downloadable items built from a JSON answer whose "data" array gives
 * each item's name, icon, zip and zip_size. onCreate picks either the cached answer or a fresh
 * POST request, and both paths end in setThemeArray, which hides the spinner and then either fills
 * the list or shows the empty message. Subclasses change only the protected hooks (title,
 * endpoint, cache slots, adapter). They share the static helpers addWithAdRows and
 * getGridLayoutManager, so ad rows are spaced and sized the same way in both stores.
 */
package animation.effect.movie.maker.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Adapter.ThemeAdapter;
import animation.effect.movie.maker.BuildConfig;
import animation.effect.movie.maker.Model.DownlaodTheme;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Utils;

import cn.jzvd.JZUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online theme store. The list comes from the server at most once a day and on Wi-Fi only;
 * otherwise the last answer is shown. ThemeAdapter downloads the tapped theme and returns its
 * name as this activity's result.
 */
public class StoreActivity extends BaseActivity {

    private RecyclerView rv_store;
    private TextView tv_no_data;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
        rv_store = findViewById(R.id.rv_store);
        tv_no_data = findViewById(R.id.tv_no_data);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        // Use the cached response unless a refresh is due and Wi-Fi is available
        if (!Utils.checkIsCallAPI(getResDate()) || !JZUtils.isWifiConnected(this)) {
            // If the cache was never filled, this path ends in the no-data message without any
            // request.
            setThemeArray(getResponse());
        } else {
            // The request runs asynchronously, and the spinner stays visible until its callback
            // calls setThemeArray.
            getThemes();
        }
    }

    // The sticker store overrides these to fetch, cache and show its packs the same way.
    protected String getTitleText() {
        return "Theme Store";
    }

    protected String getApiName() {
        return "Get_Theme";
    }

    protected String getResDate() {
        return Utils.getEffectResDate(this);
    }

    protected String getResponse() {
        return Utils.getEffectResponse(this);
    }

    protected void saveResponse(String response) {
        Utils.setEffectResDate(this);
        Utils.setEffectResponse(this, response);
    }

    /**
     * Builds the theme rows. One entry lacking a key aborts the whole list, because the
     * JSONException reaches setThemeArray's catch.
     */
    protected RecyclerView.Adapter<?> getAdapter(JSONArray jsonArray) throws JSONException {
        ArrayList<DownlaodTheme> themes = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            themes.add(new DownlaodTheme(object.getString("name"), object.getString("icon"), object.getString("zip"), object.getInt("zip_size")));
        }
        ArrayList<DownlaodTheme> list = new ArrayList<>();
        addWithAdRows(themes, list);
        return new ThemeAdapter(this, list);
    }

    private void setThemeArray(String response) {
        progressBar.setVisibility(View.GONE);
        // Both a cache that was never saved and an empty body end here, so a failed first fetch
        // leaves the no-data message.
        if (response == null || response.equals("")) {
            showNoData();
            return;
        }
        try {
            // Malformed JSON or a missing "data" key throws JSONException and falls through to the
            // catch below.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            if (jsonArray.length() == 0) {
                showNoData();
                return;
            }
            RecyclerView.Adapter<?> adapter = getAdapter(jsonArray);
            // The span lookup asks this adapter for view types, so it must be built from the same
            // adapter that is set on the next line.
            rv_store.setLayoutManager(getGridLayoutManager(this, adapter));
            rv_store.setAdapter(adapter);
        } catch (JSONException e) {
            Log.e("StoreActivity", "setThemeArray: " + e.getMessage());
            showNoData();
        }
    }

    /**
     * A null entry is an ad row for the adapter: one before every sixth item when there are more
     * than six, otherwise one after them.
     */
    static <T> void addWithAdRows(ArrayList<T> items, ArrayList<T> list) {
        // Example with 14 items: a null goes before indices 6 and 12, giving 16 rows (items 0-5,
        // ad, 6-11, ad, 12-13). No ad follows the last block, so 12 items give 13 rows.
        if (items.size() > 6) {
            for (int i = 0; i < items.size(); i++) {
                if (i != 0 && i % 6 == 0) {
                    list.add(null);
                }
                list.add(items.get(i));
            }
        } else {
            // Six items or fewer get a single ad row at the end. With empty input, the list holds
            // only the ad row.
            list.addAll(items);
            list.add(null);
        }
    }

    /**
     * Two items a row; an ad row takes the whole width.
     */
    static GridLayoutManager getGridLayoutManager(Context context, RecyclerView.Adapter<?> adapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only view type 1 spans both columns; every other type takes one of the two.
                return adapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        return layoutManager;
    }

    private void showNoData() {
        progressBar.setVisibility(View.GONE);
        rv_store.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.VISIBLE);
    }

    private void getThemes() {
        progressBar.setVisibility(View.VISIBLE);
        // Posts the app's package name to MAIN_URL followed by the subclass's endpoint name.
        AndroidNetworking.post(BuildConfig.MAIN_URL + getApiName())
                .addBodyParameter("package_name", getPackageName())
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse" + getApiName(), "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "flag" of "true", in any case, replaces the cache. Any other
                            // flag keeps the previous answer, which is shown instead.
                            if (jsonObject.getString("flag").equalsIgnoreCase("true")) {
                                saveResponse(response);
                                setThemeArray(response);
                            } else {
                                setThemeArray(getResponse());
                            }
                        } catch (Exception e) {
                            // Reached when the body is not JSON or has no "flag". Either way, the
                            // cached answer is shown.
                            Log.e("StoreActivity", "getThemes: " + e.getMessage());
                            setThemeArray(getResponse());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("API", anError.toString());
                        // A network failure also falls back to the cache, so the last saved list
                        // still shows when offline.
                        setThemeArray(getResponse());
                    }
                });
    }
}
