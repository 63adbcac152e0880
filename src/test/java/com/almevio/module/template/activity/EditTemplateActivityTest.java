package com.almevio.module.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.almevio.camera.R;
import com.almevio.module.collage.activity.EditCollageActivityTest;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.controller.EditPictureActivityTest;
import com.almevio.module.store.LocalResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import unnamed.BuiltInPacksTest;
import unnamed.LocalTemplate;

@RunWith(RobolectricTestRunner.class)
public class EditTemplateActivityTest {

    @Test
    public void theTemplateGivenOnStartIsAppliedWithItsArtAndRatio() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        String pkg = "editor.beauty.photo.res.template.trio";
        LocalTemplate template = LocalResManager.getInstance().findTemplate(pkg).getRes();
        ArrayList<MediaBean> beans = new ArrayList<>();
        for (int i = 0; i < template.getPhotoCount(); i++) {
            beans.add(EditPictureActivityTest.picture("t" + i + ".png", 300, 200));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTemplateActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        intent.putExtra("template_pkg_name", pkg);

        EditTemplateActivity activity = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        EditCollageActivityTest.settle(collage, beans.size());

        assertFalse(activity.isFinishing());
        assertEquals(beans.size(), collage.getCollageController().getLayout().getCellCount());
        assertTrue(collage.getCollageController().getLayout().isEnabled());
        assertEquals((float) template.getWidth() / template.getHeight(),
                collage.getCollageController().getSettings().aspectRatio, 0.0001f);
        assertNotNull(collage.getCollageController().getOverlayBitmap());
        for (CollageView cell : EditCollageActivityTest.cells(collage)) {
            assertNotNull(cell.getSourceBitmap());
        }
    }

    @Test
    public void aTemplateForAnotherNumberOfPhotosClosesTheEditor() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(EditPictureActivityTest.picture("one.png", 300, 200));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTemplateActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        intent.putExtra("template_pkg_name", "editor.beauty.photo.res.template.trio");

        EditTemplateActivity activity = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}
