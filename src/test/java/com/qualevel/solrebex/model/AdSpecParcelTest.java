/*
 * Builds an AdSpec from a JSON reply with Gson, writes it to a Parcel, reads it back and checks
 * one slot of each kind. Every slot carries its own code (pre, spon, b0, b1, mid, bottom, post),
 * so a value read back from the wrong slot fails. The phone block has a splash, prerolls, a
 * sponsor and banners, the TV block midrolls, and the tablet block a bottom banner and postrolls.
 */
package com.qualevel.solrebex.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An ad spec read from a reply keeps every slot of the phone, TV and tablet blocks when it is
 * handed to another screen in a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSpecParcelTest {

    @Test
    public void everySlotSurvivesAParcel() {
        // %s takes the slot's code; the size and the one-entry target map are the same in every
        // slot.
        String slot = "{\"code\":\"%s\",\"size\":\"320x50\",\"target\":{\"k\":\"v\"}}";
        String json = "{\"ad_id\":\"/123/app\",\"referer\":\"ref\","
                + "\"android\":{\"splash\":{\"code\":\"sp\",\"size\":\"1x1\"},\"prerolls\":[" + String.format(slot, "pre")
                + "],\"sponsor\":" + String.format(slot, "spon") + ",\"banners\":[" + String.format(slot, "b0") + "," + String.format(slot, "b1") + "]},"
                + "\"androidtv\":{\"midrolls\":[" + String.format(slot, "mid") + "]},"
                + "\"tablet\":{\"bottomBanner\":" + String.format(slot, "bottom") + ",\"postrolls\":[" + String.format(slot, "post") + "]}}";
        AdSpec spec = new Gson().fromJson(json, AdSpec.class);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(spec, 0);
        // Rewinding to position 0 is needed before reading, or readParcelable would start after
        // the written data.
        parcel.setDataPosition(0);
        AdSpec copy = parcel.readParcelable(AdSpec.class.getClassLoader());

        assertEquals("/123/app", copy.getAd_id());
        assertEquals("sp", copy.android.getSplash().getCode());
        assertEquals("pre", copy.android.prerolls.get(0).getCode());
        assertEquals("spon", copy.android.sponsor.getCode());
        assertEquals("b1", copy.android.banners.get(1).getCode());
        // The target map of the second banner is checked, so a map nested inside a list item comes
        // back as well.
        assertEquals("v", copy.android.banners.get(1).target.get("k"));
        assertEquals("mid", copy.androidtv.midrolls.get(0).getCode());
        assertEquals("bottom", copy.tablet.bottomBanner.getCode());
        assertEquals("post", copy.tablet.postrolls.get(0).getCode());
    }
}
