package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoding resources.
 *
 * @param <T> The type of the data that will be decoded.
 * @param <Z> The type of resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * Returns a resource containing the decoded data.
     *
     * @param source The raw data to decode.
     * @param width The desired width of the resource.
     * @param height The desired height of the resource.
     */
    public Resource<Z> decode(T source, int width, int height) throws IOException;

    /**
     * Returns an id that identifies this {@link ResourceDecoder} instance.
     */
    public String getId();
}
