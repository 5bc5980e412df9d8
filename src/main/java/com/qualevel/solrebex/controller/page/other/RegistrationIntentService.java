/*
 * Runs on the IntentService worker thread, so the blocking token fetch and the network call are
 * allowed here. The token is saved before registration is tried. The outcome is recorded as the
 * sentTokenToServer flag, which is set to false on any exception. The completion broadcast comes
 * after the try block, so listeners hear it whether registration worked or failed, and can then
 * read the flag.
 */
package com.qualevel.solrebex.controller.page.other;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.controller.network.viu.request.RegisterDeviceRequest;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.OkHttpUtil;

import retrofit.RestAdapter;

/**
 * Gets this device's push token, keeps it (PREF_GCM_REG_TOKEN), registers the device with it and
 * tells the splash through the "registrationComplete" broadcast.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationIntentService";

    /**
     * The name passed to super also names the worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Tasks.await blocks until the token task ends and throws if the task failed, which
            // sends control to the catch below.
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            sharedPreferences.edit().putString("PREF_GCM_REG_TOKEN", token).apply();

            RegisterDeviceRequest request = new RegisterDeviceRequest(this, token);
            request.setService(OkHttpUtil.createRestAdapterBuilder(this,
                    new RestAdapter.Builder().setEndpoint(Constants.getAPIEndpoints() + Constants.getAPIPath()), true)
                    .build().create(SolreBexAPIInterface.class));
            // The flag is true only when the server's results report success; a null response or
            // null results throws here and ends as false in the catch.
            sharedPreferences.edit().putBoolean("sentTokenToServer", request.loadDataFromNetwork().results.isSuccess()).apply();
        } catch (Exception e) {
            Log.d(TAG, "push registration failed", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
