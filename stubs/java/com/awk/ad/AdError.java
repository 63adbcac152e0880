// Stand-in for the self-served ("awk") ad SDK's load error (com.awk.ad, the maker's, not in the tree).
package com.awk.ad;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
