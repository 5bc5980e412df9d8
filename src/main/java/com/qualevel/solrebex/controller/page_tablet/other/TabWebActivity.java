/*
 * Tablet variant of WebActivity that uses its own layout and shows no title bar.
 */
package com.qualevel.solrebex.controller.page_tablet.other;

import android.os.Bundle;
import android.view.Window;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.other.WebActivity;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_tab_web)
public class TabWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before the content view is set, which is why it precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
    }
}
