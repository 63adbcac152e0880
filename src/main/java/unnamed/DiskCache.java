package unnamed;

import java.io.File;

/**
 * An interface for adding and retrieving input streams (in particular from a disk cache)
 * using a key.
 */
public interface DiskCache {

    /**
     * An interface to lazily create a {@link unnamed.DiskCache}.
     */
    interface Factory {
        /** Returns the constructed {@link unnamed.DiskCache}. */
        DiskCache build();
    }

    /**
     * An interface to write data into a {@link File}.
     *
     */
    interface Writer {
        /**
         * Writes data into the file.
         *
         * @return Returns {@code true} if data was successfully written, and false if any error makes
         * writing data into the file impossible.
         */
        boolean write(File file);
    }

    /**
     * Returns the offline copy of the file to load.
     *
     * @param key The key to load from the disk cache.
     * @return The file contents, or {@code null} if the cache did not contain data for the given
     * key.
     */
    File get(com.bumptech.glide.load.Key key);

    /**
     * Writes to the disk at the given key.
     *
     * @param key   Key to write to.
     * @param writer Writer that will write the data for the given key.
     */
    void put(com.bumptech.glide.load.Key key, Writer writer);

    /**
     * Removes the data for the given key from the cache if present.
     *
     * @param key Key to remove.
     */
    void delete(com.bumptech.glide.load.Key key);
}
