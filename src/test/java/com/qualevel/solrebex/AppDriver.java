package com.qualevel.solrebex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevel.solrebex.controller.network.now.NowSpiceService;
import com.qualevel.solrebex.controller.network.viu.SolreBexSpiceServiceV2;
import com.qualevel.solrebex.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would under Robolectric: binds the request services, starts activities as
 * the app asks for them, finishes them when they finish, lets time pass (main looper and background
 * requests) and reads or touches the screen.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * The tests and the start command read the English texts: unless a language is saved already, this
     * saves English (a new install's default is 中文), as the user would choose it in Settings.
     */
    public AppDriver() {
        String language = app.getString(R.string.sp__language);
        if (Util.getPreference(app, language, null) == null) Util.savePreference(app, language, app.getString(R.string.sp__enhk));
        bind(SolreBexSpiceServiceV2.class);
        bind(NowSpiceService.class);
    }

    private void bind(Class<? extends android.app.Service> serviceClass) {
        android.app.Service service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** Opens the launcher activity of the manifest and lets the given seconds pass. */
    public Activity startLauncher(double seconds) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        waitFor(seconds);
        return current();
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (!stack.isEmpty()) close(stack.pop());
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
            return current();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets time pass in steps of 100 ms, following the activities the app starts and finishes. */
    public void waitFor(double seconds) {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Lets time pass until the condition holds, at most the given seconds of the app's time. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, double seconds) {
        for (double waited = 0; waited < seconds; waited += 0.5) {
            if (condition.getAsBoolean()) return true;
            waitFor(0.5);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                System.out.println("(leaves the app: " + next + ")");
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            close(stack.pop());
            if (!stack.isEmpty()) stack.peek().restart().resume();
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

    public void key(int keyCode) {
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFor(0.5);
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
        if (id != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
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
