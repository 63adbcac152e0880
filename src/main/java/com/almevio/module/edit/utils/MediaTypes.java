package com.almevio.module.edit.utils;

/** The media kinds a MediaBean's type holds. */
public class MediaTypes {

    public static final int VIDEO = 1;
    public static final int GIF = 2;
    /** A still picture such as a JPEG or PNG; what every save writes. */
    public static final int IMAGE = 3;

    public static boolean isImage(int type) {
        return type == IMAGE || type == GIF;
    }

    public static boolean isGif(int type) {
        return type == GIF;
    }

    public static boolean isEditable(int type) {
        return type == IMAGE;
    }
}
