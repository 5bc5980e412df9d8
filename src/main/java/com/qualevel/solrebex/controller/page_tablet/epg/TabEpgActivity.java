/*
 * Tablet programme-guide screen that resizes its window, adds EpgFragment to its container on
 * first creation, and finishes when its close control is tapped. The channel switch and the two
 * channel buttons from its layout are reachable through getters, but the activity attaches no
 * behaviour to them itself.
 */
package com.qualevel.solrebex.controller.page_tablet.epg;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.page.epg.EpgFragment;
import com.qualevel.solrebex.util.Util;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

///tablet
@ContentView(R.layout.activity_tab_epg)
public class TabEpgActivity extends AbsSpiceFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.rl_tabepg_close)
    RelativeLayout mRl_tabepg_close;

    @InjectView(R.id.tab_channel_switch)
    ViewGroup mChannelSwitch;

    @InjectView(R.id.tab_channel_96_btn)
    ImageButton mChannel96Btn;

    @InjectView(R.id.tab_channel_99_btn)
    ImageButton mChannel99Btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);

        // Sizing of the window is delegated to Util.resizeActivity after the base class has set up
        // the activity.
        Util.resizeActivity(getWindowManager(),getWindow());

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The fragment is only added when there is no saved state; on recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            EpgFragment epgFragment = EpgFragment.newInstance();
            ft.add(R.id.container, epgFragment);

            // commitAllowingStateLoss does not throw if the state was already saved, but then the
            // add may be lost on a later restore.
            ft.commitAllowingStateLoss();
        }

        mRl_tabepg_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_tabepg_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the injected switch container so code outside this activity can work with it; it is
     * null until injection has run.
     */
    public ViewGroup getChannelSwitch() {
        return mChannelSwitch;
    }

    /**
     * Injected button exposed for outside use; this activity sets no listener on it.
     */
    public ImageButton getChannel96Btn() {
        return mChannel96Btn;
    }

    /**
     * Injected button exposed for outside use; this activity sets no listener on it.
     */
    public ImageButton getChannel99Btn() {
        return mChannel99Btn;
    }
}
