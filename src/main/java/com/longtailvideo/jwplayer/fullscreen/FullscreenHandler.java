/*
 * Switches a player view between inline and fullscreen inside its host Activity. setFullscreen
 * runs four steps in order: it locks the screen orientation, hides or shows the system bars, arms
 * a sensor listener that later releases that lock, and stretches the player and every ancestor
 * while hiding all their siblings. The layout state it overwrites is kept in a LayoutSnapshot and
 * restored on the next call. initialize must run first, with a Context that is an Activity. The
 * PlayerCore is told the layout is not ready at the start of a switch and ready 650 ms after the
 * layout step.
 */
package com.longtailvideo.jwplayer.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerCore;

import java.util.Map;
import java.util.WeakHashMap;

public class FullscreenHandler {
    protected View mDecorView;
    protected JWPlayerView mJWPlayerView;
    protected boolean mFullscreen;
    /**
     * Read and then reset to true by doRotationListener, so a false value suppresses the
     * orientation listener for one setFullscreen call only.
     */
    protected boolean mAllowRotation = true;
    protected ViewGroup.LayoutParams mLayoutParams;
    private PlayerCore core;
    public OrientationEventListener orientationListener = null;
    protected boolean mUseFullscreenLayoutFlags = true;
    private Handler handler;
    private Runnable restoreUiRunnable;
    private Runnable unlockOrientationRunnable;
    private Context context;
    /**
     * Non-null only while the fullscreen layout is applied; doLayoutChanges fills it on entry and
     * clears it when restoring.
     */
    private LayoutSnapshot savedLayout = null;
    private View.OnSystemUiVisibilityChangeListener uiVisibilityListener;

    /**
     * Must run before any other method: it captures the Activity's decor view, which every
     * system-UI call writes to, and builds the callbacks, which all post to a main-thread Handler.
     * The cast means context has to be an Activity.
     */
    final void initialize(Context context, JWPlayerView view, PlayerCore core, ViewGroup.LayoutParams layoutParams, boolean useFullscreenLayoutFlags) {
        this.context = context;
        mJWPlayerView = view;
        this.core = core;
        mLayoutParams = layoutParams;
        mUseFullscreenLayoutFlags = useFullscreenLayoutFlags;
        mDecorView = ((Activity) context).getWindow().getDecorView();
        handler = new Handler(Looper.getMainLooper());
        restoreUiRunnable = new Runnable() {
			public final void run() {
				reapplyFullscreenUi();
			}
		};

        unlockOrientationRunnable = new Runnable() {
			public final void run() {
				((Activity) FullscreenHandler.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		};

        uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
			public final void onSystemUiVisibilityChange(int visibility) {
                // Registered only below SDK 19. A cleared FULLSCREEN bit means the bars came back,
                // so the core is told and restoreUiRunnable hides them again 4000 ms later.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    if (FullscreenHandler.this.core != null) {
                        FullscreenHandler.this.core.onSystemUiShown();
                    }
                    handler.postDelayed(restoreUiRunnable, 4000L);
                }
			}
		};

