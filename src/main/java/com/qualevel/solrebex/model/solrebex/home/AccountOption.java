/*
 * Describes one entry of an account or settings menu. The constructor turns a TYPE_ constant into
 * a localized title and icon from the app resources, and the object can pass through a Parcel. The
 * icon travels as a Bitmap followed by the title and then the type, so only bitmap-backed
 * drawables can be parcelled.
 */
package com.qualevel.solrebex.model.solrebex.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.util.Util;

public class AccountOption implements Parcelable {

    /**
     * Distinct codes 1 to 7; each one selects a title and an icon in the constructor.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_LOGOUT = 2;
    public static final int TYPE_LANGUAGE = 3;
    public static final int TYPE_TAC = 4;
    public static final int TYPE_PRIVACY = 5;
    public static final int TYPE_FAQ = 6;
    public static final int TYPE_CONTACT_US = 7;

    public Drawable icon;
    public String title;
    public int type;

    /**
     * Needs a Context for the resources and, for the language entry, for the current app language.
     * The title starts as "" and the icon as null, so an unmatched type keeps those values.
     */
    public AccountOption(int type, Context context) {
        icon = null;
        title = "";
        this.type = type;

        switch (type){
            case TYPE_LOGIN:
                title = context.getResources().getString(R.string.login__login_btn);
                icon = context.getDrawable(R.drawable.ic_account_circle_white);
                break;
            case TYPE_LOGOUT:
                title = context.getResources().getString(R.string.setting__logout);
                icon = context.getDrawable(R.drawable.ic_account_circle_white);
                break;
            case TYPE_LANGUAGE:
                // The language entry offers the other language. When the current setting matches
                // the zhhk string, the title is the English label; when it matches the enhk
                // string, it is the Chinese label; any other value keeps the empty title.
                String currentLanguage = Util.getCurrentLanguage(context);

                if(currentLanguage.equals(context.getResources().getString(R.string.sp__zhhk)))
                    title = context.getResources().getString(R.string.setting__language_eng);
                else if(currentLanguage.equals(context.getResources().getString(R.string.sp__enhk)))
                    title = context.getResources().getString(R.string.setting__language_chi);
                icon = context.getDrawable(R.drawable.ic_language_white);
                break;
            case TYPE_TAC:
                title = context.getResources().getString(R.string.setting_detail_tac_title);
                icon = context.getDrawable(R.drawable.ic_subject);
                break;
            case TYPE_PRIVACY:
                title = context.getResources().getString(R.string.setting__privacy);
                icon = context.getDrawable(R.drawable.ic_description);
                break;
            case TYPE_FAQ:
                title = context.getResources().getString(R.string.setting__faq);
                icon = context.getDrawable(R.drawable.ic_help_outline);
                break;
            case TYPE_CONTACT_US:
                title = context.getResources().getString(R.string.setting_detail_contact_us_title);
                icon = context.getDrawable(R.drawable.ic_info_outline);
                break;
        }
    }

    /**
     * Reads the bitmap, title and type in the order writeToParcel writes them, and always wraps
     * the bitmap that was read in a new BitmapDrawable.
     */
    protected AccountOption(Parcel in) {
        icon = new BitmapDrawable((Bitmap) in.readParcelable(getClass().getClassLoader()));
        title = in.readString();
        type = in.readInt();
    }

    /**
     * Android uses this to rebuild AccountOption objects and arrays from a Parcel.
     */
    public static final Creator<AccountOption> CREATOR = new Creator<AccountOption>() {
        @Override
        public AccountOption createFromParcel(Parcel in) {
            return new AccountOption(in);
        }

        @Override
        public AccountOption[] newArray(int size) {
            return new AccountOption[size];
        }
    };

    @Override
    public String toString() {
        return "AccountOption{" +
                "drawable='" + icon + '\'' +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Casts the icon to BitmapDrawable, so a non-null icon must be bitmap-backed; a null icon
        // is written as a null Parcelable.
        dest.writeParcelable((icon != null) ? ((BitmapDrawable) icon).getBitmap() : null, flags);
        dest.writeString(title);
        dest.writeInt(type);

    }
}
