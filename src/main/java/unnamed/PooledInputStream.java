/*
 * Recycles stream wrappers through a shared queue. obtain takes a queued instance or makes a new
 * one and attaches the source. Reads and skips record any IOException and return -1 or 0, and
 * release clears the state and queues the wrapper again. Callers check getException to tell a real
 * end of stream from a failure.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Wraps a stream and keeps read errors for later instead of throwing them.
 */
public class PooledInputStream
  extends InputStream
{
  /**
   * Shared across threads and guarded by synchronizing on the queue itself.
   */
  private static final Queue<PooledInputStream> pool = GeneralUtils.createQueue(0);
  private IOException pendingException;
  private InputStream source;
  
  PooledInputStream() {}
  
  public static PooledInputStream obtain(InputStream stream)
  {
    PooledInputStream pooled;
    synchronized (pool)
    {
      pooled = pool.poll();
    }
    if (pooled == null) {
      pooled = new PooledInputStream();
    }
    // A reused instance is attached to its new stream before being handed out.
    pooled.setSource(stream);
    return pooled;
  }
  
  void setSource(InputStream stream)
  {
    source = stream;
  }
  
  public int available()
    throws IOException
  {
    return source.available();
  }
  
  public void close()
    throws IOException
  {
    source.close();
  }
  
  public void mark(int readLimit)
  {
    source.mark(readLimit);
  }
  
  public boolean markSupported()
  {
    return source.markSupported();
  }
  
  public int read()
    throws IOException
  {
    try
    {
      return source.read();
    }
    catch (IOException e)
    {
      // The error is stored, and -1 makes the failure look like end of stream to the reader.
      pendingException = e;
    }
    return -1;
  }
  
  public int read(byte[] buffer)
    throws IOException
  {
    try
    {
      return source.read(buffer);
    }
    catch (IOException e)
    {
      pendingException = e;
    }
    return -1;
  }
  
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    try
    {
      return source.read(buffer, offset, length);
    }
    catch (IOException e)
    {
      pendingException = e;
    }
    return -1;
  }
  
  public IOException getException()
  {
    return pendingException;
  }
  
  public void release()
  {
    // Clearing here keeps a reused wrapper from reporting an earlier error. A released wrapper has
    // no source and must not be read.
    pendingException = null;
    source = null;
    synchronized (pool)
    {
      pool.offer(this);
    }
  }
  
  public synchronized void reset()
    throws IOException
  {
    source.reset();
  }
  
  public long skip(long count)
    throws IOException
  {
    try
    {
      return source.skip(count);
    }
    catch (IOException e)
    {
      // A failed skip reports zero bytes skipped.
      pendingException = e;
    }
    return 0L;
  }
}
