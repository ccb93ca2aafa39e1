package animation.effect.movie.maker.Model;

/**
 * A sticker category, given by the path of its thumb.png inside the category folder.
 */
public class StickerCategoryModel {

    private String path;
    private boolean selected;

    public StickerCategoryModel(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
