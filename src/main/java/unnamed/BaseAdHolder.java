/*
 * Base for ad holders that pair an ad view of type T with its AdStyle.
 */
package unnamed;

import com.skrr.ness.data.AdStyle;

public abstract class BaseAdHolder<T> implements AdHolderContract {
    public T adView;
    public AdStyle adStyle;

    abstract public void destroy();
    
    public boolean show() {
        return true;
    }
}
