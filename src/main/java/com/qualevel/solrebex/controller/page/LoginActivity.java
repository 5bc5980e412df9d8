/*
 * Hosts the login screen layout and finishes with one of two result codes, success or dismissal,
 * for the screen that started it.
 */
package com.qualevel.solrebex.controller.page;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;

public class LoginActivity extends AbsSpiceFragmentActivity {

    /**
     * Result codes passed to setResult, letting the launching screen tell a successful login from
     * a dismissal.
     */
    public static final int LOGIN_SUCCESS_RESULT = 9002;

    public static final int LOGIN_DISMISS_RESULT = 9003;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onBackPressed() {
        // The dismissal code is set before the default back handling, so pressing back reports
        // LOGIN_DISMISS_RESULT.
        dismissLogin(LOGIN_DISMISS_RESULT);
        super.onBackPressed();
    }

    public void dismissLogin(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
