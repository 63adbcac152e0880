import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import testhost.CameraStandIn;
import testhost.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: grants the permissions a user would, sets up the camera,
 * starts the launcher activity from the manifest, lets the clock run, follows each activity that is
 * started, and writes a screenshot of each screen to target/screens/. Run with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CameraStandIn.install();
        // Registers the provider under the "media" authority, which MediaStore URIs use, so photos
        // the app saves are received.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        File screens = new File("target/screens");
        screens.mkdirs();
        // Null when the package has no launcher activity; the loop then runs no screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // The class to build is loaded by name from the intent's component.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible, so its window
            // exists before the surfaces and screenshot.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            createSurfaces(activity.getWindow().getDecorView());
            // Cleared so the wait below runs until this activity starts another one.
            intent = null;
            // Up to 10 s on the clock, in steps of 100 ms, while the app's own threads run too.
            for (int step = 0; step < 100 && intent == null; step++) {
                Thread.sleep(10);
                // Advances the paused main looper's clock by 100 ms and runs what has fallen due.
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // Each started intent is taken off the queue once, and the first one found ends
                // the wait and becomes the next screen.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // The screenshot shows the screen as it stood when it handed off or after the full
            // wait. Files are named with the two-digit screen number and the class, e.g.
            // 03-CameraActivity.png.
            screenshot(activity, new File(screens,
                    String.format("%02d-%s.png", screen, type.getSimpleName())));
            System.out.println("StartApp: screen " + screen + " " + type.getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : ""));
        }
        System.out.println("StartApp ended on " + activity.getClass().getSimpleName());
    }

    /** The display's part: each surface on screen is created once the window shows. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            // Every callback registered with the fake holder hears surfaceCreated.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(
                    new SurfaceTexture(0), view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            // Walks the whole view tree depth first; other views are left as they are.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A bitmap cannot have a side of zero, and a window that has not been laid out can measure
        // zero, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
