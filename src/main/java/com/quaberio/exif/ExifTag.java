package com.quaberio.exif;

/**
 * One EXIF tag of IFD0: its TIFF tag number and its value (an Integer or a String).
 */
public class ExifTag {

    final int id;
    final Object value;

    ExifTag(int id, Object value) {
        this.id = id;
        this.value = value;
    }
}
