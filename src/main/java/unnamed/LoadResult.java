package unnamed;

/** What LoadListener.onLoad reports; it carries nothing here. */
public class LoadResult {
}
