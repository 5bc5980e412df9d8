/*
 * Shows a settings screen where the user picks English or Traditional Chinese, turns mobile-data
 * use on or off, and opens the terms, privacy, FAQ and contact pages. onCreate applies the stored
 * interface language before the fragment is built. onViewCreated reads the default shared
 * preferences to set the checkboxes and the switch, and registers this fragment as the click
 * handler for every row. onClick saves each choice through Util.savePreference and starts the
 * matching web screen. A language change also goes through setUIwithLanguage, which rewrites the
 * resource locale and restarts the main screen. Constants.isTablet decides whether the phone or
 * the tablet activity is opened each time.
 */
package com.qualevel.solrebex.controller.page.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.other.TabWebActivity;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import java.util.Locale;

import roboguice.inject.InjectView;

public class SettingsFragment extends AbsSpiceFragment implements
    View.OnClickListener
{
  private static String TAG = SettingsFragment.class.getSimpleName();
  SharedPreferences.Editor editor;
  SharedPreferences mSharedPreferences;

  @InjectView(R.id.cb_settings_chinese)
  CheckBox mCb_settings_chinese;
  @InjectView(R.id.cb_settings_english)
  CheckBox mCb_settings_english;
  @InjectView(R.id.ll_settings_chinese)
  LinearLayout mLl_settings_chinese;
  @InjectView(R.id.ll_settings_contactus)
  LinearLayout mLl_settings_contactus;
  @InjectView(R.id.ll_settings_english)
  LinearLayout mLl_settings_english;
  @InjectView(R.id.ll_settings_faq)
  LinearLayout mLl_settings_faq;
  @InjectView(R.id.ll_settings_privacy)
  LinearLayout mLl_settings_privacy;
  @InjectView(R.id.ll_settings_terms)
  LinearLayout mLl_settings_terms;
  @InjectView(R.id.ll_settings_usemobiledata)
  LinearLayout mLl_settings_usemobiledata;
  @InjectView(R.id.s_settings_usemobiledata)
  Switch mS_settings_usemobiledata;

  /**
   * Builds the fragment with no arguments bundle, so all state comes from shared preferences once
   * the view exists.
   */
  public static SettingsFragment newInstance()
  {
    SettingsFragment settingsFragment = new SettingsFragment();

    return settingsFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Runs before super.onCreate so the activity's resources already carry the saved language when
    // the layout is inflated later in onCreateView.
    Util.setUserInterfaceLanguage(getActivity());

    super.onCreate(savedInstanceState);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Preferences are read only after super.onViewCreated, and the injected views are used only
    // after that call.
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    editor = mSharedPreferences.edit();

    mLl_settings_english.setOnClickListener(this);
    mLl_settings_chinese.setOnClickListener(this);
    mLl_settings_usemobiledata.setOnClickListener(this);
    mLl_settings_terms.setOnClickListener(this);
    mLl_settings_privacy.setOnClickListener(this);
    mLl_settings_faq.setOnClickListener(this);
    mLl_settings_contactus.setOnClickListener(this);

    // A missing language entry falls back to the Chinese value, so a first run checks Chinese. Any
    // other stored value, such as the English one, checks English.
    if (mSharedPreferences.getString(getActivity().getResources().getString(R.string.sp__language),
                                     getActivity().getResources().getString(R.string.sp__zhhk)).equals(getActivity().getResources().getString(R.string.sp__zhhk)))
    {
      mCb_settings_chinese.setChecked(true);
    }
    else
    {
      mCb_settings_english.setChecked(true);
    }

    // The switch is only ever set on here; when the stored value is false it keeps its layout
    // default.
    if (Util.getBoolean(getActivity(),
                        getActivity().getResources().getString(R.string.sp__mobiledata)))
    {
      mS_settings_usemobiledata.setChecked(true);
    }
  }

  @Override
  public void onClick(View view)
  {
    // Each row's id selects one branch; a click from any other view falls through and does
    // nothing.
    switch (view.getId())
    {
    case R.id.ll_settings_english:
      // Both boxes are set explicitly so exactly one language stays checked.
      mCb_settings_english.setChecked(true);
      mCb_settings_chinese.setChecked(false);
      // Saved before setUIwithLanguage finishes the activity, so the restarted screen reads the
      // new value through Util.setUserInterfaceLanguage.
      Util.savePreference(getActivity(),
                          getActivity().getResources().getString(R.string.sp__language),
                          getActivity().getResources().getString(R.string.sp__enhk));
      setUIwithLanguage(Locale.ENGLISH);
      break;
    case R.id.ll_settings_chinese:
      mCb_settings_english.setChecked(false);
      mCb_settings_chinese.setChecked(true);
      Util.savePreference(getActivity(),
                          getActivity().getResources().getString(R.string.sp__language),
                          getActivity().getResources().getString(R.string.sp__zhhk));
      setUIwithLanguage(Locale.TRADITIONAL_CHINESE);
      break;
    case R.id.ll_settings_usemobiledata:
      // Flips the switch first, and the value saved below is read back from it. For example, on
      // becomes off and the false string is stored.
      mS_settings_usemobiledata.setChecked(mS_settings_usemobiledata.isChecked() ? false
          : true);
      Util.savePreference(getActivity(),
                          getActivity().getResources().getString(R.string.sp__mobiledata),
                          mS_settings_usemobiledata.isChecked() ? getActivity().getResources().getString(R.string.sp__true)
                                                               : getActivity().getResources().getString(R.string.sp__false));
      break;
    case R.id.ll_settings_terms:

      // The URL comes from the weblink preference under the terms key, or "" if none is stored.
      // The web screen receives it with the title through the "title" and "url" extras.
      Intent termsIntent = new Intent();

      // The privacy, FAQ and contact branches use the same choice between phone and tablet web
      // screens, with their own title and key.
      if (!Constants.isTablet)
      {
        termsIntent.setClass(getActivity(), WebActivity.class);
      }
      else
      {
        termsIntent.setClass(getActivity(), TabWebActivity.class);
      }

      termsIntent.putExtra("title",
                           getActivity().getResources().getString(R.string.setting__t_and_c));
      termsIntent.putExtra("url",
                           Util.getWeblinkPreference(getActivity(),
                                                     getActivity().getResources().getString(R.string.key__terms),
                                                     ""));
      getActivity().startActivity(termsIntent);

      break;
    case R.id.ll_settings_privacy:

      Intent privacyIntent = new Intent();

      if (!Constants.isTablet)
      {
        privacyIntent.setClass(getActivity(), WebActivity.class);
      }
      else
      {
        privacyIntent.setClass(getActivity(), TabWebActivity.class);
      }

      privacyIntent.putExtra("title",
                             getActivity().getResources().getString(R.string.setting__privacy));
      privacyIntent.putExtra("url",
                             Util.getWeblinkPreference(getActivity(),
                                                       getActivity().getResources().getString(R.string.key__pp),
                                                       ""));
      getActivity().startActivity(privacyIntent);
      break;
    case R.id.ll_settings_faq:

      Intent faqIntent = new Intent();

      if (!Constants.isTablet)
      {
        faqIntent.setClass(getActivity(), WebActivity.class);
      }
      else
      {
        faqIntent.setClass(getActivity(), TabWebActivity.class);
      }

      faqIntent.putExtra("title",
                         getActivity().getResources().getString(R.string.setting__faq));
      faqIntent.putExtra("url",
                         Util.getWeblinkPreference(getActivity(),
                                                   getActivity().getResources().getString(R.string.key__faq),
                                                   ""));
      getActivity().startActivity(faqIntent);
      break;
    case R.id.ll_settings_contactus:

      Intent conactIntent = new Intent();

      if (!Constants.isTablet)
      {
        conactIntent.setClass(getActivity(), WebActivity.class);
      }
      else
      {
        conactIntent.setClass(getActivity(), TabWebActivity.class);
      }

      conactIntent.putExtra("title",
                            getActivity().getResources().getString(R.string.setting__contactus));
      conactIntent.putExtra("url",
                            Util.getWeblinkPreference(getActivity(),
                                                      getActivity().getResources().getString(R.string.key__contact),
                                                      ""));
      getActivity().startActivity(conactIntent);
      break;
    }
  }

  /**
   * Changes the shared resource configuration's locale in place, then replaces the current screen
   * with a fresh main activity so that every view is rebuilt with strings in the new locale.
   */
  private void setUIwithLanguage(Locale locale)
  {
    Resources res = getActivity().getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    Configuration conf = res.getConfiguration();

    conf.locale = locale;
    res.updateConfiguration(conf, dm);

    Intent modeIntent;

    if (!Constants.isTablet)
    {
      modeIntent = new Intent(getActivity(), MainActivity.class);
    }
    else
    {
      modeIntent = new Intent(getActivity(), TabMainActivity.class);
    }

    // CLEAR_TOP together with NEW_TASK clears activities above an existing main activity, so the
    // user does not return to screens still in the old language.
    modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_NEW_TASK);
    // The host activity is finished before the restart. The launch still goes through the
    // fragment, which is still attached at this point.
    getActivity().finish();
    startActivity(modeIntent);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Sends the same fixed tracking event, "Setting" with "isLogin" set to "NO", on every resume.
    Util.sendAppEventTracker(getActivity(), "Setting", "isLogin", "NO");
  }
}
