package unnamed;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraInfoTest {

    @Test
    public void outputFileIsANewJpegInTheCameraFolder() throws Exception {
        File file = CameraInfo.getOutputMediaFile(1);

        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertEquals(cameraDir, file.getParentFile());
        assertTrue(cameraDir.isDirectory());
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));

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

        Uri uri = CameraInfo.insertImage(RuntimeEnvironment.getApplication(), file, "image/jpeg",
                1234L, null, 90, 640, 480);

        assertNotNull(uri);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        assertEquals(file.getName(), values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals(Long.valueOf(1234L), values.getAsLong(MediaStore.Images.ImageColumns.DATE_TAKEN));
        assertEquals(Integer.valueOf(90), values.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));
        assertEquals(Integer.valueOf(640), values.getAsInteger(MediaStore.Images.ImageColumns.WIDTH));
        assertEquals(Integer.valueOf(480), values.getAsInteger(MediaStore.Images.ImageColumns.HEIGHT));
        assertEquals(Long.valueOf(3), values.getAsLong(MediaStore.Images.ImageColumns.SIZE));
    }
}
