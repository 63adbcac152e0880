/*
 * Immutable name and value pair for an HTTP header, printed as name:value.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class HttpHeader {

    private final String name;
    private final String value;

    public HttpHeader(@NonNull String header, @Nullable String value) {
        if (header == null) {
            throw new NullPointerException("header cannot be null");
        }
        // A colon in the name would make the name:value form from toString ambiguous.
        if (header.contains(":")) {
            throw new IllegalArgumentException("header may not contain ':'");
        }
        // A null value becomes an empty string, so getValue never returns null.
        if (value == null) {
            value = "";
        }
        this.name = header;
        this.value = value;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ":" + value;
    }
}
