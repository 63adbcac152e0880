package testhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device (test host only): a back and a front camera with auto focus, one
 * focus and metering area, flash off/on/auto/torch, zoom 1x..3x and 16:9 and 4:3 sizes; a preview
 * frame of a plain test scene for the preview callback; a picture of the scene at the set picture
 * size, turned by the set rotation, handed to the JPEG callback (it stops the preview, as on a
 * device); and an auto-focus that succeeds.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    @RealObject
    private Camera realCamera;

    /** Adds the back camera (id 0) and the front camera (id 1). */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        addCameraInfo(1, front);
    }

    /** The test scene: sky above, grass below, a red square in the middle. */
    public static byte[] testJpeg() {
        return testJpeg(WIDTH, HEIGHT, 0);
    }

    private static byte[] testJpeg(int width, int height, int rotation) {
        Bitmap bitmap = scene(width, height);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The scene as a preview frame in the default preview format, NV21 (BT.601 YUV). */
    private static byte[] previewFrame(int width, int height) {
        int[] pixels = new int[width * height];
        scene(width, height).getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                frame[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (x % 2 == 0 && y % 2 == 0) {
                    int i = width * height + y / 2 * width + x;
                    frame[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return frame;
    }

    private static Bitmap scene(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.rgb(90, 160, 230));
        paint.setColor(Color.rgb(60, 170, 60));
        canvas.drawRect(0, height / 2, width, height, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(width / 2 - 60, height / 2 - 60, width / 2 + 60, height / 2 + 60, paint);
        return bitmap;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (params.get("zoom-supported") == null) {
            params.set("focus-mode-values", "auto,continuous-picture");
            params.set("flash-mode-values", "off,on,auto,torch");
            params.set("max-num-focus-areas", 1);
            params.set("max-num-metering-areas", 1);
            params.set("zoom-supported", "true");
            params.set("max-zoom", 4);
            params.set("zoom-ratios", "100,150,200,250,300");
            params.set("preview-size-values", "640x480,640x360");
            params.set("picture-size-values", "640x480,640x360");
            params.set("picture-size", WIDTH + "x" + HEIGHT);
        }
        return params;
    }

    /** The preview hands its frame to the preview callback, as a device does with each frame. */
    @Implementation
    protected void startPreview() {
        super.startPreview();
        Camera.Size size = getParameters().getPreviewSize();
        invokePreviewCallback(previewFrame(size.width, size.height));
    }

    /** As a device does, the picture stops the preview, and a stopped preview takes none. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            String rotation = getParameters().get("rotation");
            jpeg.onPictureTaken(testJpeg(size.width, size.height,
                    rotation == null ? 0 : Integer.parseInt(rotation)), realCamera);
        }
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        invokeAutoFocusCallback(true, realCamera);
    }
}
