/*
 * Shows the signed-in user's header in a menu, or a login prompt when no one is signed in.
 * Construction inflates the layout, injects the annotated views and reads a User from the context.
 * bindModel switches between the two sub-layouts and loads images with Glide, and refreshView
 * re-reads the User before binding again, so callers use it after the login state changes.
 */
package com.qualevel.solrebex.view.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.model.solrebex.user.User;

import jp.wasabeef.glide.transformations.BlurTransformation;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class UserView extends LinearLayout {
    private static String TAG = "UserView";

    @InjectView(R.id.iv_userview_background)
    ImageView mIv_userview_background;
    @InjectView(R.id.iv_userview_thumbnail)
    ImageView mIv_userview_thumbnail;
    @InjectView(R.id.tv_userview_name)
    TextView mTv_userview_name;
    @InjectView(R.id.rl_userview_layout)
    RelativeLayout mRl_userview_layout;
    @InjectView(R.id.rl_userview_logined)
    RelativeLayout mRl_userview_logined;
    @InjectView(R.id.ll_userview_nonlogin)
    LinearLayout mLl_userview_nonlogin;
    @InjectView(R.id.tv_userview_login)
    TextView mTv_userview_login;

    /**
     * Read once at construction and replaced only by refreshView; bindModel reads its login state,
     * first name and photo URL from it.
     */
    User mUser;

    public UserView(Context context) {
        super(context);
        initial(context);
    }

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public UserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public UserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * The layout is inflated before injection so that the ids named by the InjectView fields
     * already exist in this view when injectViewMembers looks them up.
     */
    protected void initial(Context context) {
        inflate(context, R.layout.view_user, this);

        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        mUser = new User(getContext());
    }

    public void bindModel() {
        if (mUser.isLogined()) {
            mLl_userview_nonlogin.setVisibility(View.GONE);
            mRl_userview_logined.setVisibility(View.VISIBLE);
            mTv_userview_name.setText(mUser.first);
            // The thumbnail shows the profilepic drawable while loading and on failure, and
            // dontAnimate makes the loaded photo replace it without a fade.
            Glide.with(getContext()).load(mUser.getPhotoUrl())
                    .error(R.drawable.profilepic)
                    .dontAnimate()
                    .placeholder(R.drawable.profilepic)
                    .into(mIv_userview_thumbnail);
            // A photo URL equal to the literal "Null" or containing "placeholder" gets a plain
            // blue background; any other URL is loaded again, blurred with radius 10, with
            // background_userview shown while loading or on error.
            if (mUser.getPhotoUrl().equals("Null") || mUser.getPhotoUrl().contains("placeholder")) {
                mIv_userview_background.setImageDrawable(null);
                mIv_userview_background.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
            } else {
                Glide.with(getContext()).load(mUser.getPhotoUrl())
                        .transform(new BlurTransformation(10))
                        .placeholder(getContext().getResources().getDrawable(R.drawable.background_userview))
                        .dontAnimate()
                        .error(getContext().getResources().getDrawable(R.drawable.background_userview))
                        .into(mIv_userview_background);
            }
        } else {
            mLl_userview_nonlogin.setVisibility(View.VISIBLE);
            mRl_userview_logined.setVisibility(View.GONE);
            // Each bind while signed out sets a new listener that replaces the previous one, and
            // the login screen is started with the "path" extra set to the string "Null".
            mTv_userview_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("path", "Null");
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * A fresh User picks up a login or logout that happened since the last bind, then the view is
     * rebound.
     */
    public void refreshView() {
        mUser = new User(getContext());
        bindModel();
    }
}
