/*
 * Shows an animated splash while the startup network calls run, then opens the phone or tablet
 * home screen once three conditions are met. onPostCreate starts push registration when Play
 * services allow it, creates a CountDownLatch of 3 with a background task waiting on it, then
 * starts the 5-second animation timer and the login step and sends the device registration and
 * version requests. The timer, the login step and an accepted app version each count the latch
 * down once. The version response also supplies the ad extras and the preferences that the home
 * screen relies on.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.SolreBexApplication;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.network.viu.request.LoginRequest;
import com.qualevel.solrebex.controller.network.viu.request.RegisterDeviceRequest;
import com.qualevel.solrebex.controller.network.viu.request.VersionRequest;
import com.qualevel.solrebex.controller.page.other.RegistrationIntentService;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.model.solrebex.network.RegisterDeviceResp;
import com.qualevel.solrebex.model.solrebex.network.VersionResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends AbsSpiceActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static String TAG = "SplashActivity";

    VersionRequest versionRequest;
    LoginRequest loginRequest;
    User user;
    /**
     * Created in onPostCreate with a count of 3; when it reaches zero the background wait returns
     * and navigation starts, and further countDown calls on a zero latch do nothing.
     */
    CountDownLatch mCountDownLatch;
    /**
     * Set by countDownLogin so the login share of the latch is counted once, even when several
     * login listeners report.
     */
    boolean loginCountedDown;
    /**
     * These ad fields stay null unless the version response has an ad spec, and they are passed to
     * the home screen as extras.
     */
    String ad_splashCode;
	String size;
    String adid;

	@InjectView(R.id.giv_splashactivity)
	GifImageView mIv_AppIcon;

	static final String INTENT_PROG_DETAILS="2813";
	static final String INTENT_LIVE="2814";


	/**
	 * Also holds the push token read as PREF_GCM_REG_TOKEN when the device registration request is
	 * built.
	 */
	@Inject SharedPreferences sharedPreferences;
	private BroadcastReceiver mRegistrationBroadcastReceiver ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		// set language
		Util.setUserInterfaceLanguage(this);

        super.onCreate(savedInstanceState);

		// Built here so that startAnimation and the login retry can read its login state and
		// userId later.
		user = new User(this);

		((SolreBexApplication)getApplication()).setLiveEvent(null);


		// Static flag shared with other classes; it must be set before onPostCreate, which uses it
		// to choose the login path, the ad spec branch and the home screen.
		Constants.isTablet = getResources().getBoolean(R.bool.isTab);
		if(Constants.isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		InputStream inputStream = getResources().openRawResource(R.raw.splash);
		try {
			// Reads the whole raw GIF into memory; on IOException the error is only logged and the
			// view gets no bytes, though startAnimation still runs.
			byte[] bytes = IOUtils.toByteArray(inputStream);
			mIv_AppIcon.setBytes(bytes);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			// Runs on both the success and the failure path, so the resource stream is always
			// closed.
			IOUtils.closeQuietly(inputStream);
		}


	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				sharedPreferences.getBoolean("sentTokenToServer", false);
			}
		};

		// checkPlayServices returns false only after showing a resolution dialog, and then the
		// registration service is not started.
		if (checkPlayServices()) {
			// Start IntentService to register this application for push messages.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}

		// released by the splash animation, the login step and the version check
		mCountDownLatch = new CountDownLatch(3);
		// call() runs off the main thread, so the blocking await does not freeze the UI; onSuccess
		// runs back on the UI thread, where starting an activity is allowed. Example: a phone with
		// a logged-in user passes the timer (3 to 2), login success (2 to 1) and an allowed
		// version (1 to 0).
		new RoboAsyncTask<Boolean>(this) {
			@Override
			public Boolean call() throws Exception {

				mCountDownLatch.await();

				return true;
			}

			@Override
			protected void onSuccess(Boolean aBoolean) throws Exception {
				super.onSuccess(aBoolean);

				if(!Constants.isTablet)
					directToHome();
				else
					directToTabHome();
			}
		}.execute();


		// Must come after the latch is created, because startAnimation may count it down at once
		// (tablet or not logged in).
		startAnimation();

		// The token defaults to null when push registration has not yet stored one; this request's
		// result does not touch the latch.
		RegisterDeviceRequest registerDeviceRequest = new RegisterDeviceRequest(this, sharedPreferences.getString("PREF_GCM_REG_TOKEN",null));
        getSolreBexSpiceManager().execute(registerDeviceRequest, "registerDeviceRequest", -1L, new RegisterDeviceRequestListener());

        // Kept in a field so the retry dialog and onResume can reuse the same request object.
        versionRequest = new VersionRequest();
        getSolreBexSpiceManager().execute(versionRequest, "versionRequest", -1L, new VersionRequestListener());


    }

    private void startAnimation() {
		mIv_AppIcon.startAnimation();

		// The Handler posts to the thread that created it, which is the main thread here, so the
		// view can be stopped safely after 5000 ms before counting the timer's share.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				mIv_AppIcon.stopAnimation();
				mCountDownLatch.countDown();

			}
		}, 5000);

        // Login share of the latch: only a logged-in phone user waits for the login request, and
        // every other case counts it down at once.
        if(!Constants.isTablet) {
            if(user.isLogined()){
                loginRequest = new LoginRequest(this, user.userId);
                getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());
            } else {
                mCountDownLatch.countDown();
            }

		} else {
			mCountDownLatch.countDown();

		}

	}

	/**
	 * Failures only show dialogs; an offline retry builds a new request so the current stored
	 * token is read again.
	 */
	private class RegisterDeviceRequestListener implements RequestListener<RegisterDeviceResp> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if(!Util.isOnline(SplashActivity.this)){
                Util.showRetryAlertDialog(SplashActivity.this, getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RegisterDeviceRequest registerDeviceRequest = new RegisterDeviceRequest(SplashActivity.this, sharedPreferences.getString("PREF_GCM_REG_TOKEN",null));
                                getSolreBexSpiceManager().execute(registerDeviceRequest, "registerDeviceRequest", -1L, new RegisterDeviceRequestListener());

                            }
                        }).show();
            } else {
                Util.showAlertDialog(SplashActivity.this, getString(R.string.general_cms_error));
            }
		}

		@Override
		public void onRequestSuccess(RegisterDeviceResp registerDeviceResp) {
			if(registerDeviceResp != null && registerDeviceResp.results != null && registerDeviceResp.results.isSuccess()){
			}

		}
	}

    private class VersionRequestListener implements RequestListener<VersionResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

			// Both outcomes offer a retry, with the message depending on whether the device is
			// online.
			if(!Util.isOnline(SplashActivity.this))
				retry(getResources().getString(R.string.popup__no_network));
			else
				retry(getResources().getString(R.string.general_cms_error));

        }

		private void retry(String str){
			Util.showRetryAlertDialog(SplashActivity.this, str)
					.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Resends the same versionRequest with a new listener, so a later
							// success can still count the version share.
							getSolreBexSpiceManager().execute(versionRequest, "versionRequest", -1L, new VersionRequestListener());

						}
					}).show();
		}

        @Override
        public void onRequestSuccess(final VersionResp versionResp) {
            Log.v("devlog"," verResp: "+versionResp);

            // Without a solrebex block, nothing is saved, the latch is not counted down and a
            // retry is offered.
            if(versionResp != null && versionResp.getSolrebex() != null){
				// The tablet and phone branches read their splash code and size from separate
				// parts of the ad spec.
				if(versionResp.getAd_spec() != null){
					if(Constants.isTablet){
						ad_splashCode = versionResp.getAd_spec().tablet.getSplash().getCode();
						size = versionResp.getAd_spec().tablet.getSplash().getSize();
					} else {
						ad_splashCode = versionResp.getAd_spec().android.getSplash().getCode();
						size = versionResp.getAd_spec().android.getSplash().getSize();
					}
                    adid = versionResp.getAd_spec().getAd_id();
				}

                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__default_channel_no), versionResp.getSolrebex().getDefault_channel_no());
				// Prefixing with "" stores the value in its string form, as savePreference
				// receives it here.
				Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__default_epg_no), "" + versionResp.getSolrebex().getDefault_epg_no());
				Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__default_epg_list), "" + versionResp.getSolrebex().getEpgsString());

				Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__endpoint), versionResp.getSolrebex().getWeblink().getEndpoint());
                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__terms), versionResp.getSolrebex().getWeblink().getTerms());
                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__faq), versionResp.getSolrebex().getWeblink().getFaq());
                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__pp), versionResp.getSolrebex().getWeblink().getPp());
                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__contact), versionResp.getSolrebex().getWeblink().getContact());
                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__videoendpoint), versionResp.getSolrebex().getVideo_endpoint());
                Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__tvlogin), versionResp.getSolrebex().getWeblink().getTvloginurl());

                // The url block is optional; its keys are saved only when the response has one.
                if(versionResp.getSolrebex().getUrl() != null){
                    Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__user_signin_attempt) , versionResp.getSolrebex().getUrl().getUser_signin_attempt());
                    Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__user_facebook_app_token_callback) , versionResp.getSolrebex().getUrl().getUser_facebook_app_token_callback());
                    Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__user_signin_success) , versionResp.getSolrebex().getUrl().getUser_signin_success_as_visitor());
                    Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__user_signin_success_but_not_verified) , versionResp.getSolrebex().getUrl().getUser_signin_success_but_not_verified());
                    Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__user_signin_attempt_via_facebook) , versionResp.getSolrebex().getUrl().getUser_signin_attempt_via_facebook());
                    Util.savePreference(SplashActivity.this, getResources().getString(R.string.key__user_signin_success_as_admin) , versionResp.getSolrebex().getUrl().getUser_signin_success_as_admin());
                }


                //check version
				PackageInfo pInfo;
				try {
					pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
					String version = pInfo.versionName;
					// matched stays true until some allowed version equals the installed
					// versionName, so true here means the version is not allowed. Example: with
					// allowed versions "1.2" and "1.3", an installed "1.3" counts the latch down,
					// while "1.1" shows the update dialog and the latch never reaches zero.
					boolean matched = true;

					if(versionResp.getAndroidTV().getAllowed_versions() != null){
						for(int i=0;i<versionResp.getAndroidTV().getAllowed_versions().size();i++){
							if(versionResp.getAndroidTV().getAllowed_versions().get(i).equals(version)){
								matched = false;
							}
						}

						if(matched){
							new AlertDialog.Builder(SplashActivity.this)
									.setTitle(getResources().getString(R.string.dialog_need_update))
									.setPositiveButton(getResources().getString(R.string.popup__OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// The OK button only opens the download link from the
											// response, and the splash keeps waiting.
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(versionResp.getAndroidTV().getDownload()));
											startActivity(i);
										}
									})
									.show();
						} else
							mCountDownLatch.countDown();
					}

				} catch (PackageManager.NameNotFoundException e) {
					// The exception is only printed here, and the version share of the latch is
					// not counted.
					e.printStackTrace();
				}
            } else {
				retry(getResources().getString(R.string.general_cms_error));
            }
        }


    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		mCountDownLatch.countDown();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning true marks the rendering-start info as handled; every other info code is left
		// to the player.
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
			return true;
		}
		return false;
	}

	private class LoginRequestListener implements RequestListener<LoginResp> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			spiceException.printStackTrace();
			// When offline, a retry dialog sends a new login request, and the latch waits for its
			// result.
			if(!Util.isOnline(SplashActivity.this)){
				Util.showRetryAlertDialog(SplashActivity.this, getResources().getString(R.string.popup__no_network))
						.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
                                loginRequest = new LoginRequest(SplashActivity.this, user.userId);
                                getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());

							}
						}).show();
			} else {
				// An online failure still counts the login share, so the splash can move on,
				// before the error is handled or a generic alert is shown.
				countDownLogin();

				if(!Util.spaceExceptionHandling(spiceException, SplashActivity.this, user))
					Util.showAlertDialog(SplashActivity.this, getString(R.string.general_cms_error));
			}
		}

		@Override
		public void onRequestSuccess(LoginResp loginResp) {
			// A null response leaves the login share uncounted.
			if(loginResp != null){
				countDownLogin();
			}
		}
	}

	private void countDownLogin(){
		// Guard against counting twice, which would let the login step consume the timer's or the
		// version's share of the latch.
		if(!loginCountedDown){
			loginCountedDown = true;
			mCountDownLatch.countDown();
		}
	}

	public void directToHome(){
		Intent intentToMainActivity=new Intent(this,MainActivity.class);

		// Extras may be null if the version response had no ad spec.
		intentToMainActivity.putExtra("splash",ad_splashCode);
		intentToMainActivity.putExtra("size",size);
        intentToMainActivity.putExtra("adid",adid);
		// CLEAR_TOP with NEW_TASK, together with finish below, leaves the home screen without the
		// splash behind it.
		intentToMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// Must run before startActivity so the forwarded navigation extras go out with the intent.
		injectNavigation(intentToMainActivity);

		startActivity(intentToMainActivity);

		SplashActivity.this.finish();
	}

	/**
	 * Same as directToHome, but it targets the tablet home activity.
	 */
	public void directToTabHome(){
		Intent intentToMainActivity=new Intent(this,TabMainActivity.class);

		intentToMainActivity.putExtra("splash",ad_splashCode);
		intentToMainActivity.putExtra("size",size);
        intentToMainActivity.putExtra("adid",adid);
		intentToMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		injectNavigation(intentToMainActivity);

		startActivity(intentToMainActivity);

		SplashActivity.this.finish();
	}

	private void injectNavigation(Intent injectIntent){

		Intent mIntent = getIntent();

		Uri data = mIntent.getData();
		// A widget launch takes precedence over URI data; a slug missing from the source intent is
		// copied as null by getStringExtra.
		if(mIntent.hasExtra("isWidget")){
			injectIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Direct);

			if(mIntent.hasExtra("live_channel")){
				injectIntent.putExtra("live_channel", mIntent.getStringExtra("live_channel"));
			} else {
				injectIntent.putExtra("programmesSlug", mIntent.getStringExtra("programmesSlug"));
				injectIntent.putExtra("episodeSlug", mIntent.getStringExtra("episodeSlug"));
				injectIntent.putExtra("clipSlug", mIntent.getStringExtra("clipSlug"));
			}

		} else if(data != null){
			// Only the extras of the intent built by Util.redirection are merged, and its target
			// component is ignored.
			injectIntent.putExtras(Util.redirection(this, data, null, AWSEventsAttribute.SourceType.Direct).getExtras());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Registering BroadcastReceiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));


        // This only runs when no requests are queued to launch, for example after the activity
        // returns to the foreground. After 5 seconds it stops the animation and attaches fresh
        // listeners to pending or cached login and version requests, and each listener that
        // delivers a result may count the latch down again, except that the login share is
        // counted only once.
        if(getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIv_AppIcon.stopAnimation();

                    // re-attach listeners to requests that are still pending
                    getSolreBexSpiceManager().addListenerIfPending(LoginResp.class, "loginRequest", new LoginRequestListener());
                    getSolreBexSpiceManager().addListenerIfPending(VersionResp.class,
                            "versionRequest",
                            new VersionRequestListener());


                    if (loginRequest != null) {
                        getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(loginRequest, "loginRequest", -1L,
                                new LoginRequestListener());
                    }
                    if (versionRequest != null) {
                        getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(versionRequest, "versionRequest", -1L,
                                new VersionRequestListener());
                    }
                }
            }, 5000);
        }

	}


	@Override
	protected void onPause() {
		// Unregisters before super.onPause, mirroring the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}


	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns true when Play services are available, and also when the error cannot be
		// resolved by the user; it returns false only after showing the resolution dialog for a
		// resolvable error.
		GoogleApiAvailability apiAvailability=GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				if (apiAvailability.isUserResolvableError(resultCode)) {
					apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					Log.i(TAG, "This device is not supported.");
					finish();
				}
				return false;
			}
			return true;
		}
		return true;
    }
}
