package animation.effect.movie.maker.Model;

/**
 * One photo: its path, how often it is in the selected list, its folder, and the gallery's pick
 * count for its cell.
 */
public class ImageData {
    public String imagePath;
    public int imageCount = 0;
    public String folderName;
    private boolean isSelected = false;
    private int count = 0;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // Each tap on the gallery cell adds the photo once more, so the cell shows how often it was
    // picked.
    public void countadd() {
        count++;
    }
}
