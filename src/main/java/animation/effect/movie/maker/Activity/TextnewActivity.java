/*
 * An Android screen where the user types text into an EditText and styles it with font, text
 * colour, background colour, opacity and shadow, each set from its own panel. onCreate loads the
 * colour arrays before filling the grids and starts on the font panel. Tab clicks go through
 * onClick, which clears every tab's highlight, marks the chosen one in yellow and shows one panel
 * via hideAndShowLayout. On OK, the text container is drawn into the public static bmap_text_new.
 * The activity then returns RESULT_OK with no intent once the interstitial ad callback fires, so
 * the image leaves this screen only through that static field.
 */
package animation.effect.movie.maker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import animation.effect.movie.maker.R;
import animation.effect.movie.maker.text.BgColorAdapter;
import animation.effect.movie.maker.text.ColorAdapter;
import animation.effect.movie.maker.text.FontAdapter1;

import com.pesonal.adsdk.AppManage;

import java.io.IOException;

public class TextnewActivity extends BaseActivity implements View.OnClickListener {
    GridView gridFont, gridTextColor, gridTextBg;
    LinearLayout llFonts, llTextColor, llTextBg;
    EditText edText;
    SeekBar seekBarOpacity;
    String[] listfont;
    /**
     * Filled by loadFilterColors; the grid click handlers index these by position, so their order
     * must match what the adapters display.
     */
    public static int[] fontColorArray, fontBgColorArray;
    /**
     * Bitmap of ll_screenshort made when OK is pressed; being static, it outlives this activity.
     */
    public static Bitmap bmap_text_new;
    LinearLayout ll_screenshort;
    Context context;
    ProgressDialog pDialog;
    ImageView iv_bg, iv_opacity, iv_color, iv_font;
    TextView fontTxt, colorTxt, bgTxt, opacityTxt;
    /**
     * Last opacity seek bar value, from 0 to 255, starting fully opaque to match the initial
     * progress.
     */
    int alpha_bg = 255;
    LinearLayout rlText,llTextOpacity,llShadow;
    Button noShadowBtn;
    Button yesShadowBtn;
    TextView shadowTxt;
    ImageView icShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textnew);
        context = this;

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

        LinearLayout txtFont = findViewById(R.id.txtFont);
        txtFont.setOnClickListener(this);
        LinearLayout txtColor = findViewById(R.id.txtColor);
        txtColor.setOnClickListener(this);
        LinearLayout txtShadow = findViewById(R.id.txtShadow);
        txtShadow.setOnClickListener(this);
        LinearLayout txtBg = findViewById(R.id.txtBg);
        txtBg.setOnClickListener(this);
        LinearLayout txtOpacity = findViewById(R.id.txtOpacity);
        txtOpacity.setOnClickListener(this);
        LinearLayout txtOk = findViewById(R.id.imgTextOk);
        txtOk.setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Must run before loadTextColors and loadTextBgColors, which skip all grid setup while the
        // arrays are null.
        loadFilterColors();

        ll_screenshort = findViewById(R.id.ll_screenshort);
        icShadow = findViewById(R.id.icShadow);

        iv_bg = findViewById(R.id.iv_bg);
        iv_opacity = findViewById(R.id.iv_opacity);
        iv_color = findViewById(R.id.iv_color);
        iv_font = findViewById(R.id.iv_font);
        fontTxt = findViewById(R.id.fontTxt);
        colorTxt = findViewById(R.id.colorTxt);
        shadowTxt = findViewById(R.id.shadowTxt);
        bgTxt = findViewById(R.id.bgTxt);
        opacityTxt = findViewById(R.id.opacityTxt);

        // The font tab starts highlighted because the font panel is the one shown first.
        iv_font.setColorFilter(getResources().getColor(R.color.yellow));
        fontTxt.setTextColor(getResources().getColor(R.color.yellow));

        rlText = findViewById(R.id.rlText);
        llFonts = findViewById(R.id.llFonts);
        llTextColor = findViewById(R.id.llTextColor);
        llTextOpacity = findViewById(R.id.llTextOpacity);
        llShadow  = findViewById(R.id.llShadow);
        llTextBg = findViewById(R.id.llTextBg);
        gridFont = findViewById(R.id.gridFont);
        gridTextColor = findViewById(R.id.gridTextColor);
        gridTextBg = findViewById(R.id.gridTextBg);
        edText = findViewById(R.id.edText);
        // Focuses the field and asks for the keyboard so typing can start at once; SHOW_IMPLICIT
        // is only a request and may be ignored.
        edText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edText, InputMethodManager.SHOW_IMPLICIT);

        seekBarOpacity = findViewById(R.id.seekBarOpacity);

        seekBarOpacity.setProgress(255);
        loadTextFonts();
        loadTextColors();
        loadTextBgColors();
        hideAndShowLayout(llFonts);

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to view alpha, for example 128 / 255.0 is about 0.50; the alpha
                // applies to the whole EditText, background colour included.
                edText.setAlpha(progress / 255.0f);
                alpha_bg = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //shadow
        yesShadowBtn = findViewById(R.id.yesShadowBtn);
        noShadowBtn = findViewById(R.id.noShadowBtn);

    }

    /**
     * A tapped position indexes fontBgColorArray directly, so BgColorAdapter must list the colours
     * in the same order.
     */
    private void loadTextBgColors() {
        if (fontBgColorArray != null) {

            BgColorAdapter adapter = new BgColorAdapter(fontBgColorArray, this);
            gridTextBg.setAdapter(adapter);

            gridTextBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    edText.setBackgroundColor(fontBgColorArray[pos]);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard, falling back to a detached View's window token when nothing has
     * focus, then draws the view into an ARGB_8888 bitmap of its current size. The view must
     * already be laid out, because Bitmap.createBitmap throws for a zero width or height.
     */
    public Bitmap createBitmapFromLayout(View view) {
        Bitmap bitmap;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView == null) {
            focusView = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Captures the view as currently drawn, including the typeface, colours, alpha and shadow
        // set from the panels.
        view.draw(canvas);

        return bitmap;
    }


    /**
     * Text and hint colour are both set, so the placeholder shows the chosen colour while the
     * field is empty.
     */
    private void loadTextColors() {
        if (fontColorArray != null) {

            ColorAdapter adapter = new ColorAdapter(fontColorArray, this);
            gridTextColor.setAdapter(adapter);

            gridTextColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    edText.setTextColor(fontColorArray[pos]);
                    edText.setHintTextColor(fontColorArray[pos]);
                }
            });
        }
    }

    /**
     * Lists assets/fonts and prefixes each name so entries become full asset paths, for example
     * "a.ttf" becomes "fonts/a.ttf". An IOException is only printed, leaving the font grid without
     * an adapter.
     */
    private void loadTextFonts() {
        try {
            listfont = getAssets().list("fonts");
            if (listfont != null) {
                for (int i = 0; i < listfont.length; i++) {
                    listfont[i] = "fonts/" + listfont[i];
                }
                FontAdapter1 adapter = new FontAdapter1(listfont, this);
                gridFont.setAdapter(adapter);
                gridFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                        // The typeface is loaded from assets again on every tap.
                        edText.setTypeface(Typeface.createFromAsset(getAssets(), listfont[pos]));

                    }
                });
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click; the OK branch then repeats the hide with a fallback for when no
        // view has focus.
        closeKeyboard();
        switch (v.getId()) {
            case R.id.imgTextOk:

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view == null) {
                    view = new View(this);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Empty text only shows a toast; nothing is captured and the screen stays open.
                if (edText.length() == 0) {
                    Toast.makeText(TextnewActivity.this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                } else {
                    // Hiding the cursor before capture keeps it out of the bitmap.
                    edText.setCursorVisible(false);
                    edText.clearFocus();
                    // The capture happens before the ad is shown, so the bitmap reflects the
                    // screen at the moment OK was pressed.
                    bmap_text_new = createBitmapFromLayout(ll_screenshort);
                    AppManage.getInstance(TextnewActivity.this).
                            showInterstitialAd(TextnewActivity.this, new AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    // The result is set and the activity finished only when the ad
                                    // manager invokes this callback.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, "", AppManage.app_innerClickCntSwAd);
                }

                break;

            // Each tab case follows the same steps: reset all tabs to white, colour this tab
            // yellow, then show its panel.
            case R.id.txtFont:
                resetTabColors();
                iv_font.setColorFilter(getResources().getColor(R.color.yellow));
                fontTxt.setTextColor(getResources().getColor(R.color.yellow));
                hideAndShowLayout(llFonts);
                break;
            case R.id.txtColor:
                resetTabColors();
                iv_color.setColorFilter(getResources().getColor(R.color.yellow));
                colorTxt.setTextColor(getResources().getColor(R.color.yellow));
                hideAndShowLayout(llTextColor);
                break;
            case R.id.txtBg:
                resetTabColors();
                iv_bg.setColorFilter(getResources().getColor(R.color.yellow));
                bgTxt.setTextColor(getResources().getColor(R.color.yellow));
                hideAndShowLayout(llTextBg);
                break;
            case R.id.txtOpacity:
                resetTabColors();
                iv_opacity.setColorFilter(getResources().getColor(R.color.yellow));
                opacityTxt.setTextColor(getResources().getColor(R.color.yellow));
                hideAndShowLayout(llTextOpacity);

                break;
            case R.id.txtShadow:
                resetTabColors();
                icShadow.setColorFilter(getResources().getColor(R.color.yellow));
                shadowTxt.setTextColor(getResources().getColor(R.color.yellow));
                hideAndShowLayout(llShadow);

                //shadow
                yesShadowBtn.setOnClickListener(button -> edText.setShadowLayer(3f, -1, 1, getResources().getColor(R.color.black)));

                // A radius of 0 removes the shadow layer, so the white colour has no visible
                // effect.
                noShadowBtn.setOnClickListener(button -> edText.setShadowLayer(0f, 0, 0, Color.WHITE));
                break;
        }
    }

    /**
     * Copies two colour resource arrays into the static int arrays; an entry that has no colour
     * defaults to 0, which is transparent. Each TypedArray is recycled after reading.
     */
    private void loadFilterColors() {
        TypedArray textcolor = getApplication().getResources().obtainTypedArray(
                R.array.textcolorarray);
        fontColorArray = new int[textcolor.length()];
        for (int i = 0; i < textcolor.length(); i++) {
            fontColorArray[i] = textcolor.getColor(i, 0);
        }
        textcolor.recycle();
        TypedArray textbgcolor = getApplication().getResources().obtainTypedArray(
                R.array.textcolorbgarray);
        fontBgColorArray = new int[textbgcolor.length()];
        for (int i = 0; i < textbgcolor.length(); i++) {
            fontBgColorArray[i] = textbgcolor.getColor(i, 0);
        }
        textbgcolor.recycle();
    }

    /**
     * Hides all five panels and then shows the given one, so when llshow is one of the five,
     * exactly one panel is visible.
     */
    private void hideAndShowLayout(LinearLayout llshow) {
        llTextColor.setVisibility(View.GONE);
        llFonts.setVisibility(View.GONE);
        llTextBg.setVisibility(View.GONE);
        llTextOpacity.setVisibility(View.GONE);
        llShadow.setVisibility(View.GONE);
        llshow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish right away; finish runs in the ad callback, and since no result is
        // set, the caller receives RESULT_CANCELED.
        AppManage.getInstance(this).
                showInterstitialAd(this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        finish();
                    }
                }, "", AppManage.appBackClickCount);
    }

    /**
     * Unlike the OK branch, this does nothing when no view currently has focus.
     */
    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The native banner is requested again on every resume, including a return from an
        // interstitial ad.
        AppManage.getInstance(this).showNativeBanner(findViewById(R.id.ad_native_banner));
    }

    /**
     * Tab icons are reset with the white colour resource, while labels use Color.WHITE.
     */
    private void resetTabColors() {
        iv_opacity.setColorFilter(getResources().getColor(R.color.white));
        icShadow.setColorFilter(getResources().getColor(R.color.white));
        iv_bg.setColorFilter(getResources().getColor(R.color.white));
        iv_color.setColorFilter(getResources().getColor(R.color.white));
        iv_font.setColorFilter(getResources().getColor(R.color.white));
        fontTxt.setTextColor(Color.WHITE);
        colorTxt.setTextColor(Color.WHITE);
        shadowTxt.setTextColor(Color.WHITE);
        bgTxt.setTextColor(Color.WHITE);
        opacityTxt.setTextColor(Color.WHITE);
    }


}
