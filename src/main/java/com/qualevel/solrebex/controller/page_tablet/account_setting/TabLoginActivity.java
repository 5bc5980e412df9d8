package com.qualevel.solrebex.controller.page_tablet.account_setting;

import android.os.Bundle;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.util.Util;

import roboguice.inject.ContentView;

///tablet
/**
 * Tablet sign-in screen: all of LoginActivity (the web sign-in pages, Facebook login, pending
 * booking), in the tablet layout and a dialog-sized window. After a login it opens
 * TabAccountActivity, as LoginActivity does on tablets.
 */
@ContentView(R.layout.activity_tab_login)
public class TabLoginActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.resizeActivity(getWindowManager(), getWindow());
    }
}
