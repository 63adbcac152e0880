package unnamed;

/** Where a context-held value comes from. */
public interface ValueSource<T> {
}
