/*
 * Holds a media bean together with a path, file name, title and list position; splitting a path is
 * its only logic.
 */
package com.almevio.module.edit.bean;

public class MediaItem {
    private MediaBean media;
    private String path;
    private int position = 0;
    private String fileName;
    private String title;
    public MediaItem() {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sets the path and takes the name from the last slash onward, keeping the slash: "/a/b.jpg"
     * gives "/b.jpg".
     */
    public void setPathAndFileName(String path) {
        this.path = path;
        int dot = path.lastIndexOf("/");
        fileName = path.substring(dot);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
