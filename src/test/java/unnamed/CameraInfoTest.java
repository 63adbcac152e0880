/*
 * Tests CameraInfo's output file naming and its MediaStore insert. getOutputMediaFile must return
 * a new jpg under DCIM/Camera, creating that directory, with a different name once the first file
 * exists and a couple of milliseconds have passed. insertImage is run against MediaStoreProvider,
 * registered under the MediaStore authority, and each column it writes is checked against the file
 * and the arguments passed.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import testhost.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraInfoTest {

    @Test
    public void outputFileIsANewJpegInTheCameraFolder() throws Exception {
        File file = CameraInfo.getOutputMediaFile(1);

        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertEquals(cameraDir, file.getParentFile());
        assertTrue(cameraDir.isDirectory());
        // The name is IMG_ followed by groups of eight, six and three digits.
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));

        // Creating the file and waiting 2 ms means the next call must not return this path,
        // whether it avoids the existing file or just takes a later time.
        new FileOutputStream(file).close();
        Thread.sleep(2);
        assertNotEquals(file, CameraInfo.getOutputMediaFile(1));
    }

    @Test
    public void insertImageAddsTheFileToTheMediaStore() throws Exception {
        File file = CameraInfo.getOutputMediaFile(1);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }

        // setupContentProvider registers the provider so resolver calls on MediaStore.AUTHORITY
        // reach it; it keeps the inserted values in rows.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        // By the assertions below, 1234 goes to DATE_TAKEN, 90 to ORIENTATION, and 640 and 480 to
        // WIDTH and HEIGHT; the null argument is not checked.
        Uri uri = CameraInfo.insertImage(RuntimeEnvironment.getApplication(), file, "image/jpeg",
                1234L, null, 90, 640, 480);

        // The provider's first row gets id 1, which insertImage returns appended to the external
        // images Uri.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), uri);
        ContentValues values = provider.rows.get(0);
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        assertEquals(file.getName(), values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals(Long.valueOf(1234L), values.getAsLong(MediaStore.Images.ImageColumns.DATE_TAKEN));
        assertEquals(Integer.valueOf(90), values.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));
        assertEquals(Integer.valueOf(640), values.getAsInteger(MediaStore.Images.ImageColumns.WIDTH));
        assertEquals(Integer.valueOf(480), values.getAsInteger(MediaStore.Images.ImageColumns.HEIGHT));
        // SIZE matches the three bytes written above.
        assertEquals(Long.valueOf(3), values.getAsLong(MediaStore.Images.ImageColumns.SIZE));
    }
}
