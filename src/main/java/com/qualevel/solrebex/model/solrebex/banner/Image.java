/*
 * Banner image variants for the phone and tablet apps; both getters may return null, and toString
 * shows only the phone variant.
 */
package com.qualevel.solrebex.model.solrebex.banner;

public class Image {
    ImageType app_phone;

    ImageType app_tablet;

    @Override
    public String toString() {
        return "Image{" +
                "app_phone=" + app_phone +
                '}';
    }

    public ImageType getApp_phone() {
        return app_phone;
    }

    public ImageType getApp_tablet(){return app_tablet;}
}
