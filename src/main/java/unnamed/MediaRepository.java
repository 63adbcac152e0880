/*
 * Answers gallery queries straight from the MediaStore images table. queryMedia runs one query
 * sorted by DATE_TAKEN descending and turns each row into a MediaBean. queryFolders reuses it over
 * all photos and groups the result by parent folder, and deleteMedia removes one row by its
 * content URI. Nothing is cached, so each call reads the provider again.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.bean.MediaItem;
import com.almevio.module.edit.utils.MediaTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos, read from MediaStore newest first.
 */
public class MediaRepository {

    /**
     * Order matters: queryMedia reads these columns by index 0 to 7.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.MIME_TYPE
    };

    /**
     * Photos directly inside folderPath (not in its sub-folders), or all photos when it is null.
     */
    public static List<MediaBean> queryMedia(Context context, String folderPath) {
        List<MediaBean> result = new ArrayList<>();
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(folderPath)) {
            // LIKE also matches files in sub-folders, which the parent check below drops.
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            args = new String[]{folderPath + File.separator + "%"};
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, selection, args, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // The resolver may return null instead of a cursor; an empty list is returned then.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                MediaBean bean = new MediaBean();
                bean.id = cursor.getInt(0);
                bean.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bean.id);
                bean.path = cursor.getString(1);
                // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so the fallback is
                // scaled: 1500000000 becomes 1500000000000.
                bean.date = cursor.isNull(2) ? cursor.getLong(3) * 1000 : cursor.getLong(2);
                bean.width = cursor.getInt(4);
                bean.height = cursor.getInt(5);
                bean.degree = cursor.getInt(6);
                // Only GIF gets its own type; every other MIME type, null included, counts as an
                // image.
                bean.type = "image/gif".equals(cursor.getString(7)) ? MediaTypes.GIF : MediaTypes.IMAGE;
                // Keeps only exact parent matches: with folder /a/b, /a/b/c.jpg stays and
                // /a/b/d/e.jpg is skipped.
                if (folderPath != null && (bean.path == null
                        || !folderPath.equals(new File(bean.path).getParent()))) {
                    continue;
                }
                result.add(bean);
            }
        } finally {
            // Closed in finally so an exception while reading does not leak the cursor.
            cursor.close();
        }
        return result;
    }

    /**
     * One item per folder holding photos, in the order of each folder's newest photo: the folder's
     * name as title, its path and its newest photo.
     */
    public static List<MediaItem> queryFolders(Context context) {
        // Insertion order is kept and rows come newest first, so each folder keeps its first-seen
        // photo as its newest and folders are ordered by that photo.
        Map<String, MediaItem> folders = new LinkedHashMap<>();
        for (MediaBean bean : queryMedia(context, null)) {
            if (bean.path == null) {
                continue;
            }
            File parent = new File(bean.path).getParentFile();
            if (parent == null) {
                continue;
            }
            // Keyed by full path, so two folders with the same name stay separate.
            MediaItem item = folders.get(parent.getPath());
            if (item == null) {
                item = new MediaItem();
                item.setPath(parent.getPath());
                item.setTitle(parent.getName());
                item.setMedia(bean);
                folders.put(parent.getPath(), item);
            }
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * Removes the photo from MediaStore, which also deletes its file.
     */
    public static void deleteMedia(Context context, MediaBean media) {
        if (media == null || media.uri == null) {
            return;
        }
        // The count of deleted rows is ignored.
        context.getContentResolver().delete(media.uri, null, null);
    }
}