        // Once auto-rotation is on and the device is turned to match the forced orientation, release the lock
        orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_NORMAL) {
        	public final void onOrientationChanged(int orientation) {
        		// The sensor reports degrees 0 to 359, or -1 when unknown. In fullscreen the lock
        		// is released once the device is near 90 or 270 degrees (88 qualifies, 80 does
        		// not); inline, once it is near 0. Disabling the listener straight away means a
        		// single release is posted.
        		if (Settings.System.getInt(FullscreenHandler.this.context.getContentResolver(), "accelerometer_rotation", 0) == 1) {
                    if (mFullscreen) {
                        if ((85 < orientation && orientation < 95) || (265 < orientation && orientation < 275)) {
                            handler.postDelayed(unlockOrientationRunnable, 200L);
                            orientationListener.disable();
                        }
                    } else if ((orientation >= 0 && orientation < 5) || (orientation > 355 && orientation < 365)) {
                        handler.postDelayed(unlockOrientationRunnable, 200L);
                        orientationListener.disable();
                    }
                }
        	}
        };
    }

    /**
     * Order matters: doRotation marks the core's layout not ready and doLayoutChanges schedules it
     * ready again, so the layout step has to come last.
     */
    public final void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        doRotation(fullscreen);
        doSystemUiVisibility(fullscreen);
        doRotationListener(fullscreen);
        doLayoutChanges(fullscreen);
    }

    protected void doRotation(boolean fullscreen) {
        Activity activity = (Activity) context;
        if (core != null) {
            core.setLayoutReady(false);
        }
        // getRotation returns the display's current rotation; 3 is Surface.ROTATION_270, so a
        // device already held that way is locked to reverse landscape, and every other rotation is
        // locked to normal landscape.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (fullscreen) {
            switch (rotation) {
                case 3:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    return;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
            }
        } else {
            // Leaving fullscreen always forces portrait; the orientation listener releases this
            // lock once the device is upright.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void doSystemUiVisibility(boolean fullscreen) {
        applySystemUiFlags(!fullscreen);
        // From SDK 19 the flags include sticky immersive mode, so the re-hide listener is attached
        // only on older versions and is detached again when leaving fullscreen.
        if (Build.VERSION.SDK_INT < 19) {
            if (fullscreen) {
                mDecorView.setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
            } else {
                mDecorView.setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    protected void doRotationListener(boolean fullscreen) {
        // Enabled only if rotation is allowed and the device has an orientation sensor; the
        // callback disables it after posting the release.
        if (mAllowRotation && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // Resets the flag so that setAllowRotation(false) applies to this one transition only.
        if (!mAllowRotation) {
            mAllowRotation = true;
        }
    }

    protected void doLayoutChanges(boolean fullscreen) {
        // Restore the visibilities, sizes and paddings saved when fullscreen was entered
        if (savedLayout != null) {
            View jWPlayerView = mJWPlayerView;
            LayoutSnapshot snapshot = savedLayout;
            // Walks up one parent per pass from the player; at each level it restores the recorded
            // siblings and the current view's size and padding.
            while (true) {
                ViewParent parent = jWPlayerView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    for (int i = group.getChildCount() - 1; i >= 0; i--) {
                        View view = group.getChildAt(i);
                        // Views added after the snapshot have no entry and keep their visibility.
                        // The weak keys let views dropped from the hierarchy be collected.
                        if (view != jWPlayerView && snapshot.visibilities.containsKey(view)) {
                            view.setVisibility(snapshot.visibilities.get(view));
                        }
                    }
                }
                if (snapshot.viewStates.containsKey(jWPlayerView)) {
                    LayoutSnapshot.ViewLayoutState state = snapshot.viewStates.get(jWPlayerView);
                    ViewGroup.LayoutParams layoutParams = jWPlayerView.getLayoutParams();
                    layoutParams.width = state.width;
                    layoutParams.height = state.height;
                    jWPlayerView.setLayoutParams(layoutParams);
                    jWPlayerView.setPadding(state.paddingLeft, state.paddingTop, state.paddingRight, state.paddingBottom);
                    if (Build.VERSION.SDK_INT >= 17) {
                        jWPlayerView.setPaddingRelative(state.paddingStart, state.paddingTop, state.paddingEnd, state.paddingBottom);
                    }
                }
                // A null or non-View parent marks the top of the chain, so the walk ends there and
                // the snapshot is dropped.
                if (!(parent instanceof View)) {
                    savedLayout = null;
                    break;
                }
                jWPlayerView = (View) parent;
            }
        }
        // Hide every sibling and stretch the player and each ancestor up to the root, remembering the old state
        if (fullscreen) {
            View jWPlayerView = mJWPlayerView;
            LayoutSnapshot snapshot = new LayoutSnapshot();
            while (true) {
                ViewParent parent = jWPlayerView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    for (int i = group.getChildCount() - 1; i >= 0; i--) {
                        View view = group.getChildAt(i);
                        if (view != jWPlayerView) {
                            // Records each visibility before hiding, so the restore loop can put
                            // back VISIBLE, INVISIBLE or GONE exactly.
                            snapshot.visibilities.put(view, view.getVisibility());
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                snapshot.viewStates.put(jWPlayerView, new LayoutSnapshot.ViewLayoutState(jWPlayerView));
                ViewGroup.LayoutParams layoutParams = jWPlayerView.getLayoutParams();
                // -1 is MATCH_PARENT. With every ancestor also matched and its padding zeroed, the
                // player fills the outermost view reached.
                layoutParams.width = -1;
                layoutParams.height = -1;
                jWPlayerView.setLayoutParams(layoutParams);
                jWPlayerView.setPadding(0, 0, 0, 0);
                if (Build.VERSION.SDK_INT >= 17) {
                    jWPlayerView.setPaddingRelative(0, 0, 0, 0);
                }
                if (!(parent instanceof View)) {
                    // The snapshot becomes savedLayout only once the walk reaches the top.
                    savedLayout = snapshot;
                    break;
                }
                jWPlayerView = (View) parent;
            }
        }
        if (core != null) {
            // Pairs with setLayoutReady(false) in doRotation; the ready signal is posted 650 ms
            // after the layout change, on entry and on exit alike.
            mJWPlayerView.postDelayed(new Runnable() {
				public final void run() {
                    core.setLayoutReady(true);
				}
			}, 650L);
        }
    }

    /**
     * Goes through the player view's non-storing setter, whereas storeLayoutParams only records
     * params here.
     */
    protected void setLayoutParams(ViewGroup.LayoutParams params) {
        mJWPlayerView.setLayoutParamsWithoutStoring(params);
    }

    protected void setUseFullscreenLayoutFlags(boolean useFullscreenLayoutFlags) {
        mUseFullscreenLayoutFlags = useFullscreenLayoutFlags;
    }

    /**
     * show=true writes SYSTEM_UI_FLAG_VISIBLE (0), clearing all flags. Hiding on SDK 19+ sets
     * fullscreen, sticky immersive and hidden navigation together with their layout flags; below
     * 19 the layout flags depend on mUseFullscreenLayoutFlags.
     */
    private void applySystemUiFlags(boolean show) {
        int visibility = View.SYSTEM_UI_FLAG_VISIBLE;
        if (!show) {
            visibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= 19) {
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            } else {
                if (mUseFullscreenLayoutFlags) {
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
                // Navigation is hidden only when the device lacks a hardware Back or Home key;
                // with both keys present no navigation flag is set.
                if (!(hasBackKey && hasHomeKey)) {
                    visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    if (mUseFullscreenLayoutFlags) {
                        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    }
                }
            }
        }
        mDecorView.setSystemUiVisibility(visibility);
    }

    /**
     * Re-hides the bars when fullscreen; when inline it changes nothing.
     */
    protected void onResume() {
        reapplyFullscreenUi();
    }

    private void reapplyFullscreenUi() {
        if (mFullscreen) {
            applySystemUiFlags(false);
        }
    }

    public final void setAllowRotation(boolean allowRotation) {
        mAllowRotation = allowRotation;
    }

    final void storeLayoutParams(ViewGroup.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    /**
     * One snapshot per fullscreen session, with both maps weak-keyed by View.
     */
    private static final class LayoutSnapshot {
        Map<View, ViewLayoutState> viewStates;
        Map<View, Integer> visibilities;

        private static final class ViewLayoutState {
            int height;
            int paddingBottom;
            int paddingEnd;
            int paddingLeft;
            int paddingRight;
            int paddingStart;
            int paddingTop;
            int width;

            /**
             * Copies width and height from the view's layout params, which must not be null, plus
             * its padding. Start and end padding are read only on SDK 17+ and otherwise stay 0,
             * matching the restore code, which applies them only on 17+.
             */
            public ViewLayoutState(View view) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                width = layoutParams.width;
                height = layoutParams.height;
                paddingTop = view.getPaddingTop();
                paddingRight = view.getPaddingRight();
                paddingBottom = view.getPaddingBottom();
                paddingLeft = view.getPaddingLeft();
                if (Build.VERSION.SDK_INT >= 17) {
                    paddingStart = view.getPaddingStart();
                    paddingEnd = view.getPaddingEnd();
                }
            }
        }

        private LayoutSnapshot() {
            viewStates = new WeakHashMap<View, ViewLayoutState>();
            visibilities = new WeakHashMap<View, Integer>();
        }
    }
}
