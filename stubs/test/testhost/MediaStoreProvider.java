// Stands in for the device's MediaStore provider (authority "media") under Robolectric, whose own
// fake refuses the file path column that a legacy-storage app (targetSdk 28) writes. Its images
// table is the pictures (jpg, png, gif) in the external storage folder (folder()) plus the rows
// inserted; it answers the app's queries (columns, "_data LIKE ?", "<column> [DESC]" order), the
// streams of its content uris (openInputStream reads the file), and a delete removes the row and
// its file, as the device does.
package testhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class MediaStoreProvider extends ContentProvider {

    private static final String ID = MediaStore.Images.Media._ID;
    private static final String DATA = MediaStore.Images.Media.DATA;

    public final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    /** The folder whose pictures the provider lists (and its sub-folders). */
    public static File folder() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = find(values.getAsString(DATA));
        if (row == null) {
            row = new ContentValues();
            row.put(ID, nextId++);
            rows.add(row);
        }
        row.putAll(values);
        return serve(row);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     final String sortOrder) {
        scan();
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        if (sortOrder != null) {
            final String[] order = sortOrder.trim().split("\\s+");
            final int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
            Collections.sort(found, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    Comparable x = (Comparable) a.get(order[0]);
                    Comparable y = (Comparable) b.get(order[0]);
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    return sign * c;
                }
            });
        }
        String[] columns = projection != null ? projection : new String[]{ID, DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<ContentValues> found = matching(uri, null, null);
        return found.size() == 1 ? found.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE) : null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            rows.remove(row);
            new File(row.getAsString(DATA)).delete();
        }
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Adds the pictures found in folder() that have no row yet, drops the rows whose file is gone. */
    private void scan() {
        for (int i = rows.size() - 1; i >= 0; i--) {
            String path = rows.get(i).getAsString(DATA);
            if (path != null && !new File(path).exists()) {
                rows.remove(i);
            }
        }
        List<File> files = new ArrayList<>();
        collect(folder(), files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            String mime = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
            if (mime == null || find(file.getAbsolutePath()) != null) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put(ID, nextId++);
            row.put(DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.MIME_TYPE, mime);
            row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
            rows.add(row);
            serve(row);
        }
    }

    /**
     * The row's content uri, whose stream the resolver answers from the row's file. (A file
     * descriptor from openFile can't be closed under Robolectric on Java 17 without opening
     * java.io, so there is none: openInputStream reads the file, and ImageDecoder falls back to it.)
     */
    private Uri serve(ContentValues row) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getAsLong(ID));
        final String path = row.getAsString(DATA);
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        });
        return uri;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private ContentValues find(String path) {
        for (ContentValues row : rows) {
            if (path != null && path.equals(row.getAsString(DATA))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of an item uri (…/media/ID), or those that match "column LIKE ?" or "column = ?". */
    private List<ContentValues> matching(Uri uri, String selection, String[] args) {
        String id = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
        boolean item = id != null && id.matches("\\d+");
        String column = null;
        String pattern = null;
        if (selection != null) {
            String[] parts = selection.trim().split("\\s*(?i:LIKE|=)\\s*");
            column = parts[0];
            pattern = selection.toUpperCase(Locale.US).contains("LIKE")
                    ? args[0].replace("%", "\u0000") : args[0];
        }
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (item && !id.equals(row.getAsString(ID))) {
                continue;
            }
            if (column != null) {
                String value = row.getAsString(column);
                if (value == null || !value.matches(Pattern.quote(pattern).replace("\u0000", "\\E.*\\Q"))) {
                    continue;
                }
            }
            found.add(row);
        }
        return found;
    }
}
