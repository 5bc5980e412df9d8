/*
 * Renders one row of a player option list for audio or subtitle tracks. Each constructor inflates
 * the row layout and injects its two text views. bindModel shows a section label above header rows
 * and sets the option name, marking the row selected when it is the current choice.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.PlayerOption;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class PlayerOptionItemView extends RelativeLayout {

    /*
     * Constant
     */
    private static String TAG = PlayerOptionItemView.class.getSimpleName();



    /*
     * View
     */
    @InjectView(R.id.tv_playeroptionitemview_type)
    TextView mTv_playeroptionitemview_type;
    /**
     * Public, unlike the type label, so other classes can reach the title view directly.
     */
    @InjectView(R.id.tv_playeroptionitemview_title)
    public TextView mTv_playeroptionitemview_title;


    public PlayerOptionItemView(Context context) {
        super(context);
        initial(context);
    }

    public PlayerOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public PlayerOptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public PlayerOptionItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        // Inflate before injecting so the two text views exist when injectViewMembers looks them
        // up.
        inflate(context, R.layout.view_playeroptionitem, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /* Assign View Data */
    public void bindModel(PlayerOption playerOption) {

        if (playerOption.isHeader) {
            // Any type other than the audio key string gets the subtitle label, and a null type
            // throws here.
            if (playerOption.type.equals(getContext().getResources().getString(R.string.key__audio))) {
                mTv_playeroptionitemview_type.setText(getContext().getResources().getString(R.string.player__audio));
            } else {
                mTv_playeroptionitemview_type.setText(getContext().getResources().getString(R.string.player__subtitle));
            }
            mTv_playeroptionitemview_type.setVisibility(VISIBLE);
        } else {
            // Non-header rows use GONE so the label takes no space.
            mTv_playeroptionitemview_type.setVisibility(GONE);
        }

        mTv_playeroptionitemview_title.setText(playerOption.name);
        // The view's selected state carries isCurrent, marking the active choice.
        mTv_playeroptionitemview_title.setSelected(playerOption.isCurrent);
    }

}
