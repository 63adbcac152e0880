package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transformations.
 *
 * @param <T> The type of the resource that will be transformed.
 */
public interface Transformation2<T> {

    /**
     * Returns a transformed resource for the given outWidth and outHeight.
     *
     * @param resource The resource to transform.
     * @param outWidth The desired width of the transformed resource.
     * @param outHeight The desired height of the transformed resource.
     */
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * Returns an id that identifies this {@link Transformation2} instance.
     */
    public String getId();
}
