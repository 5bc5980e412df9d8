package com.qualevel.solrebex.controller.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.network.viu.request.LoginCodeRequest;
import com.qualevel.solrebex.controller.network.viu.request.LoginValidationRequest;
import com.qualevel.solrebex.model.solrebex.network.LoginCodeResp;
import com.qualevel.solrebex.model.solrebex.network.LoginValidationResp;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.util.Util;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Logs the TV in with a code: it asks the server for a code for this device, shows it with the
 * web address where the user enters it (signed in on a phone or computer), and asks the server
 * every few seconds whether the code has been used. Once it has, the reply's tokens log the user
 * in and the profile is fetched. An expired code is replaced by a new one.
 * Shown as the logged-out "mine" page of IndexFragment, and inside LoginActivity.
 */
public class LoginFragment extends AbsSpiceFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private static final String TAG = "LoginFragment";

    /** Seconds between two checks of the code */
    private static final int POLL_INTERVAL_SECONDS = 5;

    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    private TextView mStepsTextView;
    private TextView mCodeTextView;
    private TextView mExpiryTextView;
    private ProgressBar mProgressBar;
    private Button mNewCodeButton;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** When the shown code expires (device clock, ms); 0 while no code is shown */
    private long mExpireAt = 0;
    private int mSecondsToNextCheck = POLL_INTERVAL_SECONDS;
    private boolean mIsValidating = false;
    private boolean mIsLoggedIn = false;

    /**
     * Runs every second while a code is shown: counts down its expiry and checks it every
     * POLL_INTERVAL_SECONDS. An expired code is replaced.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long secondsLeft = (mExpireAt - System.currentTimeMillis()) / 1000;
            if (secondsLeft <= 0) {
                requestLoginCode();
                return;
            }
            showExpiry(secondsLeft);

            mSecondsToNextCheck--;
            if (mSecondsToNextCheck <= 0) {
                mSecondsToNextCheck = POLL_INTERVAL_SECONDS;
                validateLoginCode();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        mStepsTextView = (TextView) view.findViewById(R.id.login_tv_steps);
        mCodeTextView = (TextView) view.findViewById(R.id.login_tv_code);
        mExpiryTextView = (TextView) view.findViewById(R.id.login_tv_expiry);
        mProgressBar = (ProgressBar) view.findViewById(R.id.login_progress);
        mNewCodeButton = (Button) view.findViewById(R.id.login_btn_new_code);

        mNewCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoginCode();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.dark_grey));

        // The page has all it needs to show, so the browse screen may show it now.
        if (mMainFragmentAdapter.getFragmentHost() != null) {
            mMainFragmentAdapter.getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
            mMainFragmentAdapter.getFragmentHost().notifyDataReady(mMainFragmentAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mIsLoggedIn) {
            requestLoginCode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("Login", "", "");
    }

    @Override
    public void onStop() {
        // No checks while the page is not shown; onStart asks for a fresh code.
        stopPolling();
        super.onStop();
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    private void stopPolling() {
        mHandler.removeCallbacks(mTick);
        mExpireAt = 0;
        mIsValidating = false;
    }

    private void requestLoginCode() {
        stopPolling();

        if (!Util.isOnline(getActivity())) {
            showCodeError(getString(R.string.popup__no_network));
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        mCodeTextView.setVisibility(View.INVISIBLE);
        mExpiryTextView.setText("");

        LoginCodeRequest request = new LoginCodeRequest(getActivity(), Util.getCurrentLanguage(getActivity()));
        getSpiceManager().execute(request, new LoginCodeRequestListener());
    }

    private void validateLoginCode() {
        // One check at a time; a slow reply is not overtaken by the next tick.
        if (mIsValidating) {
            return;
        }
        mIsValidating = true;

        LoginValidationRequest request = new LoginValidationRequest(getActivity(), Util.getCurrentLanguage(getActivity()));
        getSpiceManager().execute(request, new LoginValidationRequestListener());
    }

    private void showCode(LoginCodeResp resp) {
        mProgressBar.setVisibility(View.GONE);
        mCodeTextView.setVisibility(View.VISIBLE);
        mCodeTextView.setText(resp.code);

        String loginUrl = Util.getWeblinkPreference(getActivity(), getString(R.string.key__tvlogin), Constants.getWebEndpoint());
        mStepsTextView.setText(String.format(getString(R.string.login__tv_steps), loginUrl));

        mExpireAt = System.currentTimeMillis() + resp.expire * 1000L;
        mSecondsToNextCheck = POLL_INTERVAL_SECONDS;
        showExpiry(resp.expire);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, 1000);
    }

    private void showExpiry(long secondsLeft) {
        String time = String.format(Locale.ENGLISH, "%d:%02d", secondsLeft / 60, secondsLeft % 60);
        mExpiryTextView.setText(String.format(getString(R.string.login__tv_expiry), time));
    }

    private void showCodeError(String message) {
        mProgressBar.setVisibility(View.GONE);
        mCodeTextView.setVisibility(View.INVISIBLE);
        mExpiryTextView.setText(message);
    }

    /**
     * Keeps the tokens of the reply as the logged-in user, fetches the user's profile (it holds
     * the birthday the adult check needs) and then leaves the login page.
     */
    private void onLoginSuccess(LoginValidationResp resp) {
        stopPolling();
        mIsLoggedIn = true;

        Context appContext = getActivity().getApplicationContext();
        UserInfo user = UserInfo.getInstance(appContext);
        user.setUserId(resp.result.userid);
        user.setAccessToken(resp.access_token);
        user.setRefreshToken(resp.refresh_token);
        user.commit();

        SolreBexTracker.getInstance(appContext).setTrackerUserId(resp.result.userid);
        SolreBexTracker.getInstance(appContext).sendAppEventTracker("onLogin", "code", "");

        Callable<Void> done = new Callable<Void>() {
            @Override
            public Void call() {
                finishLogin();
                return null;
            }
        };
        user.fetchUserProfile(appContext, done, done);
    }

    /**
     * In the browse screen the "mine" row turns into the user's records; in LoginActivity the
     * activity closes with LOGIN_SUCCESS_RESULT.
     */
    private void finishLogin() {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.login__tv_success), Toast.LENGTH_SHORT).show();

        if (getParentFragment() instanceof IndexFragment) {
            ((IndexFragment) getParentFragment()).navToMine();
        } else if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).dismissLogin(LoginActivity.LOGIN_SUCCESS_RESULT);
        }
    }

    private class LoginCodeRequestListener implements RequestListener<LoginCodeResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isAdded()) {
                return;
            }
            showCodeError(getString(R.string.general_cms_error));
        }

        @Override
        public void onRequestSuccess(LoginCodeResp loginCodeResp) {
            if (!isAdded()) {
                return;
            }
            if (loginCodeResp == null || loginCodeResp.code == null || loginCodeResp.expire == null) {
                showCodeError(getString(R.string.general_cms_error));
                return;
            }
            showCode(loginCodeResp);
        }
    }

    /**
     * A reply with the user logged in and tokens ends the login; a code that is no longer valid
     * (LoginResult.isSuccess false: expired or unknown) is replaced; otherwise the next tick
     * checks again. A failed check is simply retried then.
     */
    private class LoginValidationRequestListener implements RequestListener<LoginValidationResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mIsValidating = false;
        }

        @Override
        public void onRequestSuccess(LoginValidationResp resp) {
            mIsValidating = false;
            if (!isAdded() || mExpireAt == 0 || resp == null) {
                return;
            }

            if (resp.result != null && resp.result.isLogined && resp.access_token != null) {
                onLoginSuccess(resp);
            } else if (resp.result == null || !resp.result.isSuccess()) {
                requestLoginCode();
            }
        }
    }
}
