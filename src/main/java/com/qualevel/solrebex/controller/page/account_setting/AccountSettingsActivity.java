/*
 * Runs the account settings screen. It shows the stored display name and login id, saves a new
 * display name, changes the password, toggles four notification preferences, opens an optional TV
 * login web page and logs the device out. Every server action goes through the spice manager
 * inherited from AbsSpiceActivity and shows progressBar, and a private listener per request hides
 * it again. The User object loaded in onCreate is the shared state: requests read its userId,
 * success callbacks write values back into it and call commit, and failed switch changes are
 * undone by resetting the switch from it. The back key and the normal logout path return through
 * setResult with a request code from Util, so the calling activity can tell them apart.
 */
package com.qualevel.solrebex.controller.page.account_setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.network.viu.request.RemoveDeviceAssociationRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdateEdmRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdateLiveReminderRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdatePasswordRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdatePromotionMsgRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdateUpdateReminderRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdateUserNameRequest;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.other.TabWebActivity;
import com.qualevel.solrebex.model.solrebex.network.RemoveDeviceAssociationResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateEdmResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateLiveReminderResp;
import com.qualevel.solrebex.model.solrebex.network.UpdatePromotionMsgResp;
import com.qualevel.solrebex.model.solrebex.network.UpdatePwResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateUpdateReminderResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateUserNameResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_account_settings)
public class AccountSettingsActivity extends AbsSpiceActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static String TAG = "AccountSettingsActivity";

    /**
     * Overlay shown while a request is in flight. Every listener callback, success or failure,
     * hides it again, and each retry shows it before resending.
     */
    @InjectView(R.id.progressBar)
    RelativeLayout progressBar;

    @InjectView(R.id.btn_save_name)
    Button btn_save_name;
    @InjectView(R.id.btn_save_pw)
    Button btn_save_pw;
    @InjectView(R.id.btn_logout)
    Button btn_logout;
    @InjectView(R.id.ll_back)
    LinearLayout ll_back;
    @InjectView(R.id.ll_setting_tvlogin)
    LinearLayout ll_setting_tvlogin;
    @InjectView(R.id.ll_setting_tvlogin_container)
    LinearLayout ll_setting_tvlogin_container;

    @InjectView(R.id.et_display_name)
    EditText et_display_name;
    @InjectView(R.id.tv_login_id)
    TextView tv_login_id;
    @InjectView(R.id.et_current_pw)
    EditText et_current_pw;
    @InjectView(R.id.et_new_pw)
    EditText et_new_pw;
    @InjectView(R.id.et_retype_pw)
    EditText et_retype_pw;
    /**
     * Each switch mirrors one boolean in user. The success listeners copy the switch into that
     * field, and the failure listeners reset the switch from it.
     */
    @InjectView(R.id.switch_promotion_msg)
    Switch switch_promotion_msg;
    @InjectView(R.id.switch_live_reminder)
    Switch switch_live_reminder;
    @InjectView(R.id.switch_update_reminder)
    Switch switch_update_reminder;
    @InjectView(R.id.switch_edm)
    Switch switch_edm;

    /**
     * Shared by onCreate and all listeners. Requests take userId from it, and success callbacks
     * change its fields and persist them with commit.
     */
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* User Preference data */
        user = new User(this);

        Util.sendAppEventTracker(this, "Setting", "isLogin", "YES");
        btn_save_pw.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_save_name.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        if(user!=null){
            // The stored switches are plain booleans, unset meaning off.
            switch_edm.setChecked(user.edm);
            switch_promotion_msg.setChecked(user.promotion_messages);
            switch_live_reminder.setChecked(user.live_remainders);
            switch_update_reminder.setChecked(user.update_remainders);
        }
        // The listeners are attached only after the switches were set from User. Otherwise the
        // initial setChecked calls would reach onCheckedChanged and send update requests on every
        // screen open.
        switch_promotion_msg.setOnCheckedChangeListener(this);
        switch_live_reminder.setOnCheckedChangeListener(this);
        switch_update_reminder.setOnCheckedChangeListener(this);
        switch_edm.setOnCheckedChangeListener(this);

        // The TV login row is shown only when a link is stored under key__tvlogin. The "" default
        // makes a missing preference hide the whole container, and the click listener is attached
        // only when the row is visible.
        if(Util.getWeblinkPreference(this, getResources().getString(R.string.key__tvlogin), "").equals("")){
            ll_setting_tvlogin_container.setVisibility(View.GONE);
        } else {
            ll_setting_tvlogin.setOnClickListener(this);
        }

        // Each background is cast to GradientDrawable, so these views need shape backgrounds in
        // the layout or the cast throws ClassCastException. Text fields are tinted grey, the two
        // save buttons magenta and the logout button tomato.
        GradientDrawable bgShape_et_display_name = (GradientDrawable)et_display_name.getBackground();
        bgShape_et_display_name.setColor( getResources().getColor(R.color.grey) );
        GradientDrawable bgShape_tv_login_id = (GradientDrawable)tv_login_id.getBackground();
        bgShape_tv_login_id.setColor( getResources().getColor(R.color.grey) );
        GradientDrawable bgShape_et_current_pw = (GradientDrawable)et_current_pw.getBackground();
        bgShape_et_current_pw.setColor( getResources().getColor(R.color.grey) );
        GradientDrawable bgShape_et_new_pw = (GradientDrawable)et_new_pw.getBackground();
        bgShape_et_new_pw.setColor( getResources().getColor(R.color.grey) );
        GradientDrawable bgShape_et_retype_pw = (GradientDrawable)et_retype_pw.getBackground();
        bgShape_et_retype_pw.setColor( getResources().getColor(R.color.grey) );
        GradientDrawable bgShape_btn_save_name = (GradientDrawable)btn_save_name.getBackground();
        bgShape_btn_save_name.setColor( getResources().getColor(R.color.magenta) );
        GradientDrawable bgShape_btn_save_pw = (GradientDrawable)btn_save_pw.getBackground();
        bgShape_btn_save_pw.setColor( getResources().getColor(R.color.magenta) );
        GradientDrawable bgShape_btn_logout = (GradientDrawable)btn_logout.getBackground();
        bgShape_btn_logout.setColor( getResources().getColor(R.color.tomato) );

        // Fills the name field with the stored first name, which a successful name save later
        // overwrites. The stored email is shown as the login id in a plain TextView.
        et_display_name.setText(user.first);
        tv_login_id.setText(user.email);

    }


    /**
     * Clears the stored session and opens LoginActivity with the "path" extra set to the literal
     * string "Null". It does not call finish, so this screen stays on the back stack.
     */
    public void logout () {

        this.user.logout(this);
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("path", "Null");

        startActivity(i);
    }



    /**
     * Clears the local session and asks ProgramWidgetProvider to update the home-screen widget. It
     * then hands the logout request code to the calling activity and closes.
     * RemoveDeviceAssociationListener calls it once the server reports the device is unlinked.
     */
    public void logoutAndDirectToHome () {
        this.user.logout(this);
        ProgramWidgetProvider.updateWidget(this);

        Intent i = new Intent();
        setResult(Util.getAccountLogoutRequestCode(), i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. ll_back closes without setResult, unlike
        // onBackPressed.
        switch(v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_save_name:
                // Only a fully empty field is rejected, because isEmpty does not trim: "  " is
                // sent as a name. The text is also handed to the listener, so User is changed only
                // after the server accepts it.
                if(!et_display_name.getText().toString().isEmpty()) {
                    UpdateUserNameRequest updateUserNameRequest = new UpdateUserNameRequest(et_display_name.getText().toString(), user.userId);
                    getSolreBexSpiceManager().execute(updateUserNameRequest, "updateUserNameRequest", -1L, new UpdateUserNameRequestListener(et_display_name.getText().toString()));
                    progressBar.setVisibility(View.VISIBLE);
                }
                else{
                    Util.showAlertDialog(this, getString(R.string.account_settings__name_empty));
                }
                break;
            case R.id.btn_save_pw:
                // The checks run in a fixed order: all three fields filled, then new differs from
                // current, then new equals retype. For example, current "abc", new "abc" and
                // retype "xyz" shows the same-password alert, not the mismatch one, because the
                // second check fails first.
                if(!et_current_pw.getText().toString().isEmpty() && !et_new_pw.getText().toString().isEmpty() && !et_retype_pw.getText().toString().isEmpty()) {
                    if (!et_current_pw.getText().toString().equals(et_new_pw.getText().toString())) {
                        if (et_new_pw.getText().toString().equals(et_retype_pw.getText().toString())) {
                            UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(et_current_pw.getText().toString(), et_new_pw.getText().toString(), user.userId);
                            getSolreBexSpiceManager().execute(updatePasswordRequest, "updatePasswordRequest", -1L, new UpdatePasswordListener());
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            Util.showAlertDialog(this, getString(R.string.account_setting__retype_pw_same));
                        }
                    } else {
                        Util.showAlertDialog(this, getString(R.string.account_setting__pw_same));
                    }
                } else {
                    Util.showAlertDialog(this, getString(R.string.account_setting__empty_pw));
                }
                break;
            case R.id.ll_setting_tvlogin:
                Intent intent = new Intent();
                // Constants.isTablet picks the phone or tablet web screen. Both receive the same
                // title and the URL read again from the stored weblink preference.
                if(!Constants.isTablet) {
                    intent.setClass(AccountSettingsActivity.this, WebActivity.class);
                } else {
                    intent.setClass(AccountSettingsActivity.this, TabWebActivity.class);
                }
                intent.putExtra("title", getResources().getString(R.string.setting__tvlogin_title));
                intent.putExtra("url", Util.getWeblinkPreference(this, getResources().getString(R.string.key__tvlogin), ""));
                startActivity(intent);
                break;
            case R.id.btn_logout:

                // Logout first asks the server to remove the device association. The local session
                // is cleared only in RemoveDeviceAssociationListener, so most failures leave the
                // user logged in on this screen.
                RemoveDeviceAssociationRequest removeDeviceAssociationRequest = new RemoveDeviceAssociationRequest(this, user.userId);
                getSolreBexSpiceManager().execute(removeDeviceAssociationRequest, "removeDeviceAssociationRequest", -1L, new RemoveDeviceAssociationListener());
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for user taps and for any setChecked made while this activity is the listener. No
        // branch changes User; that happens only in the matching listener's onRequestSuccess.
        switch(buttonView.getId()){
            case R.id.switch_promotion_msg:
                // Turning a notification switch on while notifications are disabled opens the
                // settings dialog and flips the switch back. That setChecked(false) re-enters this
                // method with isChecked false, which takes the else branch and sends a request
                // with false.
                if(isChecked && !Util.isNotificationEnabled(AccountSettingsActivity.this)){
                    Util.displayDirectNotificationSettingDialog(AccountSettingsActivity.this);
                    switch_promotion_msg.setChecked(false);
                } else {
                    // The request carries the new switch value, while User still holds the
                    // previous one until the listener reports success.
                    progressBar.setVisibility(View.VISIBLE);
                    UpdatePromotionMsgRequest updatePromotionMsgRequest = new UpdatePromotionMsgRequest(isChecked, user.userId);
                    getSolreBexSpiceManager().execute(updatePromotionMsgRequest, "updatePromotionMsgRequest", -1L, new UpdatePromotionMsgListener());
                }
                break;
            case R.id.switch_live_reminder:
                if(isChecked && !Util.isNotificationEnabled(AccountSettingsActivity.this)){
                    Util.displayDirectNotificationSettingDialog(AccountSettingsActivity.this);
                    switch_live_reminder.setChecked(false);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    UpdateLiveReminderRequest updateLiveReminderRequest = new UpdateLiveReminderRequest(isChecked, user.userId);
                    getSolreBexSpiceManager().execute(updateLiveReminderRequest, "updatePromotionMsgRequest", -1L, new UpdateLiveReminderListener());
                }
                break;
            case R.id.switch_update_reminder:
                if(isChecked && !Util.isNotificationEnabled(AccountSettingsActivity.this)){
                    Util.displayDirectNotificationSettingDialog(AccountSettingsActivity.this);
                    switch_update_reminder.setChecked(false);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    UpdateUpdateReminderRequest updateUpdateReminderRequest = new UpdateUpdateReminderRequest(isChecked, user.userId);
                    getSolreBexSpiceManager().execute(updateUpdateReminderRequest, "updateUpdateReminderRequest", -1L, new UpdateUpdateReminderListener());
                }
                break;
            case R.id.switch_edm:
                // The EDM switch skips the notification-permission check, so turning it on always
                // sends a request.
                progressBar.setVisibility(View.VISIBLE);
                UpdateEdmRequest updateEdmRequest = new UpdateEdmRequest(isChecked, user.userId);
                getSolreBexSpiceManager().execute(updateEdmRequest, "updateEdmRequest", -1L, new UpdateEdmListener());
                break;
        }
    }


    /**
     * Handles the update-reminder request. On failure it puts the switch back to the value stored
     * in User. When offline it offers a retry that resends the change. Otherwise it shows a
     * generic error unless Util.spaceExceptionHandling reports it handled the exception.
     */
    private class UpdateUpdateReminderListener implements RequestListener<UpdateUpdateReminderResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            // The listener is detached while the switch is reset, so restoring the old value does
            // not fire onCheckedChanged and send another request. It is then reattached.
            switch_update_reminder.setOnCheckedChangeListener(null);
            switch_update_reminder.setChecked(user.update_remainders);
            switch_update_reminder.setOnCheckedChangeListener(AccountSettingsActivity.this);

            // Offline is checked before the exception itself, so a network loss always leads to
            // the retry dialog rather than an error alert.
            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if (!Util.spaceExceptionHandling(spiceException, AccountSettingsActivity.this, user)) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.general_cms_error));
            }
        }

        /**
         * The retry sends the opposite of the stored value, which is the change the failed tap
         * asked for. For example, stored false with the switch turned on, then a failure: the
         * switch is reset to off and the retry sends true.
         */
        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    UpdateUpdateReminderRequest updateUpdateReminderRequest = new UpdateUpdateReminderRequest(!user.update_remainders, user.userId);
                    getSolreBexSpiceManager().execute(updateUpdateReminderRequest, "updateUpdateReminderRequest", -1L, new UpdateUpdateReminderListener());

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(UpdateUpdateReminderResp updateUpdateReminderResp) {
            progressBar.setVisibility(View.GONE);
            user.update_remainders=switch_update_reminder.isChecked();
            user.commit();
        }
    }

    /**
     * Same flow as UpdateUpdateReminderListener, bound to switch_live_reminder and
     * user.live_remainders.
     */
    private class UpdateLiveReminderListener implements RequestListener<UpdateLiveReminderResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            switch_live_reminder.setOnCheckedChangeListener(null);
            switch_live_reminder.setChecked(user.live_remainders);
            switch_live_reminder.setOnCheckedChangeListener(AccountSettingsActivity.this);

            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if (!Util.spaceExceptionHandling(spiceException, AccountSettingsActivity.this, user)) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.general_cms_error));
            }
        }

        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    UpdateLiveReminderRequest updateLiveReminderRequest = new UpdateLiveReminderRequest(!user.live_remainders, user.userId);
                    getSolreBexSpiceManager().execute(updateLiveReminderRequest, "updatePromotionMsgRequest", -1L, new UpdateLiveReminderListener());

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(UpdateLiveReminderResp updateLiveReminderResp) {
            progressBar.setVisibility(View.GONE);
            user.live_remainders=switch_live_reminder.isChecked();
            user.commit();
        }
    }

    /**
     * Same flow as UpdateUpdateReminderListener, bound to switch_promotion_msg and
     * user.promotion_messages.
     */
    private class UpdatePromotionMsgListener implements RequestListener<UpdatePromotionMsgResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            switch_promotion_msg.setOnCheckedChangeListener(null);
            switch_promotion_msg.setChecked(user.promotion_messages);
            switch_promotion_msg.setOnCheckedChangeListener(AccountSettingsActivity.this);

            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if (!Util.spaceExceptionHandling(spiceException, AccountSettingsActivity.this, user)) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.general_cms_error));
            }
        }

        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    UpdatePromotionMsgRequest updatePromotionMsgRequest = new UpdatePromotionMsgRequest(!user.promotion_messages, user.userId);
                    getSolreBexSpiceManager().execute(updatePromotionMsgRequest, "updatePromotionMsgRequest", -1L, new UpdatePromotionMsgListener());

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(UpdatePromotionMsgResp updatePromotionMsgResp) {
            progressBar.setVisibility(View.GONE);
            user.promotion_messages=switch_promotion_msg.isChecked();
            user.commit();
        }
    }

    /**
     * Same flow as UpdateUpdateReminderListener, bound to switch_edm and user.edm.
     */
    private class UpdateEdmListener implements RequestListener<UpdateEdmResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            switch_edm.setOnCheckedChangeListener(null);
            switch_edm.setChecked(user.edm);
            switch_edm.setOnCheckedChangeListener(AccountSettingsActivity.this);

            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if (!Util.spaceExceptionHandling(spiceException, AccountSettingsActivity.this, user)) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.general_cms_error));
            }
        }

        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    UpdateEdmRequest updateEdmRequest = new UpdateEdmRequest(!user.edm, user.userId);
                    getSolreBexSpiceManager().execute(updateEdmRequest, "updateEdmRequest", -1L, new UpdateEdmListener());

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(UpdateEdmResp updateEdmResp) {
            progressBar.setVisibility(View.GONE);
            user.edm=switch_edm.isChecked();
            user.commit();
        }
    }

    /**
     * Handles the logout request. Success, or a 403 cause on failure, ends in a local logout;
     * other outcomes keep the user signed in.
     */
    private class RemoveDeviceAssociationListener implements RequestListener<RemoveDeviceAssociationResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);

            // Offline gets a retry dialog. Unlike the other listeners, this one does not call
            // Util.spaceExceptionHandling and inspects the cause text itself.
            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if(spiceException.getCause()!=null && spiceException.getCause().toString().contains("403")) {
                user.logout(AccountSettingsActivity.this);
                Intent i;
                if(Constants.isTablet)
                    i = new Intent(AccountSettingsActivity.this, TabMainActivity.class);
                else
                    i = new Intent(AccountSettingsActivity.this, MainActivity.class);

                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing main screen in
                // the task, including this one, instead of stacking a new main screen on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            else {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.general_cms_error));
            }
        }

        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    RemoveDeviceAssociationRequest removeDeviceAssociationRequest = new RemoveDeviceAssociationRequest(AccountSettingsActivity.this, user.userId);
                    getSolreBexSpiceManager().execute(removeDeviceAssociationRequest, "removeDeviceAssociationRequest", -1L, new RemoveDeviceAssociationListener());

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(RemoveDeviceAssociationResp removeDeviceAssociationResp) {
            progressBar.setVisibility(View.GONE);
            // Both "success" and "No user is associated" end in logoutAndDirectToHome, since
            // either way the device is no longer linked. Any other message only hides the progress
            // bar and shows nothing.
            if(removeDeviceAssociationResp.result.msg.equals("success")) {
                logoutAndDirectToHome();
            }
            else if (removeDeviceAssociationResp.result.msg.equals("No user is associated")) {
                logoutAndDirectToHome();
            }
        }
    }

    /**
     * Handles the name update. new_name holds the text captured at click time, so retry and the
     * success path use that value even if the field has been edited since.
     */
    private class UpdateUserNameRequestListener implements RequestListener<UpdateUserNameResp> {
        String new_name;
        public UpdateUserNameRequestListener(String new_name){
            this.new_name = new_name;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
            spiceException.printStackTrace();

            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if (!Util.spaceExceptionHandling(spiceException, AccountSettingsActivity.this, user)) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.general_cms_error));
            }
        }

        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The retry resends the captured name and passes it to a new listener, so a
                    // later success still stores the same value.
                    UpdateUserNameRequest updateUserNameRequest = new UpdateUserNameRequest(new_name, user.userId);
                    getSolreBexSpiceManager().execute(updateUserNameRequest, "updateUserNameRequest", -1L, new UpdateUserNameRequestListener(new_name));

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(UpdateUserNameResp updateUserNameResp) {
            progressBar.setVisibility(View.GONE);

            // Only "success" stores the name in User and commits it. Any other message shows the
            // failure alert and leaves User and the field as they are.
            if(updateUserNameResp.result.msg.equals("success")) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.account_setting__username_success));
                user.first=new_name;
                user.commit();
            }
            else {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.account_setting__username_fail));
            }

        }
    }
    /**
     * Handles the password change. A failure not handled by Util.spaceExceptionHandling shows the
     * password-specific failure message rather than the generic error.
     */
    private class UpdatePasswordListener implements RequestListener<UpdatePwResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
            spiceException.printStackTrace();

            if(!Util.isOnline(AccountSettingsActivity.this)){
                retry(getResources().getString(R.string.popup__no_network));
            }
            else if (!Util.spaceExceptionHandling(spiceException, AccountSettingsActivity.this, user)) {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.account_settings__fail_change_pw_dialog_msg));
            }
        }

        private void retry(String msg){
            Util.showRetryAlertDialog(AccountSettingsActivity.this, msg).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Unlike the name retry, this reads the fields again when Retry is pressed and
                    // does not repeat the checks from onClick.
                    UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(et_current_pw.getText().toString(),et_new_pw.getText().toString(),user.userId);
                    getSolreBexSpiceManager().execute(updatePasswordRequest, "updatePasswordRequest", -1L, new UpdatePasswordListener());

                }
            }).show();
        }

        @Override
        public void onRequestSuccess(UpdatePwResp updatePwResp) {
            progressBar.setVisibility(View.GONE);

            if(updatePwResp.result.msg.equals("success")) {
                // setText(null) leaves each field empty, so the next change must be typed in full.
                // The fields are cleared only when the server answers "success".
                et_current_pw.setText(null);
                et_new_pw.setText(null);
                et_retype_pw.setText(null);
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.account_settings__success_change_pw_dialog_msg));
            }
            else {
                Util.showAlertDialog(AccountSettingsActivity.this, getString(R.string.account_settings__fail_change_pw_dialog_msg));
            }

        }
    }
    @Override
    public void onBackPressed() {
        // Returns the back request code to the calling activity instead of the default result.
        // finish closes the screen without calling super.onBackPressed.
        Intent i = new Intent();
        setResult(Util.getAccountBackRequestCode(), i);
        finish();
    }

}
