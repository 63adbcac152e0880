package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device's cameras, and where taken and edited pictures are stored.
 */
public class CameraInfo {

    public static final int MEDIA_TYPE_IMAGE = 1;

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static boolean isCameraAvailable(int cameraId) {
        return cameraId >= 0 && cameraId < getCameraCount();
    }

    public static boolean isFrontCamera(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Camera frames reach the filters as an external (OES) texture, which plain filters cannot
     * sample: they need the OES filter in front.
     */
    public static boolean isDirectTextureSupported() {
        return false;
    }

    /** The plain SurfaceView preview is not preferred: the preview goes through the GL pipeline. */
    public static boolean isSurfacePreviewPreferred() {
        return false;
    }

    /**
     * A new file in DCIM/Camera for a picture (type MEDIA_TYPE_IMAGE), named by the time taken;
     * null for other types or when the folder cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + ".jpg");
    }

    /** Adds the written picture to the MediaStore and answers its content uri. */
    public static Uri insertImage(Context context, File file, String mimeType, long dateTaken,
                                  Location location, int orientation, int width, int height) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        values.put(MediaStore.Images.ImageColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
