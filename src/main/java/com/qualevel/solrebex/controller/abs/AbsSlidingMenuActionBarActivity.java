/*
 * Attaches a left sliding menu to the activity window, swaps the fragment in R.id.container when a
 * menu row or the user view is tapped, and keeps the toolbar title, search and account buttons and
 * the live dot in step. onCreate builds the menu, registers this activity for its open, close and
 * closed events and for toolbar clicks, then installs the row handler. The row handler, the
 * user-view handler set in onResume, onClosed and onBackPressed all share selectedItem and
 * mFragment. The live page is shown in two steps: a placeholder goes in when its row is tapped,
 * and the real LiveFragment replaces it in onClosed once the menu has closed.
 */
package com.qualevel.solrebex.controller.abs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.SolreBexApplication;
import com.qualevel.solrebex.controller.page.HomeFragment;
import com.qualevel.solrebex.controller.page.account_setting.AccountFragment;
import com.qualevel.solrebex.controller.page.account_setting.AccountSettingsActivity;
import com.qualevel.solrebex.controller.page.epg.EpgFragment;
import com.qualevel.solrebex.controller.page.live.LiveFragment;
import com.qualevel.solrebex.controller.page.live.LiveFragmentFake;
import com.qualevel.solrebex.controller.page.program.ProgramFragment;
import com.qualevel.solrebex.controller.page.search.SearchActivity;
import com.qualevel.solrebex.controller.page.setting.SettingsFragment;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.menu.SlidingMenuView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;

import roboguice.inject.InjectView;

