/*
 * Tests the first-run install of the built-in sticker, filter and template packs. waitForFirstRun
 * waits for the three preference flags that OneApplication's background first run sets, so that
 * work cannot race the test. setUp then clears the pref_app preferences and all three tables and
 * runs the three installers again on the test thread. The first test checks the rows, files and
 * resources they produce; the second deletes one template, runs the installers again and checks
 * that no row comes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.almevio.db.DaoSession;
import com.almevio.db.DbHelper;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerEntity;
import com.almevio.db.TemplateEntity;
import com.almevio.module.edit.bean.StickerPackageDataBean;
import com.almevio.module.store.LocalResManager;
import com.app.OneApplication;
import com.quaberio.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The first run installs the packs shipped in R.raw.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInPacksTest {

    /**
     * Lets the first-run work OneApplication starts in the background finish (with any left over
     * from an earlier test's application), so nothing else writes the packs' rows and flags.
     */
    public static void waitForFirstRun() throws Exception {
        Context app = OneApplication.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // Loops until all three flags read true, with the keys used as spelled, failing after 10
        // seconds.
        while (!PrefUtil.getBoolean(app, "IS_INITED_STICKER_PLUNGIN_TEMP") || !PrefUtil.getBoolean(app, "ADJUST_PLUIN")
                || !PrefUtil.getBoolean(app, "IS_INITED_TEMPLATE_LOCAL_DATA")) {
            assertTrue("built-in packs not installed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    /** Starts again from a first run, done here on the test thread. */
    @Before
    public void setUp() throws Exception {
        waitForFirstRun();
        // commit writes synchronously, so the cleared preferences are in place before the
        // installers below read them.
        OneApplication.getInstance().getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().clear().commit();
        DaoSession session = DbHelper.getInstance().getDaoSession();
        // With the tables emptied as well, the installers see nothing installed.
        session.getStickerDao().deleteAll();
        session.getFilterDao().deleteAll();
        session.getTemplateDao().deleteAll();

        new StickerPackManager().initLocalStickers();
        FilterRepository.initLocalData();
        TemplatePackManager.initLocalTemplates();
    }

    @Test
    public void firstRunInstallsStickerFilterAndTemplatePacks() {
        LocalResManager manager = LocalResManager.getInstance();

        List<StickerEntity> stickers = manager.getStickers();
        assertEquals(2, stickers.size());
        for (int i = 0; i < 2; i++) {
            // Each built-in sticker id must resolve to a row whose path is a file on disk and
            // whose pack has three drawables.
            StickerEntity sticker = manager.findSticker(BuiltInResIds.STICKER_IDS[i]);
            assertTrue(new File(sticker.getPath()).isFile());
            EditResourceConfig pack = sticker.getRes();
            assertEquals(3, pack.getDrawables().size());
            assertNotNull(pack.getResources().getDrawable(pack.getIconRes()));
            // Index 2 is the last of the three drawables, so both the icon and the last image must
            // load.
            assertNotNull(pack.getResources().getDrawable(pack.getDrawables().get(2)));
        }
        // The sticker bar lists two packs, the first ready and titled "Shapes".
        List<StickerPackageDataBean> bar = new StickerPackManager().loadStickerPackages();
        assertEquals(2, bar.size());
        assertEquals(StickerPackageDataBean.TYPE.READY, bar.get(0).type);
        assertEquals("Shapes", bar.get(0).title);

        List<FilterGroup> groups = FilterRepository.getInstance().loadFilterGroups(true);
        assertEquals(2, groups.size());
        assertEquals("Portrait", groups.get(0).name);
        assertEquals(2, groups.get(0).filterItems.size());
        assertEquals("Soft", groups.get(0).filterItems.get(0).name);
        // Filters and templates are looked up by their resource id strings.
        FilterEntity portrait = manager.findFilter("editor.beauty.photo.res.filter.portrait");
        assertEquals(4, portrait.getRes().getPictureIds().size());
        assertNotNull(portrait.getRes().getResources().getDrawable(portrait.getRes().getIconRes()));

        List<TemplateEntity> templates = manager.getTemplates();
        assertEquals(3, templates.size());
        LocalTemplate trio = manager.findTemplate("editor.beauty.photo.res.template.trio").getRes();
        assertEquals(3, trio.getPhotoCount());
        assertNotNull(trio.getResources().getDrawable(trio.getBackgroundRes()));
    }

    @Test
    public void laterRunsKeepTheRowsAndADeletedTemplateStaysDeleted() {
        LocalResManager manager = LocalResManager.getInstance();
        // Removes the duo row before running the installers a second time.
        manager.deleteTemplate(manager.findTemplate("editor.beauty.photo.res.template.duo"));

        new StickerPackManager().initLocalStickers();
        FilterRepository.initLocalData();
        TemplatePackManager.initLocalTemplates();

        // Stickers and filters stay at two and templates drop to two of the original three, so the
        // rerun adds no duplicates and does not restore the deleted template.
        assertEquals(2, manager.getStickers().size());
        assertEquals(2, manager.getFilters().size());
        assertEquals(2, manager.getTemplates().size());
    }
}
