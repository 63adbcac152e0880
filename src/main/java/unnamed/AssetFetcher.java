/*
 * Base for loaders that open a path inside the app's assets, with subclasses supplying openAsset
 * and closeAsset for a concrete data type. loadData opens the asset and keeps the result so that a
 * later cleanup call can close it. The asset path serves as the fetcher's id.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

public abstract class AssetFetcher<T> implements DataFetcher<T> {
    private final AssetManager assetManager;
    private final String assetPath;
    private T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        // Kept in the field because cleanup has no other reference to the opened data; if
        // openAsset throws, the field is left unchanged.
        data = this.openAsset(this.assetManager, this.assetPath);
        return this.data;
    }

    /**
     * Closes the loaded data, if any; close errors are only logged.
     */
    @Override
    public void cleanup() {
        if (this.data != null) {
            try {
                this.closeAsset(this.data);
            } catch (IOException e) {
                if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                    Log.v("AssetUriFetcher", "Failed to close data", e);
                }
            }
        }

    }


    /**
     * Nothing to cancel.
     */
    @Override
    public void cancel() {

    }

    protected abstract T openAsset(AssetManager assetManager, String path) throws IOException;

    protected abstract void closeAsset(T data) throws IOException;

    @Override
    public String getId() {
        return assetPath;
    }

}
