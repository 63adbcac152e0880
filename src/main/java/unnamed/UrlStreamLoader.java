package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

public class UrlStreamLoader extends BaseStreamLoader<InputStream> {
  public UrlStreamLoader(ModelLoader<UrlModel, InputStream> urlLoader) {
    super(urlLoader);
  }

  public static class UrlStreamLoaderFactory
      implements ModelLoaderFactory<URL, InputStream> {
    @Override
    public ModelLoader<URL, InputStream> build(
        Context context, ModelLoaderRegistry glideRegistry) {
      return new UrlStreamLoader(glideRegistry.getLoader(UrlModel.class,
          InputStream.class));
    }

    @Override
    public void teardown() {

    }
  }
}