public abstract class AbsSlidingMenuActionBarActivity extends AbsSpiceActionBarActivity
        implements OnOpenListener, OnCloseListener, OnClickListener,
        OnClosedListener {

    private static String TAG = AbsSlidingMenuActionBarActivity.class
            .getSimpleName();
    public SlidingMenu menu;
    /**
     * Index of the current menu row. It starts at 0, so tapping the first row right after launch
     * only toggles the menu. It is set to -1 while the account page from the user view is shown,
     * so that no row matches.
     */
    public int selectedItem = 0;

    public SlidingMenuView slidingMenuView;
    /**
     * Fragment chosen most recently. It stays null until a different row or the user view is
     * tapped, and onClosed and onBackPressed read it.
     */
    public Fragment mFragment = null;

    @InjectView(R.id.custom_toolbar)
    protected View custom_toolbar;
    @InjectView(R.id.tv_title)
    protected TextView tv_title;
    @InjectView(R.id.iv_menu_toggle)
    protected ImageView iv_menu_toggle;
    @InjectView(R.id.iv_search)
    protected ImageView iv_search;
    @InjectView(R.id.iv_acc_settings)
    protected ImageView iv_acc_settings;
    @InjectView(R.id.live_dot)
    protected View live_dot;
    @InjectView(R.id.overlay)
    View overlay;

    View menuSelectedView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, after which the injected toolbar views below are used. The
        // same call is repeated in onResume and onConfigurationChanged.
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
        }

        iv_menu_toggle.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_acc_settings.setOnClickListener(this);

        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        // SLIDING_WINDOW attaches the menu to the whole window, so the custom toolbar slides along
        // with the content.
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setBehindOffset(getResources().getDimensionPixelOffset(
                R.dimen.sliding_menu_behind_offset));
        menu.setFadeDegree(0.35f);
        slidingMenuView = new SlidingMenuView(this);
        menu.setMenu(slidingMenuView);
        menu.setOnOpenListener(this);
        menu.setOnCloseListener(this);
        menu.setOnClosedListener(this);

        // Needs slidingMenuView, so it must come after the menu is built above.
        switchFragmentOnMenuClick(slidingMenuView);
    }

    public void switchFragmentOnMenuClick(final SlidingMenuView slidingMenuView) {

        slidingMenuView.setMenuClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                menuSelectedView = view;

                // These resets run before the same-row check, so tapping the current row still
                // forces portrait, shows search and hides the account button.
                AbsSlidingMenuActionBarActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                iv_acc_settings.setVisibility(View.GONE);
                iv_search.setVisibility(View.VISIBLE);

                // For example, tapping row 0 just after start matches selectedItem 0, so the menu
                // closes and no fragment is replaced.
                if (selectedItem == position) {
                    menu.toggle();
                    return;
                }

                selectedItem = position;
                slidingMenuView.onBindView(selectedItem);
                switch (position) {
                    case 0:
                        menu.toggle();
                        tv_title.setText(getApplicationContext().getResources().getString(R.string.menu__home));
                        mFragment = HomeFragment.newInstance();
                        // Of all the cases, only the home case marks the tapped row view as
                        // selected.
                        view.setSelected(true);
                        break;
                    case 1:
                        tv_title.setText(getApplicationContext().getResources().getString(R.string.menu__programme));
                        menu.toggle();
                        mFragment = ProgramFragment.newInstance();
                        break;
                    case 2:
                        tv_title.setText(getApplicationContext().getResources().getString(R.string.menu__live));
                        mFragment = LiveFragment.newInstance();
                        // refreshActionBarLiveDot shows the dot only for an unvisited live event,
                        // so a visible dot means the fragment is handed that event; otherwise it
                        // gets null.
                        if (live_dot.getVisibility() == View.VISIBLE) {
                            SolreBexApplication application = (SolreBexApplication) getApplication();
                            LiveEvent liveEvent = application.getLiveEvent();
                            ((LiveFragment) mFragment).mFromLiveEvent = liveEvent;
                        } else {
                            ((LiveFragment) mFragment).mFromLiveEvent = null;
                        }

                        ((SolreBexApplication) getApplication()).setLiveEventVisited(true);
                        // Marking the event visited and hiding the dot keeps later
                        // refreshActionBarLiveDot calls from showing it again.
                        toggleActionBarLiveDot(false);
                        slidingMenuView.updateUI();
                        AbsSlidingMenuActionBarActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        menu.toggle();
                        break;
                    case 3:
                        menu.toggle();
                        tv_title.setText(getApplicationContext().getResources().getString(R.string.menu__epg));
                        mFragment = EpgFragment.newInstance();
                        break;
                    case 4:
                        menu.toggle();
                        tv_title.setText(getApplicationContext().getResources().getString(R.string.menu__setting));
                        mFragment = SettingsFragment.newInstance();
                        iv_search.setVisibility(View.GONE);
                        iv_acc_settings.setVisibility(View.GONE);
                        break;
                    // For other positions mFragment keeps its earlier value, so the block below
                    // puts that same fragment in again if it is non-null.
                    default:
                        break;
                }
                if (mFragment != null) {

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // put a placeholder in the container before showing the live page
                    if (mFragment instanceof LiveFragment) {
                        // The placeholder is committed while the menu is still closing from the
                        // toggle above. onClosed then swaps in the real LiveFragment held in
                        // mFragment.
                        fragmentManager.beginTransaction().replace(R.id.container, LiveFragmentFake.newInstance()).commitAllowingStateLoss();
                    } else {
                        fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                    }
                }
            }
        });
    }

    /**
     * GONE also removes the dot's space from the toolbar layout.
     */
    public void toggleActionBarLiveDot(boolean show) {
        if (show) {
            live_dot.setVisibility(View.VISIBLE);
        } else {
            live_dot.setVisibility(View.GONE);
        }
    }

    public void refreshActionBarLiveDot() {
        SolreBexApplication application = (SolreBexApplication) getApplication();
        LiveEvent liveEvent = application.getLiveEvent();
        boolean isVisited = application.getLiveEventVisited();
        // The dot shows only when the live event has not been visited and one exists. Visited is
        // true → hidden. Visited is false with a null event → hidden. Visited is false with an
        // event → shown.
        toggleActionBarLiveDot(isVisited ? false : liveEvent == null ? false : true);
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first. While a LiveFragment is current, back does nothing here,
        // so the activity is not finished.
        if (menu.isMenuShowing()) {
            menu.toggle();
        } else {
            if (!(getFragment() instanceof LiveFragment))
                super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_toggle:
                menu.toggle();
                break;
            case R.id.iv_search:
                Intent intentToSearch = new Intent();

                intentToSearch.setClass(this.getApplicationContext(), SearchActivity.class);
                startActivity(intentToSearch);
                break;
            case R.id.iv_acc_settings:
                // Reads the user built in onResume. When that user is not logged in, the tap is
                // ignored.
                if (user.isLogined()) {
                    Intent intentToAccSettings = new Intent();

                    intentToAccSettings.setClass(this.getApplicationContext(), AccountSettingsActivity.class);
                    startActivityForResult(intentToAccSettings, Util.getAccountLogoutRequestCode());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        // onClose fires as closing begins, hiding the overlay that onOpen shows over the content
        // while the menu is open.
        overlay.setVisibility(View.GONE);
    }

    @Override
    public void onClosed() {
        // re-attach the live page once the menu has fully closed
        if (mFragment instanceof LiveFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
        }
    }

    @Override
    public void onOpen() {
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilt in each onResume, so the login check in onClick reflects the latest state.
     */
    User user;

    @Override
    protected void onResume() {
        user = new User(this);
        Util.setUserInterfaceLanguage(this);
        super.onResume();
        if (user.isLogined()) {

            // The user view opens the account page only for a logged-in user.
            slidingMenuView.setUserViewClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.toggle();
                    tv_title.setText(getApplicationContext().getResources().getString(R.string.menu__setting));
                    // -1 matches no row, so tapping any menu row afterwards, home included,
                    // switches the fragment instead of only toggling the menu.
                    selectedItem = -1;
                    slidingMenuView.onBindView(selectedItem);
                    iv_search.setVisibility(View.GONE);
                    // Unlike the menu rows, this page shows the account-settings button and hides
                    // search.
                    iv_acc_settings.setVisibility(View.VISIBLE);
                    mFragment = AccountFragment.newInstance();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                }
            });

        } else {
            // A logged-out user gets no user-view action, and the toolbar returns to search shown,
            // account hidden.
            slidingMenuView.setUserViewClickListener(null);
            iv_search.setVisibility(View.VISIBLE);
            iv_acc_settings.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The interface language is set again on each configuration change, before super handles
        // it.
        Util.setUserInterfaceLanguage(this);
        super.onConfigurationChanged(newConfig);
    }
}
