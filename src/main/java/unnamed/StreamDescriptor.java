/*
 * Holds an InputStream and a ParcelFileDescriptor in final fields set once at construction.
 * Neither is checked for null, and no method here closes them.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class StreamDescriptor {
    private final InputStream stream;
    private final ParcelFileDescriptor descriptor;

    public StreamDescriptor(InputStream stream, ParcelFileDescriptor descriptor) {
        this.stream = stream;
        this.descriptor = descriptor;
    }

    public InputStream getStream() {
        return stream;
    }

    public ParcelFileDescriptor getDescriptor() {
        return descriptor;
    }
}
