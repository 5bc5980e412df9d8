/*
 * Asks for a birthday before an adult episode plays and decides from it whether playback may go
 * on. Confirming formats the picker's date and passes it to saveBirthday. For a logged-in user,
 * saveBirthday first sends ChangeBirthdayRequest and offers a retry if it fails. applyBirthday
 * runs only after a local save or a successful request; it stores the birthday on the shared
 * UserInfo and compares the age with ADULT_AGE. It then either forwards every extra of this
 * activity's intent to the player or shows a warning that closes the screen. The layout and views
 * are set up by hand in onCreate, not through @ContentView or @InjectView.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.network.viu.request.ChangeBirthdayRequest;
import com.qualevel.solrebex.controller.page.player.VideoPlaybackActivity;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.util.Util;

import java.util.Locale;

/**
 * The age check before an adult episode plays, shown when the user's birthday is not known. The
 * user gives their birthday; it is kept (and, for a logged-in user, saved to their profile). Aged
 * 18 or more, the episode plays with the extras this activity was given (Episode,
 * Program_trailer, Episode_list, AD_SPEC_KEY, LAST_WATCH_POSITION, SOURCE_KEY, GENRE_ID_KEY);
 * younger, a warning shows and the screen closes.
 */
public class AdultStepActivity extends AbsSpiceFragmentActivity {

    /**
     * Compared with >=, so a user who is exactly 18 may watch.
     */
    private static final int ADULT_AGE = 18;

    private UserInfo mUser;

    private DatePicker mDatePicker;
    private Button mConfirmButton;
    private Button mCancelButton;
    private RelativeLayout mProgressBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared user record: read for login state and token, and written in applyBirthday.
        mUser = UserInfo.getInstance(this);

        setContentView(R.layout.activity_adult_step);

        mDatePicker = (DatePicker) findViewById(R.id.adult_step_date_picker);
        mConfirmButton = (Button) findViewById(R.id.adult_step_btn_confirm);
        mCancelButton = (Button) findViewById(R.id.adult_step_btn_cancel);
        mProgressBarContainer = (RelativeLayout) findViewById(R.id.progress_bar_container);

        // A birthday can only be in the past.
        mDatePicker.setMaxDate(System.currentTimeMillis());

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months count from 0, so a picker month of 2 (March) is written as 03;
                // Locale.ENGLISH keeps ASCII digits on any device language.
                saveBirthday(String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                        mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth()));
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Focus starts on the picker so the remote's D-pad moves through the date fields.
        mDatePicker.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SolreBexTracker.getInstance(this).sendAppEventTracker("AdultStep", "", "");
    }

    /**
     * birthday is "yyyy-MM-dd". A logged-in user's birthday goes to the server first; a user who
     * is not logged in keeps it on this TV only (logging out forgets it).
     */
    private void saveBirthday(final String birthday) {
        if (!mUser.isLogined()) {
            applyBirthday(birthday);
            return;
        }

        // Disabling confirm while the request runs keeps a second tap from sending a second
        // request.
        showProgressBar(true);
        ChangeBirthdayRequest request = new ChangeBirthdayRequest("Bearer " + mUser.getAccessToken(), birthday);
        getSpiceManager().execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showProgressBar(false);
                // The message depends on the network: a general error when online, a no-network
                // message otherwise.
                AlertDialog.Builder alertDialog = Util.showRetryAlertDialog(AdultStepActivity.this,
                        getString(Util.isOnline(AdultStepActivity.this) ? R.string.general_cms_error : R.string.popup__no_network));
                alertDialog.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying goes back through saveBirthday with the same string, so the
                        // login check runs again.
                        saveBirthday(birthday);
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onRequestSuccess(Object o) {
                showProgressBar(false);
                // The birthday is stored only after the server accepts it.
                applyBirthday(birthday);
            }
        });
    }

    private void applyBirthday(String birthday) {
        mUser.setBirthday(birthday);
        mUser.commit();

        if (Util.calculateAge(birthday) >= ADULT_AGE) {
            SolreBexTracker.getInstance(this).sendAppEventTracker("onAdultStep", "adult", "");
            Intent intent = new Intent(this, VideoPlaybackActivity.class);
            // Every extra received is copied across, so the player gets the episode, list, ad
            // spec, position and source unchanged.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Finishing here means Back from the player does not return to the age check.
            finish();
        } else {
            SolreBexTracker.getInstance(this).sendAppEventTracker("onAdultStep", "under18", "");
            // The dialog cannot be cancelled, so OK is the only way out, and it closes this
            // screen.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.warning_under_eighteen))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create().show();
        }
    }

    private void showProgressBar(boolean isShow) {
        mProgressBarContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mConfirmButton.setEnabled(!isShow);
    }
}
