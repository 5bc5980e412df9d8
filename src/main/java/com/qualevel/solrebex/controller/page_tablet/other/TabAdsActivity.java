/*
 * Tablet ads screen that behaves like AdsActivity; its onResume only calls super.
 */
package com.qualevel.solrebex.controller.page_tablet.other;

import com.qualevel.solrebex.controller.page.other.AdsActivity;

public class TabAdsActivity extends AdsActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }
}
