package unnamed;

/** Told when the user takes a self-served ad. */
public interface ResultCallback {
    void onSuccess(ResponseData responseData);
}
