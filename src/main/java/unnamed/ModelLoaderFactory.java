package unnamed;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;

/**
 * Builds the {@link ModelLoader} for one model and resource class pair, given the registry that
 * holds the other loaders it may delegate to.
 */
public interface ModelLoaderFactory<T, Y> {
    ModelLoader<T, Y> build(Context context, ModelLoaderRegistry factories);

    void teardown();
}
