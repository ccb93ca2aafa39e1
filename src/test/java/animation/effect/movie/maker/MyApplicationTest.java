/*
 * Checks application-level rules without any screen. It covers the selected-image list with each
 * image's pick count, the numbered temp folders and their deletion, the album scan through the
 * test media provider, and the one-day refetch rule in Utils.checkIsCallAPI.
 */
package animation.effect.movie.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import animation.effect.movie.maker.Model.ImageData;
import animation.effect.movie.maker.Utill.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Rules the jobs rest on: the photo selection, working folders, the album scan and the fetch interval. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** The media store, keeping the cursor it handed out last. */
    public static class Store extends TestHost.MediaProvider {
        /**
         * Static so the test can read it after getFolderList returns; it holds only the cursor
         * from the latest query.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Keeps the cursor while still returning it, so the caller's handling of it, including
            // closing it, can be checked afterwards.
            return last = super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Test
    public void selectionCountsPicksAndTempFoldersAreNamedAndDeleted() throws Exception {
        MyApplication app = TestHost.app();
        ImageData image = new ImageData();
        app.addSelectedImage(image);
        // Adding the same object twice raises its imageCount to 2; removing index 5, past the end
        // of the list, leaves the count unchanged.
        app.addSelectedImage(image);
        app.removeSelectedImage(5);
        assertEquals(2, image.imageCount);
        app.removeSelectedImage(0);
        assertEquals(1, image.imageCount);
        assertEquals(1, app.getSelectedImages().size());

        // Folder names are zero-padded to three digits, so 7 becomes IMG_007, while 1234 keeps all
        // four digits.
        File seven = app.getImageDirectory("Shine", 7);
        assertEquals(new File(new File(app.TEMP_DIRECTORY, "Shine"), "IMG_007"), seven);
        assertTrue(seven.isDirectory());
        assertEquals("IMG_1234", app.getImageDirectory("Shine", 1234).getName());
        TestHost.writeFile(new File(seven, "a.jpg"), new byte[10]);
        assertTrue(app.deleteThemeDir("Shine"));
        assertFalse(new File(app.TEMP_DIRECTORY, "Shine").exists());
        // Once the theme folder is gone, deleting the subfolder reports false, while a null file
        // reports true.
        assertFalse(app.deleteFile(seven));
        assertTrue(app.deleteFile((File) null));
    }

    @Test
    public void folderListGroupsImagesByFolderWithoutGifs() {
        TestHost.MediaProvider.install();
        // Registered after install, so the lists are cleared but this recording subclass answers
        // the authority instead of the plain provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY));
        File dir = new File(TestHost.app().getCacheDir(), "media");
        for (String name : new String[]{"Camera/a.jpg", "Camera/b.gif", "Camera/c.png", "Trips/d.jpg"}) {
            TestHost.MediaProvider.images.add(new File(dir, name));
        }
        MyApplication app = TestHost.app();
        app.getFolderList();
        // getFolderList must close the cursor it read.
        assertTrue(Store.last.isClosed());
        assertEquals(2, app.getAllAlbum().size());
        // Albums are keyed by the folder path's hashCode as a string, the same value the provider
        // gives as bucket_id; Camera keeps a.jpg and c.png but drops b.gif, and c.png comes
        // second.
        ArrayList<ImageData> camera = app.getAllAlbum().get(String.valueOf(new File(dir, "Camera").getPath().hashCode()));
        assertEquals(2, camera.size());
        assertEquals(new File(dir, "Camera/c.png").getPath(), camera.get(1).imagePath);
        assertEquals("Camera", camera.get(0).folderName);
    }

    @Test
    public void remoteDataIsFetchedAgainAfterADay() {
        // An empty date, an unparseable one or yesterday's date all mean fetch again; only today's
        // formatted date does not.
        assertTrue(Utils.checkIsCallAPI(""));
        assertFalse(Utils.checkIsCallAPI(Utils.getFormattedDate()));
        assertTrue(Utils.checkIsCallAPI(new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 86400000L))));
        assertTrue(Utils.checkIsCallAPI("not a date"));
    }
}
