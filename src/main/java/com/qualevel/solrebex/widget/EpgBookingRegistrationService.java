/*
 * Adds or removes a booking for the logged-in user on the server, then records the change through
 * the User object and refreshes the programme widget. Callers use startUpsertAction or
 * startDeleteAction, which send an intent whose action and slug extra onStartCommand routes to the
 * matching handler. Each handler checks login and network (plus notifications for upserts), builds
 * a seconds timestamp and a nonce, and sends the request asynchronously. Apart from the
 * not-logged-in exception, every branch of the two handlers ends the service with stopSelf, either
 * directly or once the Retrofit callback runs.
 */
package com.qualevel.solrebex.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.ApiUtil;
import com.qualevel.solrebex.util.Util;

import java.io.UnsupportedEncodingException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Service that adds or removes an EPG booking for the logged-in user and refreshes the widget.
 */
public class EpgBookingRegistrationService extends Service {
    private static final String TAG = "EpgBookingRegService";


    /**
     * Intent actions written by the static starters and matched in onStartCommand; the slug
     * travels under EXTRA_EPG_SLUG.
     */
    private static final String ACTION_UPSERT = "com.qualevel.solrebex.widget.action.UPSERT";
    private static final String ACTION_DELETE = "com.qualevel.solrebex.widget.action.DELETE";

    private static final String EXTRA_EPG_SLUG = "com.qualevel.solrebex.widget.extra.EPG_SLUG";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service is driven only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // With START_STICKY the system may restart the service with a null intent, which is
        // skipped here; an action matching neither constant is ignored too and does not stop the
        // service.
        if (intent != null) {
            final String action = intent.getAction();
            final String epgSlug = intent.getStringExtra(EXTRA_EPG_SLUG);
            if (ACTION_UPSERT.equals(action)) {
                handleUpsertAction(epgSlug);
            } else if (ACTION_DELETE.equals(action)) {
                handleDeleteAction(epgSlug);
            }
        }
        return START_STICKY;
    }

    /**
     * Starts this service to add a booking for the given EPG slug.
     */
    public static void startUpsertAction(Context context, String epgSlug) {
        Intent intent = new Intent(context, EpgBookingRegistrationService.class);
        intent.setAction(ACTION_UPSERT);
        intent.putExtra(EXTRA_EPG_SLUG, epgSlug);
        context.startService(intent);
    }

    /**
     * Starts this service to remove the booking for the given EPG slug.
     */
    public static void startDeleteAction(Context context, String epgSlug) {
        Intent intent = new Intent(context, EpgBookingRegistrationService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_EPG_SLUG, epgSlug);
        context.startService(intent);
    }

    /**
     * Login is a precondition: without it the method throws instead of showing a message. The
     * network check runs before the notification check, so an offline user sees only the
     * no-network toast.
     */
    private void handleUpsertAction(String epgSlug) {
        User user = new User(getApplicationContext());
        Context context = getApplicationContext();
        if (!user.isLogined()) {
            throw new IllegalStateException("User should be logged in before upserting booking");
        }

        if (!Util.isOnline(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.popup__no_network),
                    Toast.LENGTH_SHORT).show();
            stopSelf();
        } else if (!Util.isNotificationEnabled(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.popup_notification_warning_toast),
                    Toast.LENGTH_SHORT).show();
            stopSelf();
        } else {
            // The timestamp is sent in whole seconds, e.g. 12,345,678 ms gives "12345"; the same
            // string goes into the nonce together with the slug and user id.
            String timeNow = String.valueOf(System.currentTimeMillis() / 1000);
            try {
                // The call returns at once; stopSelf is left to UpsertBookingCallback, which runs
                // when the response or error arrives.
                ApiUtil.createSolreBexApi(getApplicationContext())
                        .upsertBookingAsync(epgSlug, timeNow, Util.getNonce(timeNow, epgSlug, user.userId),
                        new UpsertBookingCallback(context, epgSlug, user));
            } catch (UnsupportedEncodingException e) {
                // no nonce, no request
                Log.e(TAG, "handleUpsertAction: ", e);
                stopSelf();
            }
        }
    }

    /**
     * Mirrors handleUpsertAction except that removing a booking skips the notification check, so
     * only login and network are required.
     */
    private void handleDeleteAction(String epgSlug) {
        User user = new User(getApplicationContext());
        Context context = getApplicationContext();
        if (!user.isLogined()) {
            throw new IllegalStateException("User should be logged in before deleting booking");
        }

        if (!Util.isOnline(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.popup__no_network),
                    Toast.LENGTH_SHORT).show();
            stopSelf();
        } else {
            // Same timestamp and nonce inputs as for an upsert, so both requests are built the
            // same way.
            String timeNow = String.valueOf(System.currentTimeMillis() / 1000);
            try {
                ApiUtil.createSolreBexApi(getApplicationContext())
                        .deleteBookingAsync(epgSlug, timeNow, Util.getNonce(timeNow, epgSlug, user.userId),
                        new DeleteBookingCallback(context, epgSlug, user));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "handleDeleteAction: ", e);
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        super.onDestroy();
    }

    /**
     * Holds the context, slug and User captured when the request was sent, so the result is
     * applied to that same user and slug.
     */
    private class UpsertBookingCallback implements Callback<UpsertBookingResp> {

        private Context mContext;
        private String mEpgSlug;
        private User mUser;

        public UpsertBookingCallback(Context context, String epgSlug, User user) {
            mContext = context;
            mEpgSlug = epgSlug;
            mUser = user;
        }

        @Override
        public void success(UpsertBookingResp upsertBookingResp, Response response) {
            Log.d(TAG, "UpsertBookingCallback success() called");
            // A null body, a null result or an unsuccessful result counts as a server-side error:
            // the user sees a toast and no booking is added locally.
            if (upsertBookingResp == null || upsertBookingResp.result == null || !upsertBookingResp.result.isSuccess()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.general_cms_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                mUser.addBookings(mEpgSlug);
            }
            // The widget is refreshed after both success branches, but not on failure, where the
            // local bookings are untouched.
            ProgramWidgetProvider.updateWidget(mContext);
            stopSelf();
        }

        @Override
        public void failure(RetrofitError error) {
            // Called by Retrofit for network or HTTP errors; only a toast is shown, and the local
            // bookings and the widget are left as they were.
            Log.d(TAG, "UpsertBookingCallback failure() called");
            Toast.makeText(mContext, mContext.getResources().getString(R.string.general_cms_error),
                    Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    /**
     * Same handling as UpsertBookingCallback, but a confirmed result removes the slug through
     * mUser.removeBookings.
     */
    private class DeleteBookingCallback implements Callback<DeleteBookingResp> {

        private Context mContext;
        private String mEpgSlug;
        private User mUser;

        public DeleteBookingCallback(Context context, String epgSlug, User user) {
            mContext = context;
            mEpgSlug = epgSlug;
            mUser = user;
        }

        @Override
        public void success(DeleteBookingResp deleteBookingResp, Response response) {
            Log.d(TAG, "DeleteBookingCallback success() called");
            if (deleteBookingResp == null || deleteBookingResp.result == null || !deleteBookingResp.result.isSuccess()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.general_cms_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                mUser.removeBookings(mEpgSlug);
            }
            // Refreshed whether or not the server confirmed the delete, as in the upsert callback.
            ProgramWidgetProvider.updateWidget(mContext);
            stopSelf();
        }

        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "DeleteBookingCallback failure() called");
            Toast.makeText(mContext, mContext.getResources().getString(R.string.general_cms_error),
                    Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }
}
