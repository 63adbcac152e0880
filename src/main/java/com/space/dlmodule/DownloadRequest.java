/*
 * Is filled only through Builder, since it has no setters. Fields left unset stay null.
 */
package com.space.dlmodule;

/**
 * What to download: the task id, the http URL and where the file goes (dir/fileName).
 */
public class DownloadRequest {
    private String id;
    private String url;
    private String dir;
    private String fileName;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public static class Builder {
        /**
         * build() returns this same instance, so Builder calls made after build() still change the
         * request.
         */
        private final DownloadRequest request = new DownloadRequest();

        public Builder setId(String id) {
            request.id = id;
            return this;
        }

        public Builder setUrl(String url) {
            request.url = url;
            return this;
        }

        public Builder setDir(String dir) {
            request.dir = dir;
            return this;
        }

        public Builder setFileName(String fileName) {
            request.fileName = fileName;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
