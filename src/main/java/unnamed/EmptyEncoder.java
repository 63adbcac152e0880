/*
 * A Glide resource encoder that writes nothing and returns false from encode. One shared instance
 * serves every type through an unchecked cast.
 */
package unnamed;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.OutputStream;

public class EmptyEncoder<T>
  implements ResourceEncoder<T>
{
  private static final EmptyEncoder<?> INSTANCE = new EmptyEncoder();
  
  @SuppressWarnings("unchecked")
  public static <T> EmptyEncoder<T> get()
  {
    return (EmptyEncoder<T>) INSTANCE;
  }
  
  public boolean encode(Resource<T> resource, OutputStream outputStream)
  {
    return false;
  }
  
  public String getId()
  {
    return "";
  }
}
