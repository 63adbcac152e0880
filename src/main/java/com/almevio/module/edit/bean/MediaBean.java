/*
 * Holds one media entry (id, uri, file path, rotation, size, type, date, duration and audio flag)
 * and carries it through an Android Parcel. Two beans are equal when their uris are equal or both
 * are null, and hashCode follows the same rule.
 */
package com.almevio.module.edit.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {
    public long date;
    public int id;
    public Uri uri;
    public int degree = 0;
    public int width = 0;
    public int height = 0;
    public int type = 0;
    public String path;
    public long duration;
    public boolean hasAudio;

    public MediaBean() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, which differs from the
     * declaration order; a change to either side must be made on both sides.
     */
    public MediaBean(Parcel in) {
        id = in.readInt();
        String uriString = in.readString();
        // A null uri is written as a null string and read back as null rather than parsed.
        uri = uriString != null ? Uri.parse(uriString) : null;
        degree = in.readInt();
        date = in.readLong();
        width = in.readInt();
        height = in.readInt();
        type = in.readInt();
        path = in.readString();
        duration = in.readLong();
        // The boolean travels as an int: 1 reads as true and any other value as false.
        hasAudio = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uri != null ? uri.toString() : null);
        dest.writeInt(degree);
        dest.writeLong(date);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeInt(hasAudio ? 1 : 0);
    }

    /**
     * Lets Parcel readers rebuild beans through the Parcel constructor and create typed arrays of
     * a given size.
     */
    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    @Override
    public String toString() {
        return "MediaBean{" +
                "date=" + date +
                ", id=" + id +
                ", uri=" + uri +
                ", degree=" + degree +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", path=" + path +
                ", duration='" + duration +
                ", hasAudio='" + hasAudio + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Only uri is compared; id, path, size and every other field are ignored, so two beans
        // with the same uri are equal even when they differ elsewhere.
        if (o == null) {
            return false;
        }

        if (!(o instanceof MediaBean)) {
            return false;
        }

        MediaBean m = (MediaBean) o;

        if (uri == null) {
            return m.uri == null;
        }

        return uri.equals(m.uri);
    }

    /**
     * From uri alone, like equals, so equal beans find the same entry of a hash map.
     */
    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }
}
