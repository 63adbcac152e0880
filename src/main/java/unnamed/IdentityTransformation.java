package unnamed;

/**
 * A simple {@link unnamed.ResourceTransformer} that returns the resource given to it.
 *
 */
public class IdentityTransformation<Z> implements ResourceTransformer<Z, Z> {
    private static final IdentityTransformation<?> IDENTITY = new IdentityTransformation<Object>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTransformer<Z, Z> get() {
        return (ResourceTransformer<Z, Z>) IDENTITY;
    }

    @Override
    public com.bumptech.glide.load.engine.rLBkGodr<Z> transform(com.bumptech.glide.load.engine.rLBkGodr<Z> resource) {
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
