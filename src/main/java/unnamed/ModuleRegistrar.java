package unnamed;

import android.content.Context;

/**
 * An interface for registering custom components with Glide.
 */
public interface ModuleRegistrar {
    void registerLoaders(Context context, com.bumptech.glide.Glide registry);

    void registerEncoders(Context context, com.bumptech.glide.GlideBuilder registry);
}
