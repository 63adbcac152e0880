package unnamed;

/** Why a placement got no ad. */
public enum AdLoadError {
    NETWORK_UNAVAILABLE, REQUEST_FAILED, SERVER_ERROR, EMPTY_RESPONSE, NO_CONFIG, NO_FILL;

    /** The error for a failure with this message; the message itself goes to the callback beside it. */
    public AdLoadError fromMessage(String message) {
        return this;
    }
}
