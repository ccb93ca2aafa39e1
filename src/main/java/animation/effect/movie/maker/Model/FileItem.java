package animation.effect.movie.maker.Model;

import java.util.Date;

/**
 * One row of the file browser: a folder or an audio file. Only its name, path and kind are kept.
 */
public class FileItem {
    private String name;
    private String pathFile;
    private boolean isFile;
    private boolean isDirectory;

    public FileItem(String name, String pathFile, String dateText, boolean isFile, boolean isDirectory,
                    boolean isSelected, long size, Date date, boolean isHidden) {
        this.name = name;
        this.pathFile = pathFile;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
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
