package com.qualevel.solrebex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.GoogleApiAvailability;

import com.qualevel.solrebex.controller.network.now.NowSpiceService;
import com.qualevel.solrebex.controller.network.viu.SolreBexSpiceServiceV2;
import com.qualevel.solrebex.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would under Robolectric, on a device with an ANDROID_ID and Google Play
 * services: binds the request services, starts activities as the app asks for them (launch flags
 * followed, results handed back), finishes them when they finish, runs the services it starts, lets
 * time pass (main looper and background requests) and reads or touches the screen.
 */
public class AppDriver {
    /** The device's ANDROID_ID. */
    public static final String ANDROID_ID = "5ca1ab1e0d15ea5e";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private Activity anyActivity;

    /** An activity in the task, who started it for which result, and the results it is owed. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        final List<Object[]> results = new ArrayList<>();
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The tests and the start command read the English texts: unless a language is saved already, this
     * saves English (a new install's default is 中文), as the user would choose it in Settings.
     */
    public AppDriver() {
        String language = app.getString(R.string.sp__language);
        if (Util.getPreference(app, language, null) == null) Util.savePreference(app, language, app.getString(R.string.sp__enhk));
        bind(SolreBexSpiceServiceV2.class);
        bind(NowSpiceService.class);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        installPlayServices();
        // on Wi-Fi: the players play over mobile data only when the user allows it
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a phone or tablet is in touch mode; a TV has no touch screen, so D-pad focus shows at once
        boolean television = (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(!television);
    }

    private void bind(Class<? extends android.app.Service> serviceClass) {
        android.app.Service service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /**
     * Installs Google Play services and the Play Store as the play-services library checks them
     * (GooglePlayServicesUtilLight): signed with the first certificate it accepts for them, at
     * least the version the app was built with, enabled.
     */
    private void installPlayServices() {
        byte[] certificate;
        try {
            java.lang.reflect.Field accepted = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
            accepted.setAccessible(true);
            Object first = ((Object[]) accepted.get(null))[0];
            java.lang.reflect.Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            certificate = (byte[]) bytes.invoke(first);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the play-services library no longer keeps its certificates where expected", e);
        }
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{new Signature(certificate)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** Opens the launcher activity of the manifest and lets the given seconds pass. */
    public Activity startLauncher(double seconds) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        waitFor(seconds);
        return current();
    }

    public Activity launch(Intent intent) {
        return launch(intent, null, -1);
    }

    /**
     * Starts the activity as Android does for a standard launch mode: FLAG_ACTIVITY_CLEAR_TOP
     * finishes the activities above an instance already in the task, and that instance too unless
     * FLAG_ACTIVITY_SINGLE_TOP is set; with FLAG_ACTIVITY_SINGLE_TOP the instance on top gets the
     * intent in onNewIntent.
     */
    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        Entry existing = null;
        for (Entry e : stack) {
            if (e.controller.get().getClass() == type && !e.controller.get().isFinishing()) {
                existing = e;
                break;
            }
            if (!clearTop) break;
        }
        if (existing != null && (clearTop || singleTop)) {
            while (stack.peek() != existing) close(stack.pop());
            if (singleTop) {
                if (existing.resumed) existing.controller.pause();
                existing.controller.newIntent(intent);
                if (existing.resumed) existing.controller.resume();
                else bringBack(existing);
                return current();
            }
            close(stack.pop());
        }
        if (!stack.isEmpty() && stack.peek().resumed) {
            stack.peek().controller.windowFocusChanged(false).pause().stop();
            stack.peek().resumed = false;
        }
        stack.push(new Entry(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true), intent, caller, requestCode));
        anyActivity = current();
        return current();
    }

    /** Ends the activity; one started for a result owes its caller the result it set (cancelled if none). */
    private void close(Entry entry) {
        if (entry.resumed) entry.controller.windowFocusChanged(false).pause().stop();
        entry.resumed = false;
        entry.controller.destroy();
        if (entry.caller == null || entry.requestCode < 0) return;
        ShadowActivity finished = shadowOf(entry.controller.get());
        for (Entry e : stack) {
            if (e.controller.get() == entry.caller) e.results.add(new Object[]{entry.intent, finished.getResultCode(), finished.getResultIntent()});
        }
    }

    /** The activity comes back on top: restarted, handed the results it is owed, resumed. */
    private void bringBack(Entry entry) {
        entry.controller.restart();
        for (Object[] result : entry.results) shadowOf(entry.controller.get()).receiveResult((Intent) result[0], (Integer) result[1], (Intent) result[2]);
        entry.results.clear();
        entry.controller.resume().windowFocusChanged(true);
        entry.resumed = true;
    }

    /**
     * The user leaves the app for another one (the store, a browser) and comes back: the current
     * activity is paused and stopped, then restarted and resumed.
     */
    public void leaveAndReturn() {
        Entry top = stack.peek();
        top.controller.windowFocusChanged(false).pause().stop();
        top.resumed = false;
        bringBack(top);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets time pass in steps of 100 ms, following the activities the app starts and finishes. */
    public void waitFor(double seconds) {
        waitFor(seconds, 20);
    }

    /** As waitFor, and the same time passes in real time, for the replies that come on other threads. */
    public void waitRealTime(double seconds) {
        waitFor(seconds, 100);
    }

    private void waitFor(double seconds, long realMillisPerStep) {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(realMillisPerStep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        } while (SystemClock.uptimeMillis() < end);
    }

    /**
     * Lets time pass until the condition holds, at most the given seconds of the app's time; the same
     * time passes in real time, for the replies that come on other threads.
     */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, double seconds) {
        for (double waited = 0; waited < seconds; waited += 0.5) {
            if (condition.getAsBoolean()) return true;
            waitRealTime(0.5);
        }
        return condition.getAsBoolean();
    }

    private void follow() {
        ShadowActivity.IntentForResult next;
        while ((next = nextStartedActivity()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next.intent, current(), next.requestCode);
            } else {
                System.out.println("(leaves the app: " + next.intent + ")");
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
        for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
            }
        }
        boolean topFinished = false;
        for (Iterator<Entry> it = stack.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.controller.get().isFinishing()) {
                topFinished |= entry.resumed;
                it.remove();
                close(entry);
            }
        }
        if (topFinished && !stack.isEmpty() && !stack.peek().resumed) bringBack(stack.peek());
    }

    private ShadowActivity.IntentForResult nextStartedActivity() {
        // the instrumentation keeps each start in both lists; the for-result one has the request code
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        ShadowActivity.IntentForResult forResult = anyActivity == null ? null : shadowOf(anyActivity).getNextStartedActivityForResult();
        return forResult != null && forResult.intent == intent ? forResult : new ShadowActivity.IntentForResult(intent, -1, null);
    }

    /** Runs a service of the app that was started (an IntentService does its work on its own thread). */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) return;
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The latest dialog when it is showing over the current activity. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == current() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The visible view whose id name or text is the given one, in a showing dialog first. */
    public View find(String idOrText) {
        View found = find(root(), idOrText);
        if (found == null) throw new AssertionError("no visible view " + idOrText + " on\n" + screen());
        return found;
    }

    public boolean shows(String idOrText) {
        return current() != null && find(root(), idOrText) != null;
    }

    private static View find(View view, String idOrText) {
        if (!view.isShown()) return null;
        if (idOrText.equals(idName(view)) || (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the list row that holds it, and lets a second pass. */
    public void click(String idOrText) {
        View view = find(idOrText);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                waitFor(1);
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                waitFor(1);
                return;
            }
        }
        view.performClick();
        waitFor(1);
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        waitFor(0.2);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        waitFor(1);
    }

    /** Presses and releases the key through the window's input path, as a remote or keyboard does. */
    public void key(int keyCode) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            root().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), action, keyCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(0.5);
    }

    /** The keyboard's action key (search, go, done, ...) on the text field, as its imeOptions name it. */
    public void imeAction(String id) {
        EditText field = (EditText) find(id);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        waitFor(1);
    }

    /** Scrolls the list (a ListView, GridView or RecyclerView) so that the item at the position shows. */
    public void scroll(String id, int position) {
        View list = find(id);
        if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(position);
        } else {
            try {
                list.getClass().getMethod("scrollToPosition", int.class).invoke(list, position);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(id + " is not a list", e);
            }
        }
        waitFor(1);
    }

    /**
     * The browser's part of a sign-in in the WebView on screen: fetches the page it was asked to
     * load and tells its WebViewClient it finished, posts the page's form with the user and
     * password, and hands the URL the post lands on (after redirects) to the WebViewClient as the
     * WebView would. Returns the text of the page it lands on.
     */
    public String webLogin(String user, String password) throws IOException {
        WebView web = webView(current().getWindow().getDecorView());
        if (web == null) throw new AssertionError("no page loading in a WebView on\n" + screen());
        String url = shadowOf(web).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders() == null
                ? Collections.<String, String>emptyMap() : shadowOf(web).getLastAdditionalHttpHeaders();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String[] page = fetch(url, headers, null);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        Map<String, String> fields = form(page[1], user, password, null);
        String action = formAction(url, page[1]);
        String[] landed = fetch(action, headers, fields);
        while (landed[2] != null) {
            final String next = landed[2];
            if (client.shouldOverrideUrlLoading(web, request(next, headers))) {
                waitFor(1);
                return "(the app took over " + next + ")";
            }
            landed = fetch(next, headers, null);
        }
        client.onPageStarted(web, landed[0], null);
        client.onPageFinished(web, landed[0]);
        waitFor(1);
        return text(landed[1]);
    }

    /**
     * Confirms the code the TV shows (login_tv_code) at the address it shows, as a user does from a
     * phone: the page's form with the code, user and password. Returns the text of the page it answers.
     */
    public String tvLogin(String user, String password) throws IOException {
        String code = ((TextView) find("login_tv_code")).getText().toString();
        Matcher address = Pattern.compile("https?://\\S+").matcher(((TextView) find("login_tv_steps")).getText());
        if (!address.find()) throw new AssertionError("the TV shows no sign-in address on\n" + screen());
        Map<String, String> noHeaders = Collections.emptyMap();
        String url = address.group();
        String[] page = fetch(url, noHeaders, null);
        String[] answer = fetch(formAction(url, page[1]), noHeaders, form(page[1], user, password, code));
        return text(answer[1]);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** {url, page, redirect location or null}, GET or with the form posted; cookies kept as a browser does. */
    private static String[] fetch(String url, Map<String, String> headers, Map<String, String> form) throws IOException {
        String address = url.contains("#") ? url.substring(0, url.indexOf('#')) : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setInstanceFollowRedirects(false);
        for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
        String cookies = CookieManager.getInstance().getCookie(address);
        if (cookies != null) connection.setRequestProperty("Cookie", cookies);
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) for (String cookie : setCookies) CookieManager.getInstance().setCookie(address, cookie);
        String location = status / 100 == 3 ? URI.create(address).resolve(connection.getHeaderField("Location")).toString() : null;
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
            in.close();
        }
        return new String[]{url, page.toString("UTF-8"), location};
    }

    /** The form's fields: hidden ones as they are, "code" the code, a password field the password, other text fields the user. */
    private static Map<String, String> form(String page, String user, String password, String code) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(page);
        while (input.find()) {
            String name = attribute(input.group(1), "name"), type = attribute(input.group(1), "type");
            if (name == null) continue;
            if ("hidden".equalsIgnoreCase(type)) fields.put(name, attribute(input.group(1), "value") == null ? "" : attribute(input.group(1), "value"));
            else if (name.equals("code") && code != null) fields.put(name, code);
            else if ("password".equalsIgnoreCase(type)) fields.put(name, password);
            else fields.put(name, user);
        }
        if (fields.isEmpty()) throw new AssertionError("no form on the page:\n" + page);
        return fields;
    }

    private static String formAction(String url, String page) {
        Matcher form = Pattern.compile("<form([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(page);
        String action = form.find() ? attribute(form.group(1), "action") : null;
        return action == null || action.isEmpty() ? url : URI.create(url).resolve(action).toString();
    }

    private static String attribute(String tag, String name) {
        Matcher value = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return value.find() ? value.group(1) : null;
    }

    private static String text(String page) {
        return page.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static WebResourceRequest request(String url, Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    /** The texts of the visible text views with that id name, in screen order. */
    public List<String> texts(String idName) {
        List<String> out = new ArrayList<>();
        collect(current().getWindow().getDecorView(), idName, out);
        return out;
    }

    private static void collect(View view, String idName, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && idName.equals(idName(view))) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), idName, out);
        }
    }

    /** Each visible view, indented by depth: id name, class, text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Dialog dialog = dialog();
        out.append("== ").append(current().getClass().getSimpleName()).append('\n');
        describe(current().getWindow().getDecorView(), 0, out);
        if (dialog != null) {
            out.append("== dialog\n");
            describe(dialog.getWindow().getDecorView(), 0, out);
        }
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (!view.isShown()) return;
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (id != null || (text != null && text.length() > 0) || view.isFocused()) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            if (view.isFocused()) out.append(" (focused)");
            out.append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), depth, out);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
