package com.qualevel.solrebex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.read_tv.ArticleDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.read_tv.TabArticleDetailsActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.review.Review;
import com.qualevel.solrebex.model.solrebex.review.ReviewResp;
import com.qualevel.solrebex.model.solrebex.user.User;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * App-wide helpers: preferences, language, device identity and request signing, time and the
 * live schedule, network state, the shared dialogs, analytics, deep links and a few view sizes.
 */
public class Util {

    private static final String PREF_SESSION = "PREF_SESSION";
    private static final String PREF_APP_REVIEW_COUNT = "PREF_APP_REVIEW_COUNT";
    private static final String PREF_APP_REVIEW_DONE = "PREF_APP_REVIEW_DONE";
    /** Plays after which the review prompt shows (again, after "later"). */
    private static final int APP_REVIEW_PLAYS = 5;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** A refresh waits this long past the slot boundary, so the new slot is current. */
    private static final long REFRESH_MARGIN = 1000L;
    private static final Random random = new Random();
    /** The application context last seen, for clearLoginCookie, which is given none. */
    private static Context appContext;

    /**
     * Debug log, written only while Constants.isDebuging.
     */
    public static void Log(String tag, String message) {
        if (Constants.isDebuging) android.util.Log.d(tag, String.valueOf(message));
    }

    // ------ preferences and language ------

    public static SharedPreferences getPreferences(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void savePreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Switches are stored as the strings sp__true and sp__false; anything else reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getString(R.string.sp__true).equals(getPreference(context, key, context.getString(R.string.sp__false)));
    }

    /**
     * The UI language the user chose, sp__zhhk (the default) or sp__enhk. It is also the
     * Accept-Language of every API call.
     */
    public static String getCurrentLanguage(Context context) {
        return getPreference(context, context.getString(R.string.sp__language), context.getString(R.string.sp__zhhk));
    }

    /**
     * A web link saved from the version reply; the model's "Null" marker and an empty value give
     * defaultValue.
     */
    public static String getWeblinkPreference(Context context, String key, String defaultValue) {
        String link = getPreference(context, key, null);
        return link == null || link.isEmpty() || link.equals("Null") ? defaultValue : link;
    }

    public static Locale getCurrentLocale(Context context) {
        return Locale.forLanguageTag(getCurrentLanguage(context));
    }

    /**
     * Applies the chosen language to the context's and the application's resources, so what is
     * inflated and read afterwards uses it.
     */
    public static void setUserInterfaceLanguage(Context context) {
        Locale locale = getCurrentLocale(context);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The video host's session id of this installation, made once and kept.
     */
    public static String getSession(Context context) {
        String session = getPreference(context, PREF_SESSION, null);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
            savePreference(context, PREF_SESSION, session);
        }
        return session;
    }

