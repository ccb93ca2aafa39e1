package animation.effect.movie.maker.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Adapter.StickerStoreAdapter;
import animation.effect.movie.maker.BuildConfig;
import animation.effect.movie.maker.Model.DownlaodSticker;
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
 * Online sticker store, fetched and cached like the theme store. StickerStoreAdapter downloads the
 * tapped sticker pack and returns its name as this activity's result.
 */
public class StickerStoreActivity extends BaseActivity {

    private RecyclerView rv_store;
    private TextView tv_no_data;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        rv_store = findViewById(R.id.rv_store);
        tv_no_data = findViewById(R.id.tv_no_data);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        // Use the cached response unless a refresh is due and Wi-Fi is available
        if (!Utils.checkIsCallAPI(Utils.getStickerResDate(this)) || !JZUtils.isWifiConnected(this)) {
            setStickerArray(Utils.getStickerResponse(this));
        } else {
            getStickers();
        }
    }

    private void setStickerArray(String response) {
        progressBar.setVisibility(View.GONE);
        if (response == null || response.equals("")) {
            showNoData();
            return;
        }
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            ArrayList<DownlaodSticker> stickers = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                stickers.add(new DownlaodSticker(object.getString("name"), object.getString("icon"), object.getString("zip"), object.getInt("zip_size")));
            }
            if (stickers.isEmpty()) {
                showNoData();
                return;
            }
            ArrayList<DownlaodSticker> list = new ArrayList<>();
            StoreActivity.addWithAdRows(stickers, list);
            StickerStoreAdapter adapter = new StickerStoreAdapter(this, list);
            rv_store.setLayoutManager(StoreActivity.getGridLayoutManager(this, adapter));
            rv_store.setAdapter(adapter);
        } catch (JSONException e) {
            Log.e("StickerStoreActivity", "setStickerArray: " + e.getMessage());
            showNoData();
        }
    }

    private void showNoData() {
        progressBar.setVisibility(View.GONE);
        rv_store.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.VISIBLE);
    }

    private void getStickers() {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(BuildConfig.MAIN_URL + "Get_Sticker")
                .addBodyParameter("package_name", getPackageName())
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponseSticker", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("flag").equalsIgnoreCase("true")) {
                                Utils.setStickerResDate(StickerStoreActivity.this);
                                Utils.setStickerResponse(StickerStoreActivity.this, response);
                                setStickerArray(response);
                            } else {
                                setStickerArray(Utils.getStickerResponse(StickerStoreActivity.this));
                            }
                        } catch (Exception e) {
                            Log.e("StickerStoreActivity", "getStickers: " + e.getMessage());
                            setStickerArray(Utils.getStickerResponse(StickerStoreActivity.this));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("API", anError.toString());
                        setStickerArray(Utils.getStickerResponse(StickerStoreActivity.this));
                    }
                });
    }
}
