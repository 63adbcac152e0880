/*
 * Tests ExifWriter and ExifReader. The writer collects tags, then writeExif encodes the bitmap as
 * a JPEG carrying them into a stream, which the platform ExifInterface and
 * ExifReader.getOrientation read back. The second test reads the orientation of a plain JPEG and
 * of a hand-built EXIF segment.
 */
package com.quaberio.exif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExifWriterTest {

    @Test
    public void writtenTagsAreReadBack() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(70, 40, Bitmap.Config.ARGB_8888);
        ExifWriter writer = new ExifWriter();
        writer.addTag(writer.createTag(ExifWriter.TAG_IMAGE_WIDTH, bitmap.getWidth()));
        writer.addTag(writer.createTag(ExifWriter.TAG_IMAGE_LENGTH, bitmap.getHeight()));
        writer.addTag(writer.createTag(ExifWriter.TAG_DATE_TIME, "2020:01:02 03:04:05"));
        writer.addTag(writer.createTag(ExifWriter.TAG_SOFTWARE, "com.app.OneApplication"));
        // 0x0112 is the standard EXIF Orientation tag; value 6 reads back as
        // ORIENTATION_ROTATE_90, and as 90 degrees from ExifReader.
        writer.addTag(writer.createTag(0x0112, 6));
        // A tag without a value (no Application class name) is left out, not a failure.
        writer.addTag(writer.createTag(0x010F, null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeExif(bitmap, out);
        byte[] jpeg = out.toByteArray();

        // ExifReader gives the orientation in degrees rather than the raw tag value.
        assertEquals(90, ExifReader.getOrientation(jpeg));
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
        assertEquals(70, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(40, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        assertEquals("2020:01:02 03:04:05", exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("com.app.OneApplication", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void orientationOfCameraJpegs() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // A JPEG straight from Bitmap.compress reads as orientation 0.
        assertEquals(0, ExifReader.getOrientation(out.toByteArray()));

        // little-endian ("II") IFD0 with one entry: Orientation, SHORT, 3 (upside down)
        byte[] littleEndian = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
                'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 0x2A, 0, 8, 0, 0, 0,
                1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
        // The value 3 becomes 180 degrees, read in the byte order the segment names.
        assertEquals(180, ExifReader.getOrientation(littleEndian));
    }
}
