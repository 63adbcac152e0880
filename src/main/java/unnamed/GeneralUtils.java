/*
 * Static helpers for hex encoding, size checks, main-thread checks, bitmap byte counts and small
 * collection factories.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public final class GeneralUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] sha256HexBuffer = new char[64];
    private static final char[] sha1HexBuffer = new char[40];

    public static String toHexString(byte[] bytes) {
        // The output buffer is one static array shared by all callers, so encoding runs while
        // holding its lock.
        synchronized (sha256HexBuffer) {
            return encodeHex(bytes, sha256HexBuffer);
        }
    }

    private static String encodeHex(byte[] bytes, char[] hex) {
        for (int index = 0; index < bytes.length; index++) {
            int bufferIndex = index * 2;
            // Masking with 0xFF gives the unsigned value. For example, byte -89 becomes 167
            // (0xa7); 167 >>> 4 = 10 selects a, and 167 & 0xF = 7 selects 7.
            int unsignedByte = bytes[index] & 0xFF;
            hex[bufferIndex] = HEX_DIGITS[unsignedByte >>> 4];
            hex[bufferIndex + 1] = HEX_DIGITS[unsignedByte & 0xF];
        }

        return new String(hex);
    }

    public static boolean areDimensionsValid(int width, int height) {
        return isValidSize(width) && isValidSize(height);
    }
    private static boolean isValidSize(int size) {
        // Positive sizes pass, and so does Integer.MIN_VALUE; zero and other negative values fail.
        return size > 0 || size == Integer.MIN_VALUE;
    }
    public static void assertMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }
    public static boolean isOnMainThread() {
        // A thread without a Looper gets null from myLooper, so it counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
    public static boolean isOffMainThread() {
        return !isOnMainThread();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If this call throws NullPointerException, the size falls back to height times
                // row bytes. For example, 100 rows of 400 bytes give 40000.
                return bitmap.getAllocationByteCount();
            } catch (NullPointerException ignore) {
                // fall back to the row-based size below
            }
        }
        return bitmap.getHeight() * bitmap.getRowBytes();
    }
    public static int getBitmapByteCount(int width, int height, Bitmap.Config config) {
        return width * height * getBytesPerPixel(config);
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        // A null config is treated as ARGB_8888, and any config not listed also counts as 4 bytes
        // per pixel. For example, 100 by 50 in RGB_565 gives 10000 bytes.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        int bytesPerPixel;
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case ARGB_8888:
            default:
                bytesPerPixel = 4;
        }
        return bytesPerPixel;
    }
    public static <T> Queue<T> createQueue(int initialCapacity) {
        // ArrayDeque grows past initialCapacity as needed but rejects null elements.
        return new ArrayDeque<>(initialCapacity);
    }
    public static <T> List<T> copyToList(Collection<T> toCopy) {
        // The list is sized up front and filled in the collection's iteration order; the elements
        // themselves are not copied.
        List<T> result = new ArrayList<>(toCopy.size());
        for (T item : toCopy) {
            result.add(item);
        }
        return result;
    }
}
