package com.almevio.module.gallery.controller;

import android.Manifest;
import android.support.v4.view.ViewPager;

import com.almevio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void showsPhotoAndFolderTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.gallery_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.gallery_tab_photos), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.gallery_tab_albums), pager.getAdapter().getPageTitle(1));
    }
}
