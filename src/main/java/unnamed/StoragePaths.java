/*
 * Path-name constants, each produced by StringDecoder.decode when the class is initialised.
 * ObbPaths looks up the app's OBB directory and caches its absolute path in a static field for
 * later calls.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ryan.drawable.StringDecoder;

import java.io.File;

public class StoragePaths {
    public static final String ROOT = StringDecoder.decode("");
    public static final String FILE = StringDecoder.decode("");
    public static final String APP_DIR = StringDecoder.decode("");
    public static final String BACKUP = StringDecoder.decode("");

    public static final String TMP = StringDecoder.decode("");
    public static final String SAVE = StringDecoder.decode("");
    public static final String INNER_SAVE = StringDecoder.decode("");

    public static final String ASSETS = StringDecoder.decode("");
    public static final String RES = StringDecoder.decode("");
    public static final String RAW = StringDecoder.decode("");

    public static final String JSON = StringDecoder.decode("");
    public static final String SDCARD = StringDecoder.decode("");

    public static final class ObbPaths {
        /**
         * Cache shared by every caller. It stays null until a lookup yields a directory.
         */
        private static String obbDir;
        private static String homePath = StringDecoder.decode("");
        private static final String relativePath = File.separator + StringDecoder.decode("")
                + File.separator + StringDecoder.decode("") + File.separator;

        public static String getObbDirPath(Context c) {
            // The lookup runs again on each call while the cache is empty. That happens below
            // Honeycomb, when getObbDir returns null, or when it throws.
            if (TextUtils.isEmpty(obbDir)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    File obb = null;
                    try {
                        obb = c.getApplicationContext().getObbDir();
                    } catch (Throwable e) {
                        // Any Throwable is printed and swallowed, which leaves the result null.
                        e.printStackTrace();
                    }
                    obbDir = obb != null ? obb.getAbsolutePath() : null;
                }
            }
            return obbDir;
        }


        public static String getObbSubdirPath(Context c) {
            String obbDir = getObbDirPath(c);
            // Returns an empty string when no OBB directory is known. Otherwise it returns the
            // directory, homePath and separators, ending with a separator.
            return TextUtils.isEmpty(obbDir) ? "" : obbDir + File.separator + homePath + File.separator;
        }
    }
}
