/*
 * Signs the user in through a server-hosted login page in a WebView, then registers the session
 * with the backend through RoboSpice requests. onPostCreate either sends a LoginRequest straight
 * away for a user already marked as logged in, or loads the login page. LoginWebViewClient
 * compares each URL the page visits against paths stored in preferences, either to start Facebook
 * login or to detect a successful sign-in. On success, login() saves the cookies and the user id
 * taken from the URL. The chain then runs LoginRequest, an optional booking upsert and
 * UpdateMapDeviceRequest, after which the activity finishes or opens the tablet account screen.
 */
package com.qualevel.solrebex.controller.page.account_setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.network.viu.request.LoginRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpdateMapDeviceRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertBookingRequest;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabAccountActivity;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateMapDeviceResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_login)
public class LoginActivity extends AbsSpiceActivity implements View.OnClickListener {

    private static String TAG = "LoginActivity";
    /**
     * Passed as extra HTTP headers to every loadUrl call so the login pages follow the app's
     * current language; filled in onPostCreate before the first page load runs.
     */
    Map<String, String> headers = new HashMap<String, String>();
    /**
     * Set once a "signed in but not verified" URL has been seen; after that, a later success URL
     * is caught in shouldOverrideUrlLoading and triggers login() without the page being loaded.
     * Nothing in this class resets it.
     */
    boolean mNeedtoPass = false;
    /**
     * Created in onPostCreate; onActivityResult hands Facebook's activity result to it, which in
     * turn calls the FacebookCallback registered on LoginManager.
     */
    CallbackManager callbackManager;
    // Extras
    @InjectExtra(value = "path", optional = true)
    String mPath;
    /**
     * Optional programme slug; when it is non-empty and notifications are enabled, the programme
     * is booked once LoginRequest succeeds.
     */
    @InjectExtra(value = "bookmarkEPGSlug", optional = true)
    String bookmarkEPGSlug;
    @InjectView(R.id.sv_login)
    ScrollView mSv_login;
    @InjectView(R.id.webview)
    WebView webview;
    @InjectView(R.id.rl_login_dummy)
    RelativeLayout mRl_login_dummy;
    @InjectView(R.id.rl_login_close)
    RelativeLayout mRl_login_close;
    @InjectView(R.id.rl_login_dummy_close)
    RelativeLayout mRl_login_dummy_close;
    @InjectView(R.id.ll_progressBar)
    public RelativeLayout ll_overlay;
    @InjectView(R.id.progressBar)
    public ProgressBar progressBar;
    @Inject
    SharedPreferences sharedPreferences;
    /**
     * Supplies the user id for every request below; replaced with a new User after LoginRequest
     * succeeds, so later steps read that instance.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The interface language and the Facebook SDK are set up before super.onCreate, and the
        // User only after it.
        Util.setUserInterfaceLanguage(this);
        FacebookSdk.sdkInitialize(this);
        super.onCreate(savedInstanceState);
        user = new User(this);


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Fall back to the stored sign-in path when none was passed in
        if (mPath == null || mPath.equals("Null"))
            mPath = Util.getPreference(this, getResources().getString(R.string.key__user_signin_attempt), "");
        // Clears cached pages, including disk files, so the login page is fetched from the server
        // rather than shown from cache.
        webview.clearCache(true);

        // Tracking
        Util.sendAppEventTracker(this, "Account", "isLogin", "NO");

        mRl_login_close.setOnClickListener(this);
        mRl_login_dummy_close.setOnClickListener(this);
        headers.put("Accept-Language", Util.getCurrentLanguage(this));

        // A user already marked as logged in skips the web page and reruns LoginRequest with the
        // stored id. Otherwise the login endpoint plus mPath is loaded. Posting defers the load
        // until after onPostCreate returns, by which time JavaScript and LoginWebViewClient, set
        // below, are already in place.
        if (user.isLogined()) {
            LoginRequest loginRequest = new LoginRequest(LoginActivity.this, user.userId);
            getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());
        } else
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(Constants.getLoginAPIEndpoint() + mPath, headers);
                }
            });

        // Runs after the page load is posted but before it executes, so the first page already has
        // JavaScript and the URL-watching client.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        LoginWebViewClient loginWebViewClient = new LoginWebViewClient();
        webview.setWebViewClient(loginWebViewClient);
        callbackManager = CallbackManager.Factory.create();


        // Facebook results arrive here through callbackManager after onActivityResult. Each branch
        // ends by loading a page in the WebView, so control goes back through LoginWebViewClient.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The overlay hides the page while the token is exchanged. The callback
                        // path from preferences gets the token as an access_token query parameter,
                        // and if the server then reaches a success URL, onPageFinished calls
                        // login().
                        LoginActivity.this.ll_overlay.setVisibility(View.VISIBLE);
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(Constants.getLoginAPIEndpoint() + Util.getPreference(LoginActivity.this, getResources().getString(R.string.key__user_facebook_app_token_callback), "") + "?access_token=" + loginResult.getAccessToken().getToken(), headers);
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        // Clears the login cookie and reloads the normal sign-in page, so the user
                        // is back at the form with no half-finished session.
                        LoginActivity.this.ll_overlay.setVisibility(View.GONE);
                        Util.clearLoginCookie();
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(Constants.getLoginAPIEndpoint() + mPath, headers);
                            }
                        });
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(LoginActivity.this, exception.toString(), Toast.LENGTH_SHORT).show();
                        LoginActivity.this.ll_overlay.setVisibility(View.GONE);
                        // On an authorization failure, any current Facebook token is logged out so
                        // the next attempt does not reuse it.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        Util.clearLoginCookie();
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(Constants.getLoginAPIEndpoint() + mPath, headers);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes in-memory cookies to storage when the screen is left, so the session cookie saved
        // by login() outlives the process. API 21 and above use CookieManager.flush; older
        // releases use CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21)
            CookieManager.getInstance().flush();
        else
            CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onClick(View v) {

        // Both buttons just close the screen: one sits on the login form, the other on the error
        // placeholder shown by displayError.
        switch (v.getId()) {
            case R.id.rl_login_close:
                finish();
                break;

            case R.id.rl_login_dummy_close:
                finish();
                break;
        }
    }

    private void login(String url) {

        // Cookies for the success URL are read before anything else and written with commit, which
        // is synchronous, so they are stored before the request that relies on the session is
        // sent.
        String cookies = CookieManager.getInstance().getCookie(url);
        ll_overlay.setVisibility(View.VISIBLE);
        sharedPreferences.edit().putString("PREF_COOKIES", cookies).commit();
        // The user id is parsed from the URL fragment and saved on the User before LoginRequest is
        // built, because the request takes user.userId.
        user.userId = getUserId(url);
        user.commit();
        LoginRequest loginRequest = new LoginRequest(LoginActivity.this, user.userId);
        getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());
    }

    /**
     * Swaps the login form for the placeholder layout and stops the progress bar. When the device
     * is offline, a retry dialog reloads the exact URL that failed and hides both layouts until
     * onPageFinished shows the form again; when online, only a generic error dialog is shown.
     */
    private void displayError(final String failUrl) {
        progressBar.setVisibility(View.GONE);
        mSv_login.setVisibility(View.GONE);
        mRl_login_dummy.setVisibility(View.VISIBLE);
        if (!Util.isOnline(this))
            Util.showRetryAlertDialog(this, getResources().getString(R.string.popup__no_network))
                    .setPositiveButton(getResources().getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webview.post(new Runnable() {
                                @Override
                                public void run() {
                                    webview.loadUrl(failUrl, headers);
                                }
                            });
                            mRl_login_dummy.setVisibility(View.GONE);
                            mSv_login.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    }).show();
        else
            Util.showAlertDialog(this, getString(R.string.general_cms_error));
    }

    public String getUserId(String url) {
        String arr[] = url.split("#");
        String userId = arr[1];
        return userId;
    }

    /**
     * Reruns only the device-mapping step with the stored user id, not the whole login, and shows
     * the progress bar while it runs.
     */
    private void retryUpdateMap(String message) {
        Util.showRetryAlertDialog(this, message)
                .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        UpdateMapDeviceRequest updateMapDeviceRequest = new UpdateMapDeviceRequest(LoginActivity.this, user.userId);
                        getSolreBexSpiceManager().execute(updateMapDeviceRequest, "updateMapDeviceRequest", -1L, new UpdateMapDeviceListener());
                    }
                }).show();
    }

    /**
     * Reruns LoginRequest with the user id already stored, so a successful retry goes on to the
     * booking and device-mapping steps as usual.
     */
    private void retryLogin(String message) {
        Util.showRetryAlertDialog(this, message)
                .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        LoginRequest loginRequest = new LoginRequest(LoginActivity.this, user.userId);
                        getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());
                    }
                }).show();
    }

    /**
     * Reacts to the pages the login site navigates to: it starts Facebook login, tracks the
     * unverified state, and hands success URLs to login().
     */
    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL; only the Facebook branch and
            // the success-after-unverified branch keep it true.
            boolean isNeedToOverride = true;
            // The checks run in this order, so a URL matching several stored paths takes the first
            // branch. The Facebook branch opens the native Facebook login with profile and email
            // permissions instead of loading the page.
            if (url.contains(Util.getPreference(LoginActivity.this, getResources().getString(R.string.key__user_signin_attempt_via_facebook), ""))) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            } else if (url.contains(Util.getPreference(LoginActivity.this, getResources().getString(R.string.key__user_signin_success_but_not_verified), ""))) {
                mNeedtoPass = true;
                isNeedToOverride = false;

            } else if (url.contains(Util.getPreference(LoginActivity.this, getResources().getString(R.string.key__user_signin_success), ""))) {
                // After an unverified sign-in, the success URL is consumed here and login() runs
                // at once. Otherwise the page loads and onPageFinished handles it.
                if (mNeedtoPass)
                    LoginActivity.this.login(url);
                else
                    isNeedToOverride = false;

            } else
                isNeedToOverride = false;
            return isNeedToOverride;


        }

        /**
         * A finished page whose URL matches the success or admin-success path is hidden, and
         * login() runs with that URL. Any other page is shown along with the form, and the overlay
         * is removed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // get cookie when login success
            if (url.contains(Util.getPreference(LoginActivity.this, getResources().getString(R.string.key__user_signin_success), "")) ||
                    url.contains(Util.getPreference(LoginActivity.this, getResources().getString(R.string.key__user_signin_success_as_admin), ""))) {
                view.setVisibility(View.INVISIBLE);
                LoginActivity.this.login(url);

            } else {
                view.setVisibility(View.VISIBLE);
                LoginActivity.this.ll_overlay.setVisibility(View.GONE);
                mSv_login.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The base WebViewClient forwards main-frame errors from this overload to the deprecated
         * one below, so that handling also runs on newer API levels.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Replaces the WebView's built-in error page with a blank one, then shows the app's own
         * error view, keeping failingUrl for the retry button.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl("about:blank");
                }
            });
            displayError(failingUrl);
        }
    }


    /**
     * Handles the final step of the login chain, mapping this device to the user.
     */
    private class UpdateMapDeviceListener implements RequestListener<UpdateMapDeviceResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            // Offline gives a retry with the no-network text. Otherwise a retry is offered only
            // when Util.spaceExceptionHandling returns false for this exception.
            if (!Util.isOnline(LoginActivity.this))
                retryUpdateMap(getString(R.string.popup__no_network));
            else if (!Util.spaceExceptionHandling(spiceException, LoginActivity.this, user))
                retryUpdateMap(getString(R.string.general_cms_error));
        }

        @Override
        public void onRequestSuccess(UpdateMapDeviceResp updateMapDeviceResp) {
            progressBar.setVisibility(View.GONE);
            // A null response leaves the screen open with the progress bar hidden. A non-null one
            // closes it, first opening TabAccountActivity on tablets.
            if (updateMapDeviceResp != null) {
                if (Constants.isTablet) {
                    Intent intent = new Intent(LoginActivity.this, TabAccountActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    progressBar.setVisibility(View.GONE);
                    finish();
                }

            }

        }
    }

    /**
     * Handles the backend login that follows a web sign-in or a stored session; its failure path
     * mirrors UpdateMapDeviceListener but retries the login itself.
     */
    private class LoginRequestListener implements RequestListener<LoginResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            LoginActivity.this.progressBar.setVisibility(View.GONE);
            if (!Util.isOnline(LoginActivity.this))
                retryLogin(getString(R.string.popup__no_network));
            else if (!Util.spaceExceptionHandling(spiceException, LoginActivity.this, user))
                retryLogin(getString(R.string.general_cms_error));
        }

        @Override
        public void onRequestSuccess(final LoginResp loginResp) {
            if (loginResp != null) {
                user = new User(LoginActivity.this);
                // bookmark the programme once the user has logged in
                if (bookmarkEPGSlug != null && !bookmarkEPGSlug.equals("") && Util.isNotificationEnabled(LoginActivity.this)) {
                    // The booking request is sent and the slug is added to the local User at once,
                    // before any reply, and the widget is refreshed to show it;
                    // UpsertBookingRequestListener adds the slug again if the server reports
                    // success.
                    UpsertBookingRequest upsertBookingRequest = new UpsertBookingRequest(bookmarkEPGSlug, user.userId);
                    getSolreBexSpiceManager().execute(upsertBookingRequest, "upsertBookingRequest", -1L, new UpsertBookingRequestListener());
                    if (user != null && user.bookings != null) {
                        user.addBookings(bookmarkEPGSlug);
                        ProgramWidgetProvider.updateWidget(LoginActivity.this);
                    }
                }
                // Device mapping always follows a non-null login response, whether or not a
                // booking was made, and its listener decides when the activity closes.
                UpdateMapDeviceRequest updateMapDeviceRequest = new UpdateMapDeviceRequest(LoginActivity.this, user.userId);
                getSolreBexSpiceManager().execute(updateMapDeviceRequest, "updateMapDeviceRequest", -1L, new UpdateMapDeviceListener());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Needed for the Facebook flow started in shouldOverrideUrlLoading: without this call the
        // registered FacebookCallback is never invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // Back closes the screen outright rather than stepping back through the WebView's page
        // history.
        finish();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Records the booked slug on the User once the server confirms success; a failed upsert leaves
     * nothing to handle here.
     */
    private class UpsertBookingRequestListener implements RequestListener<UpsertBookingResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(final UpsertBookingResp upsertBookingResp) {
            // Each part of the response is checked for null before isSuccess is read, so an empty
            // or partial reply is ignored.
            if (upsertBookingResp != null &&
                    upsertBookingResp.result != null &&
                    upsertBookingResp.result.isSuccess()) {
                // add bookmarked slug to the record
                if (user != null && user.bookings != null) {
                    user.addBookings(bookmarkEPGSlug);
                }

            }
        }


    }
}
