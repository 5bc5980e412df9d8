/*
 * Hosts the programme detail screen by placing one ProgrameDetailMobileFragment into its
 * container. It also starts AWS Mobile Analytics and passes pause and resume on to that helper.
 */
package com.qualevel.solrebex.controller.page.program_details;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.util.AWSAnalyticsHelper;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_program_details)
public class ProgramDetailsActivity extends AbsSpiceFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();

        // AWS Mobile Analytics
        AWSAnalyticsHelper.getInstance().createAnalytics(this);
        // Show the program detail fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ProgrameDetailMobileFragment progDetailFrag = ProgrameDetailMobileFragment.newInstance();
        // The fragment is replaced on every onCreate, including recreation, under the tag
        // "progDetailFrag", so a restored fragment is swapped for a fresh one.
        fragmentTransaction.replace(R.id.fl_activity_program_detail_container, progDetailFrag, "progDetailFrag");
        fragmentTransaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are passed to the shared analytics helper, keeping its session in step
        // with this activity.
        AWSAnalyticsHelper.getInstance().analyticsOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AWSAnalyticsHelper.getInstance().analyticsOnResume();
    }

}
