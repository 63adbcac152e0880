/*
 * Decodes a Glide stream-and-descriptor source into a wrapper holding either a bitmap or an
 * animated GIF. decode borrows a byte buffer from the shared pool. When a stream is present, it
 * wraps the stream in a buffered stream, reads the image type from the header and rewinds. GIF
 * data goes to the GIF decoder, and anything else, or a GIF that fails to decode, falls back to
 * the bitmap decoder. The buffer goes back to the pool once decoding ends.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;
import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

public class ImageSourceDecoder
  implements ResourceDecoder<StreamDescriptor, GifBitmapWrapper>
{
  /**
   * These stateless defaults are shared by every instance built through the public constructor.
   */
  private static final ImageTypeParser defaultTypeParser = new ImageTypeParser();
  private static final StreamBufferFactory defaultBufferFactory = new StreamBufferFactory();
  private final BitmapPool bitmapPool;
  private final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
  private final ResourceDecoder<StreamDescriptor, Bitmap> bitmapDecoder;
  private final StreamBufferFactory bufferFactory;
  private final ImageTypeParser typeParser;
  /**
   * Built lazily on the first getId call and then reused.
   */
  private String cacheKey;
  
  public ImageSourceDecoder(ResourceDecoder<StreamDescriptor, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool)
  {
    this(bitmapDecoder, gifDecoder, bitmapPool, defaultTypeParser, defaultBufferFactory);
  }
  
  /**
   * Lets callers substitute the type parser and buffer factory.
   */
  ImageSourceDecoder(ResourceDecoder<StreamDescriptor, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool, ImageTypeParser typeParser, StreamBufferFactory bufferFactory)
  {
    this.bitmapDecoder = bitmapDecoder;
    this.gifDecoder = gifDecoder;
    this.bitmapPool = bitmapPool;
    this.typeParser = typeParser;
    this.bufferFactory = bufferFactory;
  }
  
  private GifBitmapWrapper decodeBitmap(StreamDescriptor source, int width, int height)
    throws IOException
  {
    // Yields null when the bitmap decoder produces nothing, which makes decode return null.
    Resource<Bitmap> bitmapResource = bitmapDecoder.decode(source, width, height);
    GifBitmapWrapper result = null;
    if (bitmapResource != null) {
      result = new GifBitmapWrapper(bitmapResource, null);
    }
    return result;
  }
  
  private GifBitmapWrapper decodeGif(InputStream stream, int width, int height)
    throws IOException
  {
    Resource<GifDrawable> gifResource = gifDecoder.decode(stream, width, height);
    if (gifResource != null)
    {
      GifDrawable drawable = gifResource.get();
      // Animation is kept only when the GIF has more than one frame.
      if (drawable.getFrameCount() > 1) {
        return new GifBitmapWrapper(null, gifResource);
      }
      // A single-frame GIF is handled as a plain bitmap.
      return new GifBitmapWrapper(new BitmapResource(drawable.getFirstFrame(), bitmapPool), null);
    }
    return null;
  }
  
  private GifBitmapWrapper decodeStream(StreamDescriptor source, int width, int height, byte[] buffer)
    throws IOException
  {
    // The pooled buffer backs this buffered stream, so the stream is only valid until decode
    // releases the buffer.
    InputStream stream = bufferFactory.wrap(source.getStream(), buffer);
    // Lets the header check rewind the stream before decoding.
    stream.mark(2048);
    ImageType type = typeParser.parseType(stream);
    // Rewinding works only if the header parse stayed within the mark limit set above.
    stream.reset();
    GifBitmapWrapper result = null;
    if (type == ImageType.GIF) {
      result = decodeGif(stream, width, height);
    }
    // The fallback passes the rewound buffered stream, paired with the original descriptor, to the
    // bitmap decoder.
    return result == null ? decodeBitmap(new StreamDescriptor(stream, source.getDescriptor()), width, height) : result;
  }
  
  private GifBitmapWrapper decodeWithBuffer(StreamDescriptor source, int width, int height, byte[] buffer)
    throws IOException
  {
    // With no stream, the source goes unchanged to the bitmap decoder and the buffer is not used.
    if (source.getStream() != null) {
      return decodeStream(source, width, height, buffer);
    }
    return decodeBitmap(source, width, height);
  }
  
  public Resource<GifBitmapWrapper> decode(StreamDescriptor source, int width, int height)
    throws IOException
  {
    ByteArrayPool pool = ByteArrayPool.get();
    byte[] buffer = pool.getBytes();
    GifBitmapWrapper wrapper;
    try
    {
      // Releasing in finally returns the buffer even when decoding throws.
      wrapper = decodeWithBuffer(source, width, height, buffer);
    }
    finally
    {
      pool.releaseBytes(buffer);
    }
    return wrapper != null ? new GifBitmapWrapperResource(wrapper) : null;
  }
  
  public String getId()
  {
    if (cacheKey == null) {
      // Concatenates the GIF decoder's id and then the bitmap decoder's id, so the key changes if
      // either decoder does.
      cacheKey = (gifDecoder.getId() + bitmapDecoder.getId());
    }
    return cacheKey;
  }
  
  static class ImageTypeParser
  {
    public ImageType parseType(InputStream stream)
      throws IOException
    {
      return new ImageHeaderParser(stream).getType();
    }
  }
  
  static class StreamBufferFactory
  {
    public InputStream wrap(InputStream stream, byte[] buffer)
    {
      return new RecyclableBufferedInputStream(stream, buffer);
    }
  }
}
