/*
 * Overlay of playback controls that forwards each tap to the player, reached through a mode
 * strategy. bindModel must run first: it stores the strategy that onClick, hideControl and
 * updateFullscreenStatus read, decides which buttons are visible and clickable, and registers this
 * view as the click and seek listener. showControl can schedule an automatic hide on the shared
 * Handler. While the user drags the seek bar, a flag stops the player's progress updates from
 * moving the bar under the finger.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.player_strategy.PlayerModeAbsStgy;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class PlayerControlView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    @InjectView(R.id.rl_control_container)
    RelativeLayout rl_control_container;
    @InjectView(R.id.rl_control_topshadow)
    RelativeLayout rl_control_topshadow;
    @InjectView(R.id.rl_playerview_bookmark)
    RelativeLayout rl_playerview_bookmark;
    @InjectView(R.id.pb_playerview_bookmark_progress)
    ProgressBar pb_playerview_bookmark_progress;
    @InjectView(R.id.iv_playerview_bookmark)
    ImageView iv_playerview_bookmark;
    @InjectView(R.id.rl_playerview_play)
    RelativeLayout rl_playerview_play;
    @InjectView(R.id.ll_seekbar_group)
    LinearLayout ll_seekbar_group;
    @InjectView(R.id.iv_playerview_play)
    ImageView iv_playerview_play;
    @InjectView(R.id.tv_playerview_progress)
    TextView tv_playerview_progress;
    @InjectView(R.id.tv_playerview_length)
    TextView tv_playerview_length;
    @InjectView(R.id.sb_playerview_pogress)
    SeekBar sb_playerview_pogress;
    @InjectView(R.id.tv_playerview_title)
    TextView tv_playerview_title;
    @InjectView(R.id.iv_playerview_share)
    ImageView iv_playerview_share;
    @InjectView(R.id.iv_playerview_setting)
    ImageView iv_playerview_setting;
    @InjectView(R.id.iv_playerview_fullscreen)
    ImageView iv_playerview_fullscreen;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, updateSeekbar
     * drops updates that do not come from the user.
     */
    Boolean isSeekingByUser = false;
    /**
     * Delay in milliseconds before the posted hide runs when showControl asks for auto hide.
     */
    int mControlShowTime = 5000;
    Handler mHandler = new Handler();
    PlayerModeAbsStgy playerModeStgy;
    /**
     * Hides the controls; removing its own callbacks also clears any other pending post of this
     * runnable.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            hideControl();
            mHandler.removeCallbacks(this);
        }
    };

    public PlayerControlView(Context context) {
        super(context);
        initial(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_player_control, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }


    /**
     * The strategy is stored first because updateFullscreenStatus, called near the end, reads its
     * bookmark visibility. Each button takes its visibility from the strategy and gets a click
     * listener only when visible. The play button follows the seek visibility, and the seek bar
     * listener is also registered only when seeking is shown. Taps on this view itself go to the
     * default branch of onClick.
     */
    public void bindModel(String videoTitle, Boolean hasSubtitle, PlayerModeAbsStgy playerModeStgy) {
        this.playerModeStgy = playerModeStgy;
        tv_playerview_title.setText(videoTitle);
        initClickButton(rl_playerview_bookmark, playerModeStgy.control_bookmark_visibility);
        initClickButton(rl_playerview_play, playerModeStgy.control_seek_visibility);
        initClickButton(iv_playerview_share, playerModeStgy.control_share_visibility);
        initClickButton(iv_playerview_setting, playerModeStgy.control_option_visibility);
        initClickButton(iv_playerview_fullscreen, playerModeStgy.control_fullscreen_visibility);

        ll_seekbar_group.setVisibility(playerModeStgy.control_seek_visibility);
        if (playerModeStgy.control_seek_visibility == View.VISIBLE) sb_playerview_pogress.setOnSeekBarChangeListener(this);

        // Without subtitles the settings button starts disabled and half transparent;
        // updateSettingBtn can enable it later.
        iv_playerview_setting.setEnabled(hasSubtitle);
        iv_playerview_setting.setAlpha(hasSubtitle ? 1f : 0.5f);

        updateFullscreenStatus(playerModeStgy.playerDeviceStgy.getPlayer().getFullScreen());

        rl_control_container.setVisibility(View.VISIBLE);
        setOnClickListener(this);
    }

    private void initClickButton(View view, int visible) {
        view.setVisibility(visible);
        if (visible == VISIBLE) view.setOnClickListener(this);
    }

    /**
     * Only enables the button; passing false leaves it as bindModel set it.
     */
    public void updateSettingBtn(boolean isAudioAva) {
        if (isAudioAva) {
            iv_playerview_setting.setEnabled(true);
            iv_playerview_setting.setAlpha(1f);
        }
    }

    public int getControlVisibility() {
        return rl_control_container.getVisibility();
    }

    public void setControlEnable(boolean isEnable) {
        if (!isEnable) setVisibility(GONE);
        else setVisibility(VISIBLE);
    }

    /**
     * Any pending hide is cancelled before posting, so at most one is queued and the 5000 ms
     * countdown restarts from this call. With false the controls stay until they are hidden
     * explicitly, as during a seek drag.
     */
    public void showControl(Boolean isWillAutoHide) {
        rl_control_container.setVisibility(View.VISIBLE);
        rl_control_topshadow.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mRunnable);
        if (isWillAutoHide) mHandler.postDelayed(mRunnable, mControlShowTime);
    }

    public void hideControl() {
        rl_control_container.setVisibility(View.GONE);
        // After hiding, the top shadow stays visible only when the strategy forces it.
        if (playerModeStgy.isForceNeedTopShadow()) {
            rl_control_topshadow.setVisibility(VISIBLE);
        } else {
            rl_control_topshadow.setVisibility(GONE);
        }
    }

    //bookmark button
    public void updateBookmarked(Boolean isBookmarked) {
        // Ends the loading state started by a bookmark tap: the spinner is hidden and the icon
        // returns, with its selected state showing the result.
        pb_playerview_bookmark_progress.setVisibility(View.INVISIBLE);
        iv_playerview_bookmark.setVisibility(View.VISIBLE);
        iv_playerview_bookmark.setSelected(isBookmarked);
    }

    public void setBookmarkStatus(boolean isBookmarked) {
        iv_playerview_bookmark.setSelected(isBookmarked);
    }

    public void updateSeekbar(long position, long total, Boolean fromUser) {
        // Updates apply when no drag is active, or during a drag only when fromUser is true. Times
        // show position/1000 by magnitude, so 65432 gives 65, while the bar gets the raw values
        // cast to int.
        if (isSeekingByUser && fromUser || !isSeekingByUser) {
            tv_playerview_progress.setText(Util.getFormattedTime(Math.abs(position) / 1000));
            tv_playerview_length.setText(Util.getFormattedTime(Math.abs(total) / 1000));
            sb_playerview_pogress.setProgress((int) position);
            sb_playerview_pogress.setMax((int) total);
        }
    }

    public void updatePlayStatus(Boolean isPlaying) {
        if (isPlaying) {
            iv_playerview_play.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_pause));
        } else {
            iv_playerview_play.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_play));
        }
    }

    /**
     * Outside fullscreen the bookmark button is hidden and the title is made invisible but keeps
     * its space; in fullscreen the bookmark takes the strategy's visibility again.
     */
    public void updateFullscreenStatus(Boolean isFullscreen) {
        Util.Log("Alex", "updateFullscreenStatus");
        if (isFullscreen) {
            iv_playerview_fullscreen.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_collapse));
            rl_playerview_bookmark.setVisibility(playerModeStgy.control_bookmark_visibility);
            tv_playerview_title.setVisibility(View.VISIBLE);
        } else {
            iv_playerview_fullscreen.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_player_expand));
            rl_playerview_bookmark.setVisibility(View.GONE);
            tv_playerview_title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Util.Log("Alex", "clicked");
        // Button taps go to the player. Any other id, including this view's own, toggles the
        // controls through the device strategy, but only when both strategies are set.
        switch (v.getId()) {
            case R.id.rl_playerview_bookmark:
                // The spinner replaces the icon until updateBookmarked reports the outcome.
                pb_playerview_bookmark_progress.setVisibility(View.VISIBLE);
                iv_playerview_bookmark.setVisibility(View.INVISIBLE);
                playerModeStgy.playerDeviceStgy.getPlayer().bookMarkClicked();
                break;
            case R.id.iv_playerview_share:
                playerModeStgy.playerDeviceStgy.getPlayer().shareClicked();
                break;
            case R.id.iv_playerview_setting:
                playerModeStgy.playerDeviceStgy.getPlayer().toggleOptionView();
                break;
            case R.id.rl_playerview_play:
                Util.Log("Alex", "playPauseBtnClicked");
                playerModeStgy.playerDeviceStgy.getPlayer().playPauseBtnClicked();
                break;
            case R.id.iv_playerview_fullscreen:
                playerModeStgy.playerDeviceStgy.getPlayer().toggleFullScreen();
                break;
            default:
                if (playerModeStgy != null && playerModeStgy.playerDeviceStgy != null) {
                    playerModeStgy.playerDeviceStgy.toggleControl();
                }
                break;
        }
    }

    /**
     * Only drags are echoed to the time labels; progress set by code is ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekBar.setProgress(progress);
            updateSeekbar(progress, seekBar.getMax(), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Util.Log("Alex", "onStartTrackingTouch");
        isSeekingByUser = true;
        // Passing false keeps the controls from auto hiding while the thumb is held.
        showControl(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Util.Log("Alex", "onStopTrackingTouch");
        // The seek is sent once, on release, with the bar's progress, and the auto-hide countdown
        // restarts; the flag is cleared afterwards so player updates move the bar again.
        showControl(true);
        playerModeStgy.playerDeviceStgy.getPlayer().seekTo(seekBar.getProgress());
        isSeekingByUser = false;
    }
}
