/*
 * Supplies Android asset streams to AssetFetcher: openAsset and closeAsset forward to open and
 * close, which subclasses can override.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader extends AssetFetcher {
    public AssetStreamLoader(AssetManager am, String assetPath) {
        super(am, assetPath);
    }

    @Override
    protected Object openAsset(AssetManager am, String assetPath) throws IOException {
        return open(am, assetPath);
    }

    @Override
    protected void closeAsset(Object stream) throws IOException {
        // The object must be the InputStream returned by openAsset, or the cast fails.
        close((InputStream) stream);
    }

    protected InputStream open(AssetManager am, String assetPath) throws IOException {
        return am.open(assetPath);
    }

    protected void close(InputStream data) throws IOException {
        data.close();
    }
}
