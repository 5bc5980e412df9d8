/*
 * Tablet account popup that hosts AccountFragment in its container and closes itself on most
 * interactions. The close button simply finishes it, and the settings button opens
 * TabAccountSettingsActivity and then finishes it. Any touch-down that reaches the activity
 * unhandled by its views also finishes it.
 */
package com.qualevel.solrebex.controller.page_tablet.account_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.page.account_setting.AccountFragment;
import com.qualevel.solrebex.util.Util;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_tab_account)
public class TabAccountActivity extends AbsSpiceFragmentActivity implements View.OnClickListener {
    @InjectView(R.id.rl_tabaccount_close)
    RelativeLayout mRl_tabaccount_close;

    @InjectView(R.id.rl_tabaccount_settings)
    RelativeLayout mRl_tabaccount_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the language is applied before the base class sets up the
        // activity and its content.
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);

        // Asks the window to be told about touches that land outside its bounds, not only those
        // inside it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        );
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The injected views are in place by onPostCreate, so the click listeners can be attached
        // here.
        mRl_tabaccount_close.setOnClickListener(this);
        mRl_tabaccount_settings.setOnClickListener(this);

        // A saved state means the fragment manager restores AccountFragment itself, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new AccountFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tabaccount_close:
                finish();
                break;
            case R.id.rl_tabaccount_settings:
                // Finishing after startActivity takes this popup off the back stack, so Back from
                // settings does not return to it.
                Intent intent = new Intent(this, TabAccountSettingsActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only a press that no child view consumed reaches here, and it closes the popup; the
        // event is still passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
