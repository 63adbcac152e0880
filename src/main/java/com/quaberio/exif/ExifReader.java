/*
 * Walks the JPEG marker segments from just after the start-of-image marker until it finds the EXIF
 * APP1 segment. It then searches IFD0 of the TIFF data inside that segment for the orientation tag
 * and turns the tag's value into degrees. Every multi-byte field goes through read(), which
 * handles both byte orders, and each malformed or missing piece makes the result 0.
 */
package com.quaberio.exif;

/**
 * Reads the orientation tag of a JPEG's EXIF (APP1) segment.
 */
public class ExifReader {

    private static final int TAG_ORIENTATION = 0x0112;

    /**
     * @return the clockwise turn in degrees (0, 90, 180 or 270) the picture needs to stand upright;
     *         0 when the data holds no orientation
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return 0;
        }
        int offset = 2;
        // Each segment starts with 0xFF followed by a marker byte; the walk stops at data that
        // does not look like a marker.
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF) {
            int marker = jpeg[offset + 1] & 0xFF;
            // start of scan or end of image: no more metadata
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            // The big-endian length counts its own two bytes but not the marker, which is why the
            // offset advances by 2 + length.
            int length = read(jpeg, offset + 2, 2, false);
            // The APP1 segment must start with the EXIF identifier followed by two zero bytes. The
            // TIFF data then begins at offset + 10, and length - 8 is what remains after the
            // length field and those six bytes.
            if (marker == 0xE1 && length >= 8 && offset + 2 + length <= jpeg.length
                    && read(jpeg, offset + 4, 4, false) == 0x45786966 && read(jpeg, offset + 8, 2, false) == 0) {
                return toDegrees(readOrientation(jpeg, offset + 10, length - 8));
            }
            offset += 2 + length;
        }
        return 0;
    }

    private static int readOrientation(byte[] data, int tiff, int length) {
        if (length < 8) {
            return 0;
        }
        boolean little;
        // The TIFF header's byte-order mark: II means little-endian, MM means big-endian.
        if (data[tiff] == 'I' && data[tiff + 1] == 'I') {
            little = true;
        } else if (data[tiff] == 'M' && data[tiff + 1] == 'M') {
            little = false;
        } else {
            return 0;
        }
        int ifd = read(data, tiff + 4, 4, little);
        // The IFD0 offset is counted from the TIFF start and must lie past the 8-byte header.
        if (ifd < 8 || ifd + 2 > length) {
            return 0;
        }
        int count = read(data, tiff + ifd, 2, little);
        for (int i = 0; i < count; i++) {
            // Each entry is 12 bytes long and follows the 2-byte count; an entry that would run
            // past the segment stops the search.
            int entry = ifd + 2 + 12 * i;
            if (entry + 12 > length) {
                break;
            }
            if (read(data, tiff + entry, 2, little) == TAG_ORIENTATION) {
                int type = read(data, tiff + entry + 2, 2, little);
                // The value sits in the entry's value field at +8. A LONG (type 4) takes 4 bytes
                // and anything else 2, so a SHORT 6 becomes 90 degrees.
                return read(data, tiff + entry + 8, type == 4 ? 4 : 2, little);
            }
        }
        return 0;
    }

    private static int toDegrees(int orientation) {
        // Only the values 6, 3 and 8 map to a turn; every other value gives 0.
        switch (orientation) {
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    private static int read(byte[] data, int offset, int bytes, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            // Bytes are combined most significant first, so for little-endian the index runs
            // backwards. The bytes 0x12 0x01 read little-endian give 0x0112.
            int b = data[offset + (littleEndian ? bytes - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
