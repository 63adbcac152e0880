package com.bumptech.glide.load;

import java.io.OutputStream;

/**
 * An interface for writing data from some source to an output stream.
 *
 * @param <T> The type of the data that will be encoded.
 */
public interface Encoder<T> {
    /**
     * Writes the given data to the given output stream and returns whether the write succeeded.
     *
     * @param data The data to write.
     * @param os The output stream to write the data to.
     */
    public boolean encode(T data, OutputStream os);

    /**
     * Returns an id to identify this encoder.
     */
    public String getId();
}
