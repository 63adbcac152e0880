package com.almevio.module.collage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almevio.camera.R;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.controller.EditPictureActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollageTemplates;

@RunWith(RobolectricTestRunner.class)
public class EditCollageActivityTest {

    public static List<CollageView> cells(ViewGroup layout) {
        List<CollageView> cells = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CollageView) {
                cells.add((CollageView) layout.getChildAt(i));
            }
        }
        return cells;
    }

    /** Lets the photo loading threads finish and their results reach the main thread. */
    public static void settle(ViewGroup layout, int cellCount) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<CollageView> cells = cells(layout);
            if (cells.size() == cellCount && cells.get(cellCount - 1).getSourceBitmap() != null) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void theCollageOpensOnTheFirstLayoutAndKeepsThePhotosWhenAnotherIsChosen() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(EditPictureActivityTest.picture("a.png", 300, 200));
        beans.add(EditPictureActivityTest.picture("b.png", 200, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        EditCollageActivity activity = Robolectric.buildActivity(EditCollageActivity.class, intent).setup().get();
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        settle(collage, 2);

        assertFalse(activity.isFinishing());
        assertEquals(CollageTemplates.templatesByCount.get(2).get(0).id, collage.getCollageController().getLayout().id);
        assertEquals(beans.get(1), cells(collage).get(1).getMediaBean());
        assertNotNull(cells(collage).get(1).getSourceBitmap());

        // The layout bar is open; its second template stacks the two photos.
        RecyclerView templates = activity.findViewById(R.id.collage_template_recycler_view);
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(CollageTemplates.templatesByCount.get(2).get(1).id, collage.getCollageController().getLayout().id);
        List<CollageView> cells = cells(collage);
        assertEquals(2, cells.size());
        assertEquals(beans.get(0), cells.get(0).getMediaBean());
        assertNotNull(cells.get(0).getSourceBitmap());
        assertNotNull(cells.get(1).getSourceBitmap());
    }

    @Test
    public void aTappedCellTurnsByTheAngleConfirmedInTheRotateDialog() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(EditPictureActivityTest.picture("d.png", 300, 200));
        beans.add(EditPictureActivityTest.picture("e.png", 300, 200));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        EditCollageActivity activity = Robolectric.buildActivity(EditCollageActivity.class, intent).setup().get();
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        settle(collage, 2);

        // A tap on the left cell selects it and shows the cell menu.
        CollageView left = cells(collage).get(0);
        float x = left.getLeft() + left.getWidth() / 2f;
        float y = left.getTop() + left.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());

        activity.findViewById(R.id.menu_rotate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.rotate_rv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.edit_bottom_bar_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(90, left.getRotationDegree());
        assertEquals(0, cells(collage).get(1).getRotationDegree());
    }

    @Test
    public void everyCollageToolOpensItsBar() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(EditPictureActivityTest.picture("c.png", 300, 200));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        EditCollageActivity activity = Robolectric.buildActivity(EditCollageActivity.class, intent).setup().get();
        settle((ViewGroup) activity.findViewById(R.id.collage_view), 1);

        int[] tools = {R.id.collage_border_bar, R.id.collage_bg_bar, R.id.sticker_choose_bar, R.id.filter_bar,
                R.id.text_choose_bar, R.id.view_mosaic_bar, R.id.adjust_bar, R.id.collage_choose_bar};
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        for (int tool : tools) {
            activity.onBarSelected(tool);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            int open = 0;
            for (int i = 0; i < controlZone.getChildCount(); i++) {
                open += controlZone.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(1, open);
        }
        assertFalse(activity.isFinishing());
    }
}
