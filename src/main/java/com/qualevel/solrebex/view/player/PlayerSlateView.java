/*
 * Shows a slate over the player with a message, an optional retry area and either a hidden error
 * detail or a seconds countdown that ends by asking for the next item. bindMsg sets up the message
 * and the retry area and cancels any running countdown, and bindError builds on it by storing
 * detail text that a button reveals after repeated clicks. bindCountDownReplay reuses bindMsg and
 * then runs a one-second CountDownTimer, and hideError cancels the timer and hides the slate.
 * Retry and play-next events go to one listener set through setRetryClickListener.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.util.Util;

import roboguice.RoboGuice;

public class PlayerSlateView extends RelativeLayout {

    //region Property

    LinearLayout ll_playerview_errorretry;
    TextView tv_playerview_errormessage;
    TextView tv_retry;
    Button btn_show_error;
    CountDownTimer timer;
    PlayerErrorSlateViewOnRetryClickListener retryClickListener;

    /**
     * Reset by each bindError; the detail text is shown only when this reaches exactly 6.
     */
    int error_btn_click_count = 0;
    /**
     * Detail text from the last bindError, stored as "" when none was given.
     */
    String err;
    //endregion

    //region Constructor

    public PlayerSlateView(Context context) {
        super(context);
        initial(context);
    }

    public PlayerSlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public PlayerSlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);

    }

    @TargetApi(22)
    public PlayerSlateView(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
        super(context, attrs, defStyleAttrs, defStyleRes);
        initial(context);
    }

    //endregion

    //region Initial

    protected void initial(Context context) {
        inflate(context, R.layout.view_player_error_slate, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
        // These views are looked up by id after inflation, not by injection.
        ll_playerview_errorretry = (LinearLayout) findViewById(R.id.ll_playerview_errorretry);
        tv_playerview_errormessage = (TextView) findViewById(R.id.tv_playerview_errormessage);
        tv_retry = (TextView) findViewById(R.id.tv_retry);
        btn_show_error = (Button) findViewById(R.id.btn_show_error);
        btn_show_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sixth click reveals the detailed error text
                error_btn_click_count++;
                // Later clicks pass 6 and never set the text again; an empty detail leaves the
                // message unchanged.
                if (error_btn_click_count == 6) {
                    if (!err.equals("")) {
                        tv_playerview_errormessage.setText(err);
                    }
                }

            }
        });
    }

    //endregion

    //region BindError
    public void bindError(String message, Boolean isNeedRetry, String err) {
        // bindMsg disables the detail button, so it must run first; the button is enabled again
        // only when there is detail text.
        bindMsg(message, isNeedRetry);
        error_btn_click_count = 0;
        if (err == null || err.equals("")) {
            this.err = "";
        } else {
            this.err = err;
            btn_show_error.setEnabled(true);
        }

    }

    public void bindMsg(String message, Boolean isNeedRetry) {
        // A new message replaces any running countdown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Every new message starts with the detail button disabled.
        btn_show_error.setEnabled(false);
        this.setVisibility(VISIBLE);
        if (isNeedRetry) {
            ll_playerview_errorretry.setEnabled(true);
            ll_playerview_errorretry.setVisibility(VISIBLE);
            // The click listener is set only when retry is wanted and cleared in the else branch,
            // so a hidden retry area does nothing.
            ll_playerview_errorretry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.Log("Vincent", "onClick error");
                    if (retryClickListener != null) {
                        retryClickListener.OnPlayerErrorRetryClicked();
                    }
                }
            });
        }
        else {
            ll_playerview_errorretry.setVisibility(GONE);
            ll_playerview_errorretry.setOnClickListener(null);
        }
        tv_playerview_errormessage.setText(message);

        // message must not be null here; an empty message also hides the retry label.
        if (message.equals("")){
            tv_retry.setVisibility(GONE);
        }
        else{
            tv_retry.setVisibility(VISIBLE);
        }

    }
    //endregion

    public void bindCountDownReplay(int sec) {
        Util.Log("Heinz", "Count Down Called");
        // A call while a countdown is already running is ignored, so its remaining time is not
        // restarted.
        if (timer == null) {
            bindMsg(sec + " " + getResources().getString(R.string.player__seconds_remaining), true);
            tv_retry.setVisibility(GONE);
            // For example, sec 5 gives 5000 ms with a tick every 1000 ms; integer division makes
            // 3999 ms show as 3.
            timer = new CountDownTimer(sec * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tv_playerview_errormessage.setText(millisUntilFinished / 1000 + " " + getContext().getResources().getString(R.string.player__seconds_remaining));
                }

                @Override
                public void onFinish() {
                    tv_playerview_errormessage.setText("0 " + getContext().getResources().getString(R.string.player__seconds_remaining));
                    if (retryClickListener != null) {
                        retryClickListener.OnPlayerSlatePlayNextClicked();
                    }
                    // Clearing the timer lets a later call start a new countdown.
                    timer = null;
                }
            };
            timer.start();
        }
    }


    //region Hide Error
    public void hideError() {
        // Cancelling first stops onFinish from firing play-next after the slate is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.setVisibility(GONE);
    }
    //endregion

    public void setRetryClickListener(PlayerErrorSlateViewOnRetryClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    interface PlayerErrorSlateViewOnRetryClickListener {
        void OnPlayerErrorRetryClicked();

        void OnPlayerSlatePlayNextClicked();
    }
}
