// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, which no registry here serves): a small working one.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left menu behind the content. attachToActivity(activity, SLIDING_WINDOW) moves the window's
 * content (toolbar included) into this view and puts the menu behind it; showMenu() moves the
 * content right by (width - behindOffset), uncovering the menu, and showContent() moves it back.
 * onOpen and onClose come before the move, onClosed on the main looper after it. A tap on the
 * uncovered strip of content closes the menu.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int behindOffset;
    private boolean menuShowing;
    private boolean closeOnTap;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT is provided. */
    public void setMode(int mode) {
    }

    /** SLIDING_WINDOW (the only style): the window content, with its background, goes over the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundResource(a.getResourceId(0, 0));
            a.recycle();
        }
        above.removeAllViews();
        above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How much of the content stays in view while the menu shows; the menu is (width - offset) wide. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.rightMargin = offset;
        behind.setLayoutParams(lp);
        place();
    }

    /** The menu is not faded: it moves in one step, with nothing in between to fade. */
    public void setFadeDegree(float degree) {
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (menuShowing) return;
        if (onOpenListener != null) onOpenListener.onOpen();
        menuShowing = true;
        place();
    }

    public void showContent() {
        if (!menuShowing) return;
        if (onCloseListener != null) onCloseListener.onClose();
        menuShowing = false;
        place();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing && onClosedListener != null) onClosedListener.onClosed();
            }
        });
    }

    private void place() {
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closeOnTap = menuShowing && ev.getX() >= above.getTranslationX();
        }
        return closeOnTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!closeOnTap) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeOnTap = false;
            showContent();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            closeOnTap = false;
        }
        return true;
    }
}
