/*
 * Drives the store screen under Robolectric with no catalogue server. It covers the empty and
 * retry states, the offline toast, the local-manager shortcut, and where a CloseEvent posted on
 * EventBus sends the user for each entry type. open() starts the activity with the entry type's
 * ordinal under "EnterStoreType" and keeps its controller. tearDown then pauses, stops and
 * destroys every screen a test opened. waitVisible polls a view while idling the main looper,
 * because the failed request finishes outside the test's own steps.
 */
package com.almevio.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.store.LocalResManager.ResType;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.CloseEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShangDianActivityTest {

    /**
     * Tries up to 100 times with 50 ms sleeps, about 5 seconds, and returns quietly if the view
     * never shows; the caller's assertion then reports the failure.
     */
    private static void waitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * No server is set, so the catalogue request ends in its error path: the store shows its
     * empty state, and "try again" requests the data again, loading until that fails too.
     */
    @Test
    public void withoutServerShowsEmptyStateAndTryAgainRequestsAgain() throws Exception {
        ShangDianActivity activity = open(ShangDianActivity.EnterStoreType.HOME);
        View tips = activity.findViewById(R.id.empty_tips_view);
        waitVisible(tips);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_content_view).getVisibility());
        assertEquals(View.VISIBLE, tips.getVisibility());

        // Retry makes loading visible and the tips invisible at once, before the new request has
        // failed.
        activity.findViewById(R.id.try_again_view).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.INVISIBLE, tips.getVisibility());

        // Waiting a second time proves the retried request also ends in the error path and hides
        // loading again.
        waitVisible(tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    /**
     * Holds every controller from open(), so tearDown can close each screen even when a test opens
     * several.
     */
    private final List<ActivityController<ShangDianActivity>> opened = new ArrayList<>();

    private ShangDianActivity open(ShangDianActivity.EnterStoreType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShangDianActivity.class)
                .putExtra("EnterStoreType", type.ordinal());
        opened.add(Robolectric.buildActivity(ShangDianActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void tearDown() {
        for (ActivityController<ShangDianActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void offlineTryAgainOnlyTellsTheUser() {
        ShangDianActivity activity = open(ShangDianActivity.EnterStoreType.HOME);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline, so retry only shows
        // the store_loading_msg_2 toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.try_again_view).performClick();
        assertEquals(activity.getString(R.string.store_loading_msg_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageIconFromHomeOpensTheLocalManager() {
        ShangDianActivity activity = open(ShangDianActivity.EnterStoreType.HOME);
        activity.findViewById(R.id.local_img).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResLocalManageActivity.class.getName(), next.getComponent().getClassName());
        // The manager is told it was entered from home; a screen opened from EDIT hides the same
        // icon.
        assertTrue(next.getBooleanExtra("intent_key_enter_from_home", false));
        assertEquals(View.GONE, open(ShangDianActivity.EnterStoreType.EDIT).findViewById(R.id.local_img).getVisibility());
    }

    /** Apply from HOME opens the gallery on the sticker/filter tool or for the template. */
    @Test
    public void applyFromHomeRoutesToTheGallery() {
        ShangDianActivity activity = open(ShangDianActivity.EnterStoreType.HOME);
        // The next started activity is read right after posting, with no looper idle in between.
        EventBus.getDefault().post(new CloseEvent(1, ResType.STICKER, "pkg.s"));
        // Stickers and filters open the gallery through a router URL naming the matching tool bar
        // and the pack.
        assertEquals(AlbumActivity.buildRouterUrl(R.id.sticker_choose_bar, "pkg.s"),
                shadowOf(activity).getNextStartedActivity().getDataString());
        EventBus.getDefault().post(new CloseEvent(1, ResType.FILTER, "pkg.f"));
        assertEquals(AlbumActivity.buildRouterUrl(R.id.filter_bar, "pkg.f"),
                shadowOf(activity).getNextStartedActivity().getDataString());
        EventBus.getDefault().post(new CloseEvent(1, ResType.TEMPLATE, "pkg.t"));
        // A template instead starts AlbumActivity directly, with the pack id in
        // data_template_pkg_name.
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("pkg.t", album.getStringExtra("data_template_pkg_name"));
    }

    /** From an editor a sticker or filter closes the store (the editor applies it); a template picks photos. */
    @Test
    public void applyFromAnEditorClosesTheStoreOrPicksTemplatePhotos() {
        ShangDianActivity edit = open(ShangDianActivity.EnterStoreType.EDIT);
        ShangDianActivity collage = open(ShangDianActivity.EnterStoreType.EDIT_FROM_COLLAGE);
        // A single filter event finishes both editor-entry screens, since both are open and
        // receive it.
        EventBus.getDefault().post(new CloseEvent(1, ResType.FILTER, "pkg.f"));
        assertTrue(edit.isFinishing());
        assertTrue(collage.isFinishing());

        ShangDianActivity normal = open(ShangDianActivity.EnterStoreType.EDIT_FROM_NORMAL);
        // The template case is checked only on the EDIT_FROM_NORMAL screen: it starts the album
        // with is_template set and finishes itself.
        EventBus.getDefault().post(new CloseEvent(1, ResType.TEMPLATE, "pkg.t"));
        Intent album = shadowOf(normal).getNextStartedActivity();
        assertTrue(album.getBooleanExtra("is_template", false));
        assertTrue(normal.isFinishing());
    }
}
