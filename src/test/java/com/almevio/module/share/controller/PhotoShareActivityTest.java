package com.almevio.module.share.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.ShareAdapter;
import unnamed.ShareHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {

    private static ResolveInfo sendTarget(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * Three apps take pictures: three columns, the installed preferred app first, then the other
     * apps (without the preferred one again), then "More".
     */
    @Test
    public void showsPreferredAppOnceThenOthersAndMore() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        pm.installPackage(whatsApp);
        pm.addResolveInfoForIntent(send, sendTarget("com.whatsapp"));
        pm.addResolveInfoForIntent(send, sendTarget("com.example.b"));
        pm.addResolveInfoForIntent(send, sendTarget("com.example.c"));
        MediaBean bean = new MediaBean();
        bean.uri = Uri.parse("content://media/external/images/media/1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShareActivity.class)
                .putExtra("extra_media_bean", bean);

        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();

        ShareAdapter adapter = (ShareAdapter) ((RecyclerView) activity.findViewById(R.id.share_rv)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("com.whatsapp", adapter.getItem(0).packageName);
        assertEquals("com.example.b", adapter.getItem(1).packageName);
        assertEquals(ShareHelper.morePackageName(), adapter.getItem(2).packageName);
    }

    /**
     * Without a picture the page closes before building anything.
     */
    @Test
    public void closesWithoutPicture() {
        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
