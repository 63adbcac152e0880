package unnamed;

/** An ad holder: the network's ad object it holds. */
public interface AdHolderContract {
    Object getAdObject();
}
