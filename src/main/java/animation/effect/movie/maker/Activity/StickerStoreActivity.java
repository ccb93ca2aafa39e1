/*
 * Supplies the hooks that StoreActivity calls from onCreate and from its request callback: the
 * title, the "Get_Sticker" endpoint, the sticker cache slots in Utils and an adapter of
 * DownlaodSticker rows. The fetch, the Wi-Fi and refresh check, the fallback to the cache and the
 * grid layout all stay in StoreActivity.
 */
package animation.effect.movie.maker.Activity;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Adapter.StickerStoreAdapter;
import animation.effect.movie.maker.Model.DownlaodSticker;
import animation.effect.movie.maker.Utill.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online sticker store, fetched and cached like the theme store. StickerStoreAdapter downloads the
 * tapped sticker pack and returns its name as this activity's result.
 */
public class StickerStoreActivity extends StoreActivity {

    @Override
    protected String getTitleText() {
        return "Sticker Store";
    }

    @Override
    protected String getApiName() {
        return "Get_Sticker";
    }

    @Override
    protected String getResDate() {
        return Utils.getStickerResDate(this);
    }

    @Override
    protected String getResponse() {
        return Utils.getStickerResponse(this);
    }

    @Override
    protected void saveResponse(String response) {
        // Uses the sticker slots rather than the theme store's, so each store keeps its own last
        // answer and refresh date.
        Utils.setStickerResDate(this);
        Utils.setStickerResponse(this, response);
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter(JSONArray jsonArray) throws JSONException {
        ArrayList<DownlaodSticker> stickers = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // A missing name, icon, zip or zip_size key throws here, and
            // StoreActivity.setThemeArray then shows no data for the whole list.
            stickers.add(new DownlaodSticker(object.getString("name"), object.getString("icon"), object.getString("zip"), object.getInt("zip_size")));
        }
        ArrayList<DownlaodSticker> list = new ArrayList<>();
        addWithAdRows(stickers, list);
        return new StickerStoreAdapter(this, list);
    }
}