    /**
     * A fresh reference for one call to the video host: the time to the second and six random
     * digits.
     */
    public static String getCallReferenceNumber() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
    }

    /**
     * Signs a call: the SHA-1 hex of the timestamp, the slug it is about ("" for none) and the user
     * id or access token.
     */
    public static String getNonce(String timestamp, String slug, String userIdOrToken) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((timestamp + ":" + slug + ":" + userIdOrToken).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seconds to milliseconds.
     */
    public static long getTimeInMills(long seconds) {
        return seconds * 1000;
    }

    /**
     * Head of the article pages: scales to the screen width and keeps images inside it.
     */
    public static String getWebviewHeader() {
        return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img,iframe{max-width:100%;height:auto;}body{margin:8px;word-wrap:break-word;}</style>";
    }

    // ------ time, in the broadcaster's time zone ------

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds from now until the given time, 0 when it has passed.
     */
    public static long getTimeDifferent(long timeInMillis) {
        return Math.max(0, timeInMillis - System.currentTimeMillis());
    }

    /**
     * Whole calendar days from one date to the other: today to tomorrow is 1, to yesterday -1.
     */
    public static int getDaysDifference(Date from, Date to) {
        return (int) Math.round((startOfDay(to.getTime()) - startOfDay(from.getTime())) / (double) DAY);
    }

    public static boolean isToday(long timeInMillis) {
        return getDaysDifference(new Date(), new Date(timeInMillis)) == 0;
    }

    public static boolean isTomorrow(long timeInMillis) {
        return getDaysDifference(new Date(), new Date(timeInMillis)) == 1;
    }

    private static long startOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(Constants.getTimeZone());
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The clock time of an epoch-ms instant, e.g. "21:30".
     */
    public static String getStrTime(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(Constants.getTimeZone());
        return format.format(new Date(timeInMillis));
    }

    /**
     * A length in seconds as minutes:seconds, e.g. 3725 gives "62:05".
     */
    public static String getFormattedMinsSecs(long seconds) {
        seconds = Math.abs(seconds);
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A length in seconds as a player clock: "05:07", or "1:02:05" from an hour up.
     */
    public static String getFormattedTime(long seconds) {
        seconds = Math.abs(seconds);
        long hours = seconds / 3600, minutes = seconds / 60 % 60;
        return hours > 0 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds % 60);
    }

    /**
     * Age in whole years on today's date. The birthday is "yyyy-MM-dd" (a longer ISO date-time is
     * cut to its date, "/" is taken as "-") or epoch milliseconds; -1 when it cannot be read.
     */
    public static int calculateAge(String birthday) {
        Calendar birth = Calendar.getInstance(Constants.getTimeZone());
        try {
            String value = birthday.trim();
            if (value.matches("-?\\d{9,}")) {
                birth.setTimeInMillis(Long.parseLong(value));
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                format.setTimeZone(Constants.getTimeZone());
                format.setLenient(false);
                birth.setTime(format.parse(value.replace('/', '-').substring(0, Math.min(10, value.length()))));
            }
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance(Constants.getTimeZone());
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    // ------ live schedule ------

    /**
     * The slot on air now (start <= now < end), or null.
     */
    public static EPG getCurrentEPG(List<EPG> epgs) {
        long now = System.currentTimeMillis();
        if (epgs != null) {
            for (EPG epg : epgs) {
                if (epg.getStart() <= now && now < epg.getEnd()) return epg;
            }
        }
        return null;
    }

    /**
     * When the channel list next needs reloading: the first slot start or end after now on any
     * of the channels, at most CHANNELS_REFRESH_INTERVAL away.
     */
    public static long getNextRefreshChannelListTimestamp(List<Channel> channels) {
        long now = System.currentTimeMillis();
        long next = now + Constants.CHANNELS_REFRESH_INTERVAL;
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel.getEpgs() == null) continue;
                for (EPG epg : channel.getEpgs()) {
                    if (epg.getStart() > now) next = Math.min(next, epg.getStart());
                    if (epg.getEnd() > now) next = Math.min(next, epg.getEnd());
                }
            }
        }
        return next;
    }

    /**
     * The delay to a refresh at nextRefreshAt, plus a margin so the boundary has passed.
     */
    public static long getNextRefreshDelay(long nextRefreshAt) {
        return Math.max(0, nextRefreshAt - System.currentTimeMillis()) + REFRESH_MARGIN;
    }

    /**
     * The delay to the next whole minute, when live events start and end.
     */
    public static long nextFireInterval() {
        return 60 * 1000L - System.currentTimeMillis() % (60 * 1000L);
    }

    // ------ request codes of the account and tablet search screens ------

    public static int getTabSearchProgrammesRequestCode() {
        return 331;
    }

    public static int getTabSearchArticlesRequestCode() {
        return 332;
    }

    public static int getAccountLogoutRequestCode() {
        return 333;
    }

    public static int getAccountBackRequestCode() {
        return 334;
    }

    // ------ network ------

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWIFINetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Handles the failures every screen treats alike: a 401 or 403 means the user's session is no
     * longer valid, so they are logged out and told. Returns false for any other failure, which
     * the caller then handles.
     */
    public static boolean spaceExceptionHandling(SpiceException exception, Context context, User user) {
        int status = 0;
        for (Throwable cause = exception; cause != null && status == 0; cause = cause.getCause()) {
            if (cause instanceof RetrofitError && ((RetrofitError) cause).getResponse() != null) {
                status = ((RetrofitError) cause).getResponse().getStatus();
            }
        }
        if (status != 401 && status != 403) return false;
        if (user != null && user.isLogined()) {
            user.logout(context);
            SolreBexTracker.getInstance(context.getApplicationContext()).setTrackerUserId(null);
        }
        showAlertDialog(context, context.getString(R.string.popup__session_expired));
        return true;
    }

    /**
     * Forgets the web sign-in session: the WebView's cookies and the copy kept at login.
     */
    public static void clearLoginCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        if (appContext != null) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove(Constants.PREF_COOKIES).commit();
        }
    }

    // ------ dialogs ------

    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.popup__OK), null)
                .show();
    }

    /**
     * A message with a cancel button; the caller adds the retry button and shows it.
     */
    public static AlertDialog.Builder showRetryAlertDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.popup__cancel), null);
    }

    /**
     * Asks before leaving the app from its home screen.
     */
    public static void showLeaveDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.popup__leave_msg))
                .setPositiveButton(activity.getString(R.string.popup__OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(activity.getString(R.string.popup__cancel), null)
                .show();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Reminders need notifications: offers to open the app's notification settings.
     */
    public static void displayDirectNotificationSettingDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.popup__notification_title))
                .setMessage(context.getString(R.string.popup__notification_msg))
                .setPositiveButton(context.getString(R.string.popup__notification_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        } else {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        }
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.popup__cancel), null)
                .show();
    }

    // ------ in-app review ------

    /**
     * Counts a started video; enough of them bring up the review prompt.
     */
    public static void incrementAppReviewCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(PREF_APP_REVIEW_COUNT, preferences.getInt(PREF_APP_REVIEW_COUNT, 0) + 1).commit();
    }

    /**
     * Shows the review prompt once the user has played APP_REVIEW_PLAYS videos, until they have
     * sent a review.
     */
    public static void showAppReviewReminder(Context context, FragmentManager fragmentManager) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean(PREF_APP_REVIEW_DONE, false)
                || preferences.getInt(PREF_APP_REVIEW_COUNT, 0) < APP_REVIEW_PLAYS
                || fragmentManager.isStateSaved()
                || fragmentManager.findFragmentByTag(AppReviewDialogFragment.TAG) != null) {
            return;
        }
        new AppReviewDialogFragment().show(fragmentManager, AppReviewDialogFragment.TAG);
    }

    /**
     * The review prompt: stars and a comment, posted to the API. "Later" asks again after the
     * next APP_REVIEW_PLAYS plays, as does a review that failed to send.
     */
    public static class AppReviewDialogFragment extends DialogFragment {
        static final String TAG = "AppReviewDialogFragment";

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Context context = requireContext();
            final RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            final EditText comment = new EditText(context);
            comment.setHint(context.getString(R.string.review__comment_hint));
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = getDP(context.getResources(), 16);
            layout.setPadding(padding, padding, padding, 0);
            layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(comment, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.review__title))
                    .setMessage(context.getString(R.string.review__msg))
                    .setView(layout)
                    .setPositiveButton(context.getString(R.string.review__send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendReview(context.getApplicationContext(), (int) ratingBar.getRating(), comment.getText().toString());
                        }
                    })
                    .setNegativeButton(context.getString(R.string.review__later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPreferences(context).edit().putInt(PREF_APP_REVIEW_COUNT, 0).commit();
                        }
                    })
                    .create();
        }

        private static void sendReview(final Context context, int rating, String comment) {
            final SharedPreferences preferences = getPreferences(context);
            preferences.edit().putInt(PREF_APP_REVIEW_COUNT, 0).commit();
            if (rating <= 0) return;
            RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(Constants.getAPIEndpoints() + Constants.getAPIPath());
            OkHttpUtil.createRestAdapterBuilder(context, builder, false).build().create(SolreBexAPIInterface.class)
                    .reviewAsync(new Review(rating, comment.trim().isEmpty() ? null : comment.trim()), new Callback<ReviewResp>() {
                        @Override
                        public void success(ReviewResp reviewResp, Response response) {
                            preferences.edit().putBoolean(PREF_APP_REVIEW_DONE, true).commit();
                            Toast.makeText(context, context.getString(R.string.review__thanks), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log("AppReview", "review not sent: " + error.getMessage());
                        }
                    });
        }
    }

    // ------ analytics, through SolreBexTracker ------

    public static void sendAppEventTracker(Context context, String category, String action, String label) {
        SolreBexTracker.getInstance(context.getApplicationContext()).sendAppEventTracker(category, action, label);
    }

    /**
     * An event of a given moment (a push opened): the time goes with the label as "label#time".
     */
    public static void sendAppEventTracker(Context context, String category, String action, String label, long timeInMillis) {
        sendAppEventTracker(context, category, action, label + "#" + timeInMillis);
    }

    public static void sendStreamEventTracker(Context context, String category, String action, String label) {
        SolreBexTracker.getInstance(context.getApplicationContext()).sendStreamEventTracker(category, action, label);
    }

    /**
     * Home-screen widget events go to the app tracker; their categories start with "on", so they
     * record no page view.
     */
    public static void sendWidgetEventTracker(Context context, String category, String action, String label) {
        sendAppEventTracker(context, category, action, label);
    }

    // ------ navigation ------

    /**
     * Maps a deep link (data) or an in-app banner target (a path such as "/programmes/slug") to
     * the screen that shows it. Programmes and live channels go to the home activity with the
     * extras its router reads (programmesSlug, episodeSlug, clipSlug, live_channel,
     * PROGRAMDETAIL_SOURCE_KEY); articles open their detail screen (target_article_slug).
     * Anything else opens home. Recognised paths: programmes/{slug}[/episodes/{slug}|/clips/{slug}],
     * channels/{slug} or live/{slug}, articles/{slug}, or a bare programme slug; a custom-scheme
     * link (solrebex://programmes/slug) counts its host as the first part.
     */
    public static Intent redirection(Context context, Uri data, String target, AWSEventsAttribute.SourceType sourceType) {
        Uri uri = data != null ? data : target != null && !target.trim().isEmpty() ? Uri.parse(target.trim()) : null;
        List<String> path = new ArrayList<>();
        if (uri != null) {
            if (uri.getScheme() != null && !uri.getScheme().startsWith("http") && uri.getHost() != null) {
                path.add(uri.getHost());
            }
            path.addAll(uri.getPathSegments());
        }
        String kind = path.isEmpty() ? "" : path.get(0).toLowerCase(Locale.ENGLISH);
        Intent intent = new Intent();
        intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", sourceType);
        if (kind.matches("articles?") && path.size() > 1) {
            intent.setClass(context, Constants.isTablet ? TabArticleDetailsActivity.class : ArticleDetailsActivity.class);
            intent.putExtra("target_article_slug", path.get(1));
            return intent;
        }
        intent.setClass(context, Constants.isTablet ? TabMainActivity.class : MainActivity.class);
        if (kind.matches("channels?|live")) {
            intent.putExtra("live_channel", path.size() > 1 ? path.get(1) : "99");
        } else if (kind.matches("programmes?") && path.size() > 1) {
            intent.putExtra("programmesSlug", path.get(1));
            for (int i = 2; i + 1 < path.size(); i += 2) {
                String part = path.get(i).toLowerCase(Locale.ENGLISH);
                if (part.startsWith("episode") || part.startsWith("video")) intent.putExtra("episodeSlug", path.get(i + 1));
                else if (part.startsWith("clip")) intent.putExtra("clipSlug", path.get(i + 1));
            }
        } else if (path.size() == 1 && !kind.matches("programmes?|articles?")) {
            intent.putExtra("programmesSlug", path.get(0));
        }
        return intent;
    }

    // ------ screen and views ------

    public static int getDP(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Shows a tablet screen as a dialog-sized window over the one below: 80% of the display wide,
     * 90% high, centred, the rest dimmed.
     */
    public static void resizeActivity(WindowManager windowManager, Window window) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (metrics.widthPixels * 0.8f);
        params.height = (int) (metrics.heightPixels * 0.9f);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Hides the keyboard of the activity behind the context, whichever view has focus.
     */
    public static void hideSoftKeyboardWithoutView(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads a card's image at width x height; a premium programme's image gets premium_overlay
     * on top. With fadeIn the image fades in from the placeholder over 250 ms.
     */
    public static void addPremiumOverlay(final Context context, final boolean isPremium, final ImageCardView cardView, String imageUrl,
                                         int width, int height, final boolean fadeIn) {
        final Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder_program);
        cardView.setMainImageDimensions(width, height);
        cardView.getMainImageView().setImageDrawable(placeholder);
        Glide.with(context).load(imageUrl).centerCrop().override(width, height)
                .into(new CustomViewTarget<ImageView, Drawable>(cardView.getMainImageView()) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Drawable image = isPremium
                                ? new LayerDrawable(new Drawable[]{resource, ContextCompat.getDrawable(context, R.drawable.premium_overlay)})
                                : resource;
                        if (fadeIn) {
                            TransitionDrawable fade = new TransitionDrawable(new Drawable[]{placeholder, image});
                            view.setImageDrawable(fade);
                            fade.startTransition(250);
                        } else {
                            view.setImageDrawable(image);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        view.setImageDrawable(placeholder);
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable drawable) {
                        view.setImageDrawable(placeholder);
                    }
                });
    }

    /**
     * Scales the bitmap so its longer side is at most maxSize, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth(), height = image.getHeight();
        if (width <= maxSize && height <= maxSize) return image;
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) a picked image must be turned by:
     * the media store's orientation, else the image's EXIF tag.
     */
    public static int getOrientation(Context context, Uri imageUri) {
        try (Cursor cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getInt(0);
        } catch (RuntimeException e) {
            Log("Util", "no media store orientation: " + e.getMessage());
        }
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            if (in == null) return 0;
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The name of a caption language for the caption menu: ISO 639 codes ("en", "zh-Hant",
     * "chi"), the product codes of Episode.getProductSubtitleCodes ("GBR", "TRD") and the
     * player's "Off" track.
     */
    public static int getSubtitleNameResourceIdByCode(String code) {
        String c = code == null ? "" : code.trim().toLowerCase(Locale.ENGLISH);
        String primary = c.split("[-_]")[0];
        switch (primary) {
            case "":
            case "off":
            case "none":
                return R.string.subtitle__off;
            case "en":
            case "eng":
            case "gbr":
            case "english":
                return R.string.subtitle__english;
            case "zh":
            case "zho":
            case "chi":
            case "yue":
            case "trd":
            case "chinese":
                return R.string.subtitle__chinese;
            case "ja":
            case "jpn":
            case "jap":
                return R.string.subtitle__japanese;
            case "fr":
            case "fra":
            case "fre":
                return R.string.subtitle__french;
            case "de":
            case "deu":
            case "ger":
                return R.string.subtitle__german;
            case "es":
            case "spa":
            case "esp":
                return R.string.subtitle__spanish;
            case "it":
            case "ita":
                return R.string.subtitle__italian;
            default:
                return R.string.subtitle__other;
        }
    }

    // ------ web pages ------

    /**
     * The web page screen for a link: the tablet one on tablets, else the phone one, with the
     * "title" and "url" extras it reads.
     */
    public static Intent directToWebActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, Constants.isTablet
                ? com.qualevel.solrebex.controller.page_tablet.other.TabWebActivity.class
                : com.qualevel.solrebex.controller.page.other.WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }
}
