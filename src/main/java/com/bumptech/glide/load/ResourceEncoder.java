package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for writing data from a resource.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
	// specializing the generic arguments
}
