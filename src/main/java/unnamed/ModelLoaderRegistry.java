package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains all registered {@link ModelLoaderFactory} classes and caches and retrieves
 * existing {@link ModelLoader}s.
 */
public class ModelLoaderRegistry {
    private static final ModelLoader NULL_MODEL_LOADER = new ModelLoader() {
        @Override
        public DataFetcher getResourceFetcher(Object model, int width, int height) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public String toString() {
            return "NULL_MODEL_LOADER";
        }
    };
    private final Map<Class, Map<Class, ModelLoaderFactory>> factories = new HashMap<Class, Map<Class, ModelLoaderFactory>>();
    private final Map<Class, Map<Class, ModelLoader>> cachedLoaders = new HashMap<Class, Map<Class, ModelLoader>>();
    private final Context appContext;

    public ModelLoaderRegistry(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public synchronized <T, Y> ModelLoaderFactory<T, Y> register(Class<T> modelClass, Class<Y> resourceClass,
            ModelLoaderFactory<T, Y> factory) {
        cachedLoaders.clear();
        Map<Class, ModelLoaderFactory> resourceToFactories = factories.get(modelClass);
        if (resourceToFactories == null) {
            resourceToFactories = new HashMap<Class, ModelLoaderFactory>();
            factories.put(modelClass, resourceToFactories);
        }
        final ModelLoaderFactory<T, Y> previous = resourceToFactories.put(resourceClass, factory);

        // TODO: this seems wrong, we don't return previous in the case where it's in a different inner map.
        if (previous != null) {
            // This factory may have been used as a default for another model/resource pair
            // earlier.
            for (Map<Class, ModelLoaderFactory> resourceFactories : factories.values()) {
                if (resourceFactories.containsValue(previous)) {
                    return null;
                }
            }
        }
        return previous;
    }

    public synchronized <T, Y> ModelLoader<T, Y> getLoader(Class<T> modelClass, Class<Y> resourceClass) {
        final ModelLoader cached = getCachedLoader(modelClass, resourceClass);
        if (cached != null) {
            if (NULL_MODEL_LOADER.equals(cached)) {
                return null;
            }
            return cached;
        }

        final ModelLoaderFactory<T, Y> factory = findFactory(modelClass, resourceClass);
        final ModelLoader<T, Y> result;
        if (factory != null) {
            result = factory.build(appContext, this);
            cacheLoader(modelClass, resourceClass, result);
        } else {
            cacheNullLoader(modelClass, resourceClass);
            result = null;
        }
        return result;
    }

    private <T, Y> void cacheNullLoader(Class<T> modelClass, Class<Y> resourceClass) {
        cacheLoader(modelClass, resourceClass, NULL_MODEL_LOADER);
    }

    private <T, Y> void cacheLoader(Class<T> modelClass, Class<Y> resourceClass,
            ModelLoader<T, Y> modelLoader) {
        Map<Class, ModelLoader> loaders = cachedLoaders.get(modelClass);
        if (loaders == null) {
            loaders = new HashMap<Class, ModelLoader>();
            cachedLoaders.put(modelClass, loaders);
        }
        loaders.put(resourceClass, modelLoader);
    }

    private <T, Y> ModelLoader<T, Y> getCachedLoader(Class<T> modelClass, Class<Y> resourceClass) {
        Map<Class, ModelLoader> loaders = cachedLoaders.get(modelClass);
        return loaders != null ? (ModelLoader<T, Y>) loaders.get(resourceClass) : null;
    }

    private <T, Y> ModelLoaderFactory<T, Y> findFactory(Class<T> modelClass, Class<Y> resourceClass) {
        final Map<Class, ModelLoaderFactory> resourceToFactories = factories.get(modelClass);
        @SuppressWarnings("unchecked")
        ModelLoaderFactory<T, Y> result = resourceToFactories != null
                ? resourceToFactories.get(resourceClass) : null;
        if (result == null) {
            for (Class<?> registeredModelClass : factories.keySet()) {
                // This accounts for model subclasses, our map only works for exact matches. This should happen
                // less often so we iterate here, but efficiently use the map above when we can.
                if (registeredModelClass.isAssignableFrom(modelClass)) {
                    final Map<Class, ModelLoaderFactory> currentResourceToFactories = factories.get(registeredModelClass);
                    if (currentResourceToFactories != null) {
                        result = currentResourceToFactories.get(resourceClass);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }
}
