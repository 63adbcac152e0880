/*
 * Glide model loader for java.net.URL. UrlLoader turns each URL into a GlideUrl and passes it to
 * the GlideUrl-to-InputStream loader from the registry. The nested factory builds it and holds
 * nothing to release.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.UrlLoader;

import java.io.InputStream;
import java.net.URL;

public class UrlStreamLoader extends UrlLoader<InputStream> {
  public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
    super(urlLoader);
  }

  public static class UrlStreamLoaderFactory
      implements ModelLoaderFactory<URL, InputStream> {
    @Override
    public ModelLoader<URL, InputStream> build(
        Context context, ModelLoaderRegistry glideRegistry) {
      // The stream loader is looked up from the registry when build is called.
      return new UrlStreamLoader(glideRegistry.getLoader(GlideUrl.class,
          InputStream.class));
    }

    @Override
    public void teardown() {

    }
  }
}
