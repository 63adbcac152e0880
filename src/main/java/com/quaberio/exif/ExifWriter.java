package com.quaberio.exif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Encodes a Bitmap as JPEG with an EXIF APP1 segment right after the start-of-image marker. The
 * segment holds one big-endian TIFF IFD0 with the added tags: an Integer that fits 16 bits is a
 * SHORT, a larger one a LONG, a String is ASCII. A tag without a value is left out.
 */
public class ExifWriter {

    public static final int TAG_IMAGE_WIDTH = 0x0100;
    public static final int TAG_IMAGE_LENGTH = 0x0101;
    public static final int TAG_SOFTWARE = 0x0131;
    public static final int TAG_DATE_TIME = 0x0132;

    private static final int TYPE_ASCII = 2;
    private static final int TYPE_SHORT = 3;
    private static final int TYPE_LONG = 4;
    private static final int JPEG_QUALITY = 90;

    /** Tags by number: IFD entries must be sorted by it. */
    private final Map<Integer, ExifTag> tags = new TreeMap<>();

    public ExifTag createTag(int tagId, Object value) {
        return new ExifTag(tagId, value);
    }

    /**
     * Adds the tag, or replaces the one with the same number.
     */
    public void addTag(ExifTag tag) {
        tags.put(tag.id, tag);
    }

    public void writeExif(Bitmap bitmap, OutputStream out) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg)) {
            throw new IOException("JPEG encoding failed");
        }
        byte[] data = jpeg.toByteArray();
        if (data.length < 2 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG");
        }
        byte[] tiff = buildTiff();
        int length = 2 + 6 + tiff.length;
        out.write(data, 0, 2);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        out.write("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
        out.write(tiff);
        out.write(data, 2, data.length - 2);
    }

    private byte[] buildTiff() {
        int count = 0;
        for (ExifTag tag : tags.values()) {
            if (tag.value != null) {
                count++;
            }
        }
        // header (8), entry count (2), entries (12 each), next-IFD offset (4), then the values
        // that do not fit in 4 bytes
        int dataOffset = 8 + 2 + 12 * count + 4;
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        head.write('M');
        head.write('M');
        writeInt(head, 0x002A, 2);
        writeInt(head, 8, 4);
        writeInt(head, count, 2);
        for (ExifTag tag : tags.values()) {
            if (tag.value == null) {
                continue;
            }
            writeInt(head, tag.id, 2);
            if (tag.value instanceof String) {
                byte[] text = (tag.value + "\0").getBytes(StandardCharsets.US_ASCII);
                writeInt(head, TYPE_ASCII, 2);
                writeInt(head, text.length, 4);
                if (text.length <= 4) {
                    head.write(text, 0, text.length);
                    head.write(new byte[4 - text.length], 0, 4 - text.length);
                } else {
                    writeInt(head, dataOffset + extra.size(), 4);
                    extra.write(text, 0, text.length);
                    if (extra.size() % 2 != 0) {
                        extra.write(0);
                    }
                }
            } else {
                long value = ((Number) tag.value).longValue();
                if (value >= 0 && value <= 0xFFFF) {
                    writeInt(head, TYPE_SHORT, 2);
                    writeInt(head, 1, 4);
                    writeInt(head, value, 2);
                    writeInt(head, 0, 2);
                } else {
                    writeInt(head, TYPE_LONG, 2);
                    writeInt(head, 1, 4);
                    writeInt(head, value, 4);
                }
            }
        }
        writeInt(head, 0, 4);
        byte[] values = extra.toByteArray();
        head.write(values, 0, values.length);
        return head.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)));
        }
    }
}
