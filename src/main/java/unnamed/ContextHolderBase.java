package unnamed;

import android.content.Context;

/** Holds one value per context; subclasses decide where it is kept. */
public abstract class ContextHolderBase<T> {

    protected final ValueSource<T> valueSource;

    protected ContextHolderBase(ValueSource<T> valueSource) {
        this.valueSource = valueSource;
    }

    protected abstract T getValue(Context context);

    protected abstract void setValue(Context context, T value);
}
