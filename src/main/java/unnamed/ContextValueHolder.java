/*
 * Keeps a single value in a field for ContextHolderBase, ignoring the context, so every context
 * reads and writes the same value.
 */
package unnamed;

import android.content.Context;

public class ContextValueHolder<T> extends ContextHolderBase<T> {

    private T value;

    public ContextValueHolder() {
        this(null);
    }

    public ContextValueHolder(ValueSource<T> valueSource) {
        super(valueSource);
    }


    @Override
    protected T getValue(Context context) {
        return value;
    }

    @Override
    protected void setValue(Context context, T value) {
        this.value = value;
    }
}
