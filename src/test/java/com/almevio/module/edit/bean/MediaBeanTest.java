/*
 * Round-trips a MediaBean through a Parcel and checks that equals and toString see the same bean
 * afterwards, once with every field set and once for a default bean whose uri is null.
 */
package com.almevio.module.edit.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaBeanTest {

    private static MediaBean roundTrip(MediaBean bean) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Reading must start at the beginning; without the rewind it would begin after the written
        // data.
        parcel.setDataPosition(0);
        return MediaBean.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelKeepsEveryFieldInOrder() {
        MediaBean bean = new MediaBean();
        // Each field gets a value unlike the others, so reading two fields in another order than
        // they were written would make the copy differ.
        bean.id = 7;
        bean.uri = Uri.parse("content://media/external/images/media/7");
        bean.degree = 90;
        bean.date = 1234L;
        bean.width = 640;
        bean.height = 480;
        bean.type = 3;
        bean.path = "/sdcard/DCIM/a.jpg";
        bean.duration = 55L;
        bean.hasAudio = true;

        MediaBean back = roundTrip(bean);

        assertEquals(bean, back);
        assertEquals(bean.toString(), back.toString());
    }

    @Test
    public void nullUriTravelsAsNull() {
        MediaBean back = roundTrip(new MediaBean());
        assertNull(back.uri);
        assertEquals(new MediaBean(), back);
    }
}
