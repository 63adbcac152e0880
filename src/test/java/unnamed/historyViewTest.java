/*
 * Drives historyView with synthetic MotionEvents over a 1000 x 1000 area and checks one item made
 * from a 100 x 50 bitmap. It covers how adding places and selects the item, and how a tap, a body
 * drag, the drag handle and the delete handle act on it. The listener appends one tag per callback
 * to calls, which setUp clears after adding the item, so each test sees only its own events.
 * Handle size, offset and radius are set before any item is added.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class historyViewTest {

    private final List<String> calls = new ArrayList<>();
    private historyView manager;
    private mosaicView sticker;

    /**
     * onStickerChanged records nothing, so calls holds only the per-item events.
     */
    private final StickerListener listener = new StickerListener() {
        public void onStickerChanged() { }
        public void onItemSelected(TransformableItem item) { calls.add("selected"); }
        public void onInteractionEnd() { calls.add("end"); }
        public void onItemAdded(TransformableItem item) { calls.add("added"); }
        public void onItemEdited(TransformableItem item) { calls.add("edited"); }
        public void onItemDeleted(TransformableItem item) { calls.add("deleted"); }
        public void showOpacityPopup(TransformableItem item) { calls.add("opacity"); }
        public void onItemFlipped(TransformableItem item) { calls.add("flip"); }
        public void onItemRotated(TransformableItem item) { calls.add("rotated"); }
    };

    /**
     * Down time and event time are both now, with no meta state. The event goes straight to the
     * manager rather than through a view.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        manager.onTouch(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Before
    public void setUp() {
        manager = new historyView(new Rect(0, 0, 1000, 1000));
        manager.setHandleSize(20);
        manager.setHandleOffset(20);
        manager.setHandleRadius(5);
        manager.setView(listener);
        sticker = new mosaicView(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), "pack#2");
        // Centred, 400 wide, so 400 x 200 from (300, 400) to (700, 600).
        manager.addItem(sticker, new TextPosition(0.5f, 0.5f, 0f, 0.4f));
        // Drops whatever addItem reported, so the tests count only the events their own touches
        // cause.
        calls.clear();
    }

    @Test
    public void anAddedItemKeepsThePictureShapeAndASecondTapOnItAsksForAnEdit() {
        // A width of 0.4 of 1000 with a 100 x 50 bitmap gives 400 x 200, keeping the picture's 2:1
        // shape.
        assertEquals(new RectF(300, 400, 700, 600), sticker.getBaseRect());
        assertSame(sticker, manager.getSelected());

        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);

        // The item is already selected by addItem, so this tap is treated as a second one. The
        // test expects exactly two edited callbacks and nothing else.
        assertEquals("[edited, edited]", calls.toString());
    }

    @Test
    public void theBodyMovesTheItemAndTheDragHandleTurnsAndResizesIt() {
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 550, 520);
        touch(MotionEvent.ACTION_UP, 550, 520);
        // A drag of (50, 20) on the body shifts the rect by exactly that amount.
        assertEquals(new RectF(350, 420, 750, 620), sticker.getBaseRect());

        // The drag handle sits on the bottom right corner of the frame, 10 px off the item.
        touch(MotionEvent.ACTION_DOWN, 760, 630);
        // The handle at (760, 630) lies (210, 110) from the centre (550, 520). Moving to centre
        // plus twice that offset doubles the distance in the same direction. The expected result
        // is a width of 400 doubled to 800, an unmoved centre and no net rotation.
        touch(MotionEvent.ACTION_MOVE, 550 + 2 * 210, 520 + 2 * 110);
        touch(MotionEvent.ACTION_UP, 550 + 2 * 210, 520 + 2 * 110);

        assertEquals(800, sticker.getBaseRect().width(), 1f);
        assertEquals(550, sticker.getBaseRect().centerX(), 0.01f);
        assertEquals(0, sticker.getRotation(), 0.5f);
        // The rotated callback is still expected even though the angle ends at about 0.
        assertTrue(calls.contains("rotated"));
    }

    @Test
    public void theDeleteHandleRemovesTheItemAndATouchElsewhereDeselects() {
        // A second, small item is placed near the top left, away from the tap point, so the tap
        // must pick the first item.
        manager.addItem(new mosaicView(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "pack#0"),
                new TextPosition(0.1f, 0.1f, 0f, 0.1f));

        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        // The tap leaves the first item selected even though another item was added after it.
        assertSame(sticker, manager.getSelected());
        // The delete handle sits on the top left corner of the frame.
        touch(MotionEvent.ACTION_DOWN, 290, 390);
        // A down on the delete handle alone removes the item; no up is sent.
        assertFalse(manager.getItems().contains(sticker));
        assertTrue(calls.contains("deleted"));

        // (900, 900) lies outside both items, so this down clears the selection and ends with the
        // end callback.
        touch(MotionEvent.ACTION_DOWN, 900, 900);
        assertNull(manager.getSelected());
        assertEquals("end", calls.get(calls.size() - 1));
    }
}
