/*
 * Tablet variant of PlayerView that reuses the parent's injected child views and state but changes
 * how fullscreen, errors, ads, playback and completion are handled. bindModel installs a JW Player
 * fullscreen handler that keeps the default layout and system UI steps but leaves rotation alone.
 * setFullScreen tells a TabMainActivity host to hide or show its drawer before delegating. When
 * playback completes in fullscreen, onComplete detaches the player, controls, spinner, logo, ad
 * tools and countdown from their current parents, and nonFullscreen adds them back into this view
 * before the superclass completion runs.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;

public class TabPlayerView extends PlayerView {

    /*
     * Constant
     */
    private static String TAG = TabPlayerView.class.getSimpleName();


    public TabPlayerView(Context context) {
        super(context);
    }

    public TabPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TabPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The tablet answer to this PlayerView hook is always false.
     */
    @Override
    protected boolean exitFullscreenOnRotation() {
        return false;
    }


    @Override
    public void displayError(String message, boolean displayRetry) {
        // The retry row is shown only when displayRetry is true.
        if (displayRetry) {
            mLl_playerview_errorretry.setVisibility(VISIBLE);
        } else {
            mLl_playerview_errorretry.setVisibility(GONE);
        }

        // Pause and stop run only when the player is not IDLE, and an idle player is left as it
        // is.
        if (mJwp_playerview_player.getState() != PlayerState.IDLE) {
            mJwp_playerview_player.pause();
            mJwp_playerview_player.stop();
        }
        mIv_playerview_toucharea.setVisibility(GONE);
        mPb_playerview.setVisibility(GONE);
        mJwp_playerview_player.setVisibility(GONE);
        // A message containing "404" shows the CMS error text.
        if (message.indexOf("404") != -1) {
            mTv_playerview_errormessage.setText(getContext().getResources().getString(R.string.general_cms_error));
        } else {

            // When the message has no "404", an offline device gets the no-network text instead of
            // the raw message. For example, "timeout" shows the no-network text offline and
            // "timeout" online.
            if (!Util.isOnline(getContext())) {
                mTv_playerview_errormessage.setText(getContext().getResources().getString(R.string.popup__no_network));
            } else {
                mTv_playerview_errormessage.setText(message);
            }
        }
        mRl_playerview_error.setVisibility(VISIBLE);

        // The listener is optional, and without one the error is only shown in this view.
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onError();
        }
    }

    @Override
    public void resetView() {
        // Zeroing the total makes the time label show getFormattedTime(0) and sets the seek bar
        // max to 0, so the bar has no range until a new duration is set.
        mTotoalCount = 0;
        mIv_playerview_play.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_play));
        mTv_playerview_pogress.setText(Util.getFormattedTime(mTotoalCount));
        mPb_playerview.setVisibility(GONE);
        mSb_playerview_pogress.setMax(mTotoalCount);
        mRl_playerview_error.setVisibility(GONE);
        mRl_playerview_countdown.setVisibility(GONE);
        mIv_playerview_player_logo.setVisibility(GONE);
    }

    @Override
    public void bindModel(boolean isLive, Activity activity, String slug, User user, RelativeLayout videolinkView, PlayerOptionView playerOptionView) {
        super.bindModel(isLive, activity, slug, user, videolinkView, playerOptionView);

        // The layout and system UI steps keep the library defaults by calling super. Only the
        // rotation steps below are replaced.
        mJwp_playerview_player.setFullscreenHandler(new FullscreenHandler() {
            @Override
            protected void doLayoutChanges(boolean fullscreen) {
                super.doLayoutChanges(fullscreen);
            }

            @Override
            protected void doSystemUiVisibility(boolean fullscreen) {
                super.doSystemUiVisibility(fullscreen);
            }

            // Screen rotation is not changed when toggling fullscreen
            @Override
            protected void doRotation(boolean fullscreen) {
            }

            // Left empty, so the default rotation-listener step does not run.
            @Override
            protected void doRotationListener(boolean fullscreen) {
            }
        });
    }

    @Override
    public void setFullScreen(boolean isFullScreen, boolean fromUser) {
        // Hosts other than TabMainActivity skip the drawer call. The argument is inverted, so
        // entering fullscreen passes false.
        if (mActivity instanceof TabMainActivity) {
            ((TabMainActivity) mActivity).playerFullscreenHideDrawer(!isFullScreen);
        }
        super.setFullScreen(isFullScreen, fromUser);
    }

    /**
     * Only onComplete calls this, after each view it adds has been removed from its old parent.
     * addView on a view that still has a parent throws IllegalStateException.
     */
    private void nonFullscreen() {
        RelativeLayout.LayoutParams nonFullScreenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mJwp_playerview_player.setLayoutParams(nonFullScreenLayoutParams);
        mRl_playerview_toolwithtouch.setLayoutParams(nonFullScreenLayoutParams);
        // The add order sets the drawing order: the player is at the bottom, then touch controls,
        // spinner, logo, ad tools and countdown on top.
        addView(mJwp_playerview_player);
        addView(mRl_playerview_toolwithtouch);
        addView(mPb_playerview);
        // Util.getDP turns dp into pixels, giving the logo a 32 dp height with 8 dp top and right
        // margins against the right edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.getDP(getContext().getResources(), 32));
        layoutParams.setMargins(0, Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 8), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mIv_playerview_player_logo.setLayoutParams(layoutParams);
        addView(mIv_playerview_player_logo);

        addView(mRl_playerview_adtool);
        addView(mRl_playerview_countdown);

        // Back buttons and the channel logo are hidden in the embedded layout. The title uses
        // INVISIBLE, so it still keeps its space.
        mRl_playerview_back.setVisibility(GONE);
        mRl_playerview_countdown_back.setVisibility(GONE);

        mTv_playerview_title.setVisibility(INVISIBLE);
        mIv_playerview_logo.setVisibility(GONE);

        // Hide Bookmark icon and side effect
        mRl_playerview_bookmark.setVisibility(GONE);
        mPb_playerview_bookmark_progress.setVisibility(GONE);

        mIv_playerview_fullscreen.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_expand));
        // The flag and the expand icon are reset here directly rather than through setFullScreen,
        // so the drawer callback does not run. The TabMainActivity toolbar is shown again instead.
        mIsFullScreen = false;
        if ( mActivity instanceof TabMainActivity) {
            ((TabMainActivity) mActivity).mLl_tabmain_toolbar.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onAdRequest(String adType, String adMessage) {
        // Touch controls are hidden while an ad is requested. adType and adMessage are not used.
        mRl_playerview_toolwithtouch.setVisibility(GONE);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onAdRequest();
        }
    }

    @Override
    public void onPlay(PlayerState oldState) {
        // If a pause was requested, a play event is turned straight back into a pause.
        if (mIsPause) {
            pausePlayer();
        } else {
            // Plays that follow a PAUSED state are not tracked, so onVideoPlays is sent only for
            // plays that do not resume from a pause.
            if (oldState != PlayerState.PAUSED)
                Util.sendStreamEventTracker(mActivity, "onVideoPlays", mSlug, "");
            mJwp_playerview_player.setVisibility(VISIBLE);
            mPb_playerview.setVisibility(GONE);
            mRl_playerview_error.setVisibility(GONE);
            if (mOnPlayerListener != null) mOnPlayerListener.onPlay(oldState);
            mIv_playerview_play.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_pause));
        }
    }


    @Override
    public void onComplete() {
        // Outside fullscreen the views are already in place, so only the superclass completion
        // runs.
        if (getFullScreen()) {
            if (mJwp_playerview_player.getParent() != null)
                ((ViewGroup) mJwp_playerview_player.getParent()).removeView(mJwp_playerview_player);
            if (mRl_playerview_toolwithtouch.getParent() != null)
                ((ViewGroup) mRl_playerview_toolwithtouch.getParent()).removeView(mRl_playerview_toolwithtouch);
            if (mPb_playerview.getParent() != null)
                ((ViewGroup) mPb_playerview.getParent()).removeView(mPb_playerview);
            if (mIv_playerview_player_logo.getParent() != null)
                ((ViewGroup) mIv_playerview_player_logo.getParent()).removeView(mIv_playerview_player_logo);
            if (mRl_playerview_adtool.getParent() != null)
                ((ViewGroup) mRl_playerview_adtool.getParent()).removeView(mRl_playerview_adtool);
            if (mRl_playerview_countdown.getParent() != null)
                ((ViewGroup) mRl_playerview_countdown.getParent()).removeView(mRl_playerview_countdown);
            nonFullscreen();
        }
        // The superclass completion runs only after the views are back in this layout.
        super.onComplete();
    }
}
