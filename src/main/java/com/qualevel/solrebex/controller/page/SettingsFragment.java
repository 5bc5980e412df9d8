/*
 * Builds the settings page as two leanback rows of AccountOption tiles and rebuilds them on every
 * resume, so the account row follows the current login state. Clicks go through one listener that
 * switches on the tile's type to log in, confirm a logout, switch language or open a stored web
 * link. Login and logout act differently depending on whether the parent fragment is
 * IndexFragment: they either drive that browse screen or act on this fragment alone. mRowsAdapter
 * is attached once in onCreate and refilled in place, and mUser is read each time the rows are
 * built.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsBrowseFragment;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.model.solrebex.home.AccountOption;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.IconLabelPresenter;

/**
 * The TV settings page (last row of IndexFragment): an account row (log in or log out, the other
 * language) and an about row (terms and conditions, privacy policy, FAQ, contact us, each a web
 * page from the links the version reply gave).
 */
public class SettingsFragment extends AbsBrowseFragment {

    /**
     * Set on the fragment once in onCreate. buildRows clears and refills this same object, so the
     * attached adapter never has to change.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Fetched once in onCreate. buildRows asks it again on each rebuild whether the user is logged
     * in, and logout acts on the same object.
     */
    private UserInfo mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before any row is built: onResume, which calls buildRows, always runs after
        // onCreate, so mUser is non-null there.
        mUser = UserInfo.getInstance(getActivity());

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        // The adapter is attached empty. Its rows come from buildRows in onResume, and the click
        // listener is set once for all of them.
        setAdapter(mRowsAdapter);
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.dark_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("Settings", "", "");

        // Rebuilt on every resume: the login state may have changed on another screen.
        buildRows();
        // Runs after buildRows, so both rows are already in the adapter when the base fragment is
        // told the data is ready.
        notifyDataReady();
    }

    private void buildRows() {
        Context context = getActivity();
        // Cleared first because buildRows runs on every resume and after a logout. Without this, a
        // second resume would leave four rows instead of two.
        mRowsAdapter.clear();

        ArrayObjectAdapter accountAdapter = new ArrayObjectAdapter(new IconLabelPresenter(context));
        // Exactly one of login or logout is shown, chosen from the current state, so the account
        // row always has two tiles: that one and the language tile.
        accountAdapter.add(new AccountOption(mUser.isLogined() ? AccountOption.TYPE_LOGOUT : AccountOption.TYPE_LOGIN, context));
        accountAdapter.add(new AccountOption(AccountOption.TYPE_LANGUAGE, context));
        mRowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.setting__account)), accountAdapter));

        ArrayObjectAdapter aboutAdapter = new ArrayObjectAdapter(new IconLabelPresenter(context));
        aboutAdapter.add(new AccountOption(AccountOption.TYPE_TAC, context));
        aboutAdapter.add(new AccountOption(AccountOption.TYPE_PRIVACY, context));
        aboutAdapter.add(new AccountOption(AccountOption.TYPE_FAQ, context));
        aboutAdapter.add(new AccountOption(AccountOption.TYPE_CONTACT_US, context));
        mRowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.setting__about)), aboutAdapter));
    }

    /**
     * In the browse screen, login goes to the "mine" row, which shows the login code; elsewhere it
     * opens LoginActivity.
     */
    private void login() {
        // The check is also false when there is no parent fragment, and then LoginActivity is
        // started instead.
        if (getParentFragment() instanceof IndexFragment) {
            ((IndexFragment) getParentFragment()).navToMine();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void confirmLogout() {
        // The logout runs only from the OK button. Cancel has a null listener, so it only closes
        // the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.setting__logout_confirm))
                .setPositiveButton(getString(R.string.popup__OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(getString(R.string.popup__cancel), null)
                .create().show();
    }

    /**
     * Forgets the user on this TV. The browse screen rebuilds its rows (the "mine" row turns back
     * into the login page) and stays on settings, the last row.
     */
    private void logout() {
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("onLogout", "", "");
        // Given the application context rather than the activity.
        mUser.logout(getActivity().getApplicationContext());

        if (getParentFragment() instanceof IndexFragment) {
            IndexFragment indexFragment = (IndexFragment) getParentFragment();
            indexFragment.reloadRows();
            // Selects the index of the last row, which is this settings row. For example, with
            // five rows in the browse adapter the selection is index 4.
            indexFragment.setSelectedPosition(indexFragment.getAdapter().size() - 1);
        } else {
            // Outside the browse screen, only this page's rows are rebuilt, so the logout tile
            // turns back into a login tile.
            buildRows();
        }
    }

    /**
     * Saves the other language and restarts the screen so every text is read again in it.
     */
    private void switchLanguage() {
        Context context = getActivity();
        String chinese = getString(R.string.sp__zhhk);
        // A two-way toggle. If the current language equals the Chinese key, English is chosen; any
        // other value, including English, gives Chinese.
        String language = Util.getCurrentLanguage(context).equals(chinese) ? getString(R.string.sp__enhk) : chinese;

        SolreBexTracker.getInstance(context).sendAppEventTracker("onChangeLanguage", language, "");
        // The choice is saved before the interface language is set and the screen restarts.
        Util.savePreference(context, getString(R.string.sp__language), language);
        Util.setUserInterfaceLanguage(context);

        // MainActivity uses its own restart; any other host activity is simply recreated.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).restartActivity();
        } else {
            getActivity().recreate();
        }
    }

    /**
     * urlKey is a string resource whose text is the preference key of a stored link. If no link is
     * stored, the page is opened with an empty URL.
     */
    private void openWebPage(AccountOption option, int urlKey) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", option.title);
        intent.putExtra("url", Util.getWeblinkPreference(getActivity(), getString(urlKey), ""));
        startActivity(intent);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Any item that is not an AccountOption is ignored.
            if (!(item instanceof AccountOption)) {
                return;
            }
            AccountOption option = (AccountOption) item;

            // Each of the seven types built in buildRows has a case here; any other type does
            // nothing.
            switch (option.type) {
                case AccountOption.TYPE_LOGIN:
                    login();
                    break;
                case AccountOption.TYPE_LOGOUT:
                    confirmLogout();
                    break;
                case AccountOption.TYPE_LANGUAGE:
                    switchLanguage();
                    break;
                case AccountOption.TYPE_TAC:
                    openWebPage(option, R.string.key__terms);
                    break;
                case AccountOption.TYPE_PRIVACY:
                    openWebPage(option, R.string.key__pp);
                    break;
                case AccountOption.TYPE_FAQ:
                    openWebPage(option, R.string.key__faq);
                    break;
                case AccountOption.TYPE_CONTACT_US:
                    openWebPage(option, R.string.key__contact);
                    break;
            }
        }
    }
}
