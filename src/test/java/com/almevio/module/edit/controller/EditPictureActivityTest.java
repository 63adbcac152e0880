package com.almevio.module.edit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.utils.MediaTypes;
import com.almevio.module.edit.view.StickerAdditiveView;
import com.almevio.module.share.controller.PhotoShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import testhost.MediaStoreProvider;
import unnamed.BuiltInPacksTest;
import unnamed.ShareDialog;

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
    public void aTappedStickerIsAddedToThePictureAndConfirmingCountsAsAnEdit() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        EditPictureActivity activity = open();

        activity.onBarSelected(R.id.sticker_choose_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = openBar(activity);
        ViewPager pager = bar.findViewById(R.id.view_pager);
        RecyclerView stickers = (RecyclerView) pager.getChildAt(0);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();

        ViewGroup content = activity.findViewById(R.id.edit_content_placeholder);
        StickerAdditiveView stickerView = (StickerAdditiveView) content.getChildAt(0);
        assertTrue(stickerView.hasChanges());
        bar.findViewById(R.id.edit_bottom_bar_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
    }

    @Test
    public void savingWritesThePictureShowsTheNoticeAndThenOpensTheSharePage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditPictureActivity activity = open();

        activity.findViewById(R.id.edit_top_bar_save).setEnabled(true);
        activity.findViewById(R.id.edit_top_bar_save).performClick();
        Dialog notice = null;
        for (int i = 0; i < 250 && notice == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notice = ShadowDialog.getLatestDialog();
        }
        assertTrue(notice instanceof ShareDialog);
        assertTrue(notice.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(notice.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), next.getComponent().getClassName());
        MediaBean saved = next.getParcelableExtra("extra_media_bean");
        assertEquals(activity.getString(R.string.app_name),
                new ExifInterface(saved.path).getAttribute(ExifInterface.TAG_SOFTWARE));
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
