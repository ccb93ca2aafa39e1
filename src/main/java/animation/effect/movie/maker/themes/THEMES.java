package animation.effect.movie.maker.themes;

import animation.effect.movie.maker.R;
import animation.effect.movie.maker.mask.FinalMaskBitmap.EFFECT;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Slideshow themes: a thumbnail, a song and the transitions used in turn between the photos. The
 * constant's name also names the theme's frame folder and its stored preference.
 */
public enum THEMES {
    Shine(R.drawable.theme_shine, R.raw.theme_shine, EFFECT.CIRCLE_IN, EFFECT.WIPE_LEFT, EFFECT.DIAMOND_IN, EFFECT.WIPE_DOWN),
    Love(R.drawable.theme_love, R.raw.theme_love, EFFECT.DIAMOND_IN, EFFECT.SQUARE_IN, EFFECT.CIRCLE_IN),
    Party(R.drawable.theme_party, R.raw.theme_party, EFFECT.RANDOM_TILES, EFFECT.HORIZONTAL_BLINDS, EFFECT.WIPE_RIGHT),
    Travel(R.drawable.theme_travel, R.raw.theme_travel, EFFECT.WIPE_LEFT, EFFECT.WIPE_DOWN, EFFECT.WIPE_RIGHT, EFFECT.SQUARE_IN);

    private final int themeDrawable;
    private final int themeMusic;
    private final ArrayList<EFFECT> effects;

    THEMES(int themeDrawable, int themeMusic, EFFECT... effects) {
        this.themeDrawable = themeDrawable;
        this.themeMusic = themeMusic;
        this.effects = new ArrayList<>(Arrays.asList(effects));
    }

    public String getName() {
        return name();
    }

    public int getThemeDrawable() {
        return themeDrawable;
    }

    public int getThemeMusic() {
        return themeMusic;
    }

    public ArrayList<EFFECT> getEffects() {
        return effects;
    }
}
