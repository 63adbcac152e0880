/*
 * A Glide Encoder that hands each item to one of two wrapped encoders and reports a combined ID
 * built from both.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Encoder;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 有输入流时用流编码器，否则用文件描述符编码器
 */

public class ImageSourceEncoder implements Encoder<StreamDescriptor> {
    private final Encoder<InputStream> streamEncoder;
    private final Encoder<ParcelFileDescriptor> fileDescriptorEncoder;
    private String cacheKey;

    public ImageSourceEncoder(Encoder<InputStream> streamEncoder,
                              Encoder<ParcelFileDescriptor> fileDescriptorEncoder) {
        this.streamEncoder = streamEncoder;
        this.fileDescriptorEncoder = fileDescriptorEncoder;
    }


    @Override
    public boolean encode(StreamDescriptor data, OutputStream os) {
        // A null stream alone selects the descriptor path; the descriptor is passed on without a
        // check.
        if (data.getStream() != null) {
            return streamEncoder.encode(data.getStream(), os);
        } else {
            //编码文件描述符
            return fileDescriptorEncoder.encode(data.getDescriptor(), os);
        }
    }

    @Override
    public String getId() {
        // The joined ID is built once and reused, and it covers both encoders whichever one
        // encoded a given item; for example, IDs "a" and "b" give "ab".
        if (cacheKey == null) {
            cacheKey = streamEncoder.getId() + fileDescriptorEncoder.getId();
        }
        return cacheKey;
    }
}
