package com.almevio.module.edit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.utils.MediaTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditPictureActivityTest {

    public static MediaBean picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(file);
        bean.path = file.getAbsolutePath();
        bean.type = MediaTypes.IMAGE;
        return bean;
    }

    private static EditPictureActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPictureActivity.class);
        intent.putExtra("media_bean", picture("edit.png", 600, 400));
        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The bar open in the control zone. */
    private static View openBar(EditPictureActivity activity) {
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            if (controlZone.getChildAt(i).getVisibility() == View.VISIBLE) {
                return controlZone.getChildAt(i);
            }
        }
        throw new AssertionError("no bar open");
    }

    @Test
    public void everyToolOpensItsBarAndItsBackButtonLeavesThePictureAsItWas() throws Exception {
        EditPictureActivity activity = open();
        assertFalse(activity.isFinishing());
        assertFalse(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
        int[] tools = {R.id.sticker_choose_bar, R.id.adjust_bar, R.id.crop_bar, R.id.rotate_bar, R.id.filter_bar,
                R.id.view_beauty_bar, R.id.text_choose_bar, R.id.view_mosaic_bar, R.id.view_blur_bar};
        for (int tool : tools) {
            activity.onBarSelected(tool);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            openBar(activity).findViewById(R.id.edit_bottom_bar_back).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view).getVisibility());
    }

    @Test
    public void turningRightAndConfirmingTurnsThePictureAndAllowsSaving() throws Exception {
        EditPictureActivity activity = open();
        ImageView image = activity.findViewById(R.id.image_view);
        Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();

        activity.onBarSelected(R.id.rotate_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = openBar(activity);
        RecyclerView items = bar.findViewById(R.id.rotate_rv);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        bar.findViewById(R.id.edit_bottom_bar_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(before.getHeight(), shown.getWidth());
        assertEquals(before.getWidth(), shown.getHeight());
    }
}
