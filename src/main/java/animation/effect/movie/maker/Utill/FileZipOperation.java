package animation.effect.movie.maker.Utill;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips theme and sticker packs into a folder, keeping the entries' relative paths.
 */
public class FileZipOperation {

    public static void unzip(InputStream inputStream, String dir) throws IOException {
        File target = new File(dir);
        target.mkdirs();
        ZipInputStream zis = new ZipInputStream(inputStream);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(target, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            int read;
            while ((read = zis.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
        }
        zis.close();
    }

    /**
     * Callers catch only Errors here, so a failure is logged and leaves what was unzipped so far.
     */
    public static void unzip(String zipFile, String dir) {
        try {
            unzip(new FileInputStream(zipFile), dir);
        } catch (IOException e) {
            Log.e("FileZipOperation", "unzip: " + zipFile, e);
        }
    }
}
