package animation.effect.movie.maker.Model;

import java.util.Date;

/**
 * One row of the file browser: a folder or an audio file with its details.
 */
public class FileItem {
    private String name;
    private String pathFile;
    private String dateText;
    private boolean isFile;
    private boolean isDirectory;
    private boolean isSelected;
    private long size;
    private Date date;
    private boolean isHidden;

    public FileItem(String name, String pathFile, String dateText, boolean isFile, boolean isDirectory,
                    boolean isSelected, long size, Date date, boolean isHidden) {
        this.name = name;
        this.pathFile = pathFile;
        this.dateText = dateText;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.isSelected = isSelected;
        this.size = size;
        this.date = date;
        this.isHidden = isHidden;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
