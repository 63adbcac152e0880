/*
 * Checks that SortableListAdapter fully resets a reused row. A holder is first bound to a built-in
 * sticker pack, then to a pack whose file does not exist. It must end with an empty title and with
 * no click listener on either the delete icon or the row. The real pack is found through
 * LocalResManager after the first-run setup that BuiltInPacksTest.waitForFirstRun waits for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.db.StickerEntity;
import com.almevio.module.store.LocalResManager;
import com.app.OneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SortableListAdapterTest {

    @Test
    public void aRowReboundToAMissingPackKeepsNothingOfTheLastOne() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        StickerEntity pack = LocalResManager.getInstance().findSticker(BuiltInResIds.STICKER_IDS[0]);
        StickerEntity missing = new StickerEntity();
        missing.setPath("/no/such/pack.apk");
        SortableListAdapter adapter = new SortableListAdapter(OneApplication.getInstance(),
                new ArrayList<Object>(Arrays.asList(pack, missing)), false);
        ViewHolder row = adapter.createItemHolder(new FrameLayout(OneApplication.getInstance()), 0);

        adapter.bindItemHolder(row, 0);
        // This proves the first bind did set a listener, so the later assertFalse shows it was
        // cleared rather than never set.
        assertTrue(row.getView(R.id.delete_img).hasOnClickListeners());
        adapter.bindItemHolder(row, 1);

        assertEquals("", ((TextView) row.getView(R.id.res_title)).getText().toString());
        assertFalse(row.getView(R.id.delete_img).hasOnClickListeners());
        assertFalse(row.getItemView().hasOnClickListeners());
    }
}
