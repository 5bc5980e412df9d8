/*
 * Shows the programme guide for one channel as a vertical list, with a strip of broadcast-day tabs
 * kept in step with it. onViewCreated wires the channel-switch buttons, reads the allowed channels
 * and the default channel from preferences, then calls sendChannelRequest. The request listener
 * turns the response into a list with the live programme first, gives it to a new EpgAdapter and
 * builds the day tabs through createDateList. Scrolling the list selects the matching day tab, and
 * choosing a tab scrolls the list, with needToScroll stopping each side from undoing the other.
 * When a live programme is found, the handler re-requests the guide at its end time; onPause
 * cancels that timer and onResume posts it again.
 */
package com.qualevel.solrebex.controller.page.epg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.EpgAdapter;
import com.qualevel.solrebex.controller.network.viu.request.ChannelEPGRequest;
import com.qualevel.solrebex.controller.page_tablet.epg.TabEpgActivity;
import com.qualevel.solrebex.model.custom.EpgDate;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.Channels;
import com.qualevel.solrebex.model.solrebex.network.ChannelEPGResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.SnappingLinearLayoutManager;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.epg.EpgTabView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class EpgFragment extends AbsSpiceFragment implements EpgTabView.OnDateSelectedListener{


    private static String TAG = "EpgFragment";
    @InjectView(R.id.etv_epg)
    EpgTabView mEtv_epg;

    @InjectView(R.id.rl_epg_loading)
    RelativeLayout mRl_epg_loading;

    @InjectView(R.id.rv_epg)
    RecyclerView mRv_epg;

    EpgAdapter mEpgAdapter;
    LinearLayoutManager mLinearLayoutManager;

    ChannelEPGRequest channelEPGRequest;

    /**
     * Channel ids split from the comma-separated preference; more than one entry is what enables
     * switching between "99" and "96".
     */
    List<String> mAvailableChannelList;

    /**
     * Channel id sent with each request; while it is null sendChannelRequest does nothing. It is
     * only filled from preferences when null, so a channel picked with the switch survives
     * recreation of the view.
     */
    String mChannel;
    User mUser;

    List<EpgDate> mDateList;
    /**
     * The same list the adapter shows, so its indices match adapter positions; setTabSelected and
     * OnDateSelected look up the visible programme by index here.
     */
    List<EPG> mEpgList;


    /**
     * True once the list comes to rest; OnDateSelected sets it false before its own smooth scroll,
     * which stops onScrolled from moving the tabs while that scroll settles.
     */
    boolean needToScroll = true;
    int visibleCount = 0;
    int newState =-1;

    ViewGroup mChannelSwitch;
    ImageButton mChannel96Btn;
    ImageButton mChannel99Btn;

    Handler mHandler = new Handler();
    /**
     * Posted to fire when the current live programme ends, so the list is reloaded with the next
     * programme as live.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendChannelRequest();
        }
    };
    /**
     * End time of the last live programme seen, or -1 before any response has one; onResume uses
     * it to post the refresh again.
     */
    long mRefreshTime = -1;


    int mChannelindex = 0;


    public static EpgFragment newInstance() {
        EpgFragment epgFragment = new EpgFragment();

        return epgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate, ahead of any view inflation in this
        // fragment.
        Util.setUserInterfaceLanguage(getActivity());
        super.onCreate(savedInstanceState);
        mUser = new User(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_epg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a tablet the buttons belong to the host activity, and are only taken when that host
        // is TabEpgActivity; under any other host the fields stay null and the visibility block
        // below is skipped.
        if (Constants.isTablet) {
            if (getActivity().getClass().equals(TabEpgActivity.class)) {
                TabEpgActivity epgActivity = (TabEpgActivity) getActivity();
                mChannelSwitch = epgActivity.getChannelSwitch();
                mChannel96Btn = epgActivity.getChannel96Btn();
                mChannel99Btn = epgActivity.getChannel99Btn();

                View.OnClickListener switchChannelClickListener = new OnSwitchChannelClickListener();
                mChannel99Btn.setOnClickListener(switchChannelClickListener);
                mChannel96Btn.setOnClickListener(switchChannelClickListener);
            }
        } else {
            mChannelSwitch = (ViewGroup) view.findViewById(R.id.channel_switch);
            mChannel96Btn = (ImageButton) view.findViewById(R.id.channel_96_btn);
            mChannel99Btn = (ImageButton) view.findViewById(R.id.channel_99_btn);

            View.OnClickListener switchChannelClickListener = new OnSwitchChannelClickListener();
            mChannel99Btn.setOnClickListener(switchChannelClickListener);
            mChannel96Btn.setOnClickListener(switchChannelClickListener);
        }

        mLinearLayoutManager = new SnappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv_epg.setLayoutManager(mLinearLayoutManager);

        mRv_epg.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list stops, the flag is reset so the next tab tap may scroll again, and
                // the tab is matched to where the list came to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    needToScroll = true;
                    setTabSelected();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The tab follows every scroll step except a settling scroll that began while
                // needToScroll was false, that is, one started by a tab tap, so the tabs do not
                // flicker during that animation.
                if (needToScroll || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                    EpgFragment.this.setTabSelected();
                }
            }
        });


        mEtv_epg.setTabMode(TabLayout.MODE_SCROLLABLE);
        mEtv_epg.OndateSelectedListenerRegister(this);
        // For example "99,96" gives two channels and shows the switch; an empty or missing value
        // falls back to "99" alone.
        String channelStr = Util.getPreference(getActivity(), getActivity().getResources().getString(R.string.key__default_epg_list), "");

        if (channelStr == null || channelStr.equals("")) {
            channelStr = "99"; // default value
        }
        mAvailableChannelList = Arrays.asList(channelStr.split(","));

        if (mChannel == null) {
            mChannel = Util.getPreference(getActivity(), getActivity().getResources().getString(R.string.key__default_epg_no), "");
        }
        // Button selection mirrors mChannel. On a tablet the switch is always shown and only the
        // 96 button is hidden with a single channel; on a phone the whole switch is hidden
        // instead.
        if (mChannel96Btn != null && mChannel99Btn != null && mChannelSwitch != null) {
            if ("99".equals(mChannel)) {
                mChannel99Btn.setSelected(true);
                mChannel96Btn.setSelected(false);
            } else if ("96".equals(mChannel)) {
                mChannel99Btn.setSelected(false);
                mChannel96Btn.setSelected(true);
            }
            if (Constants.isTablet) {
                mChannelSwitch.setVisibility(View.VISIBLE);
                if (mAvailableChannelList.size() > 1) {
                    mChannel96Btn.setVisibility(View.VISIBLE);
                } else {
                    mChannel96Btn.setVisibility(View.GONE);
                }
            } else {
                if (mAvailableChannelList.size() > 1) {
                    mChannelSwitch.setVisibility(View.VISIBLE);
                } else {
                    mChannelSwitch.setVisibility(View.GONE);
                }
            }
        }
        sendChannelRequest();
    }

    /**
     * Groups programmes into broadcast days running from 06:00 to 05:59:59 the next morning. For
     * example a programme starting 02:30 on 15/03 counts under "14/03", whose tab gets startTime
     * 14/03 06:00:00 and endTime 15/03 05:59:59. Each day's position is the index of its first
     * programme; entries whose start is not positive are skipped.
     */
    private void createDateList(List<EPG> epgList) {
        mDateList = new ArrayList<>();
        mEpgList = epgList;
        boolean isExist;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dayFormat = new SimpleDateFormat("E", Util.getCurrentLocale(getActivity()));

        for (int i = 0; i < epgList.size(); i++) {
            EPG epg = epgList.get(i);

            if (epg.getStart() > 0) {
                calendar.setTimeInMillis(epg.getStart());
                // programmes before 6am belong to the previous broadcast day
                if (calendar.get(Calendar.HOUR_OF_DAY) < 6) {
                    // Calendar is lenient by default, so day 0 rolls back to the last day of the
                    // previous month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                }
                // Day and month as "dd/MM", e.g. "05/03"; this string is the grouping key and
                // carries no year.
                String day = String.format("%1$02d/%2$02d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
                String weekDay = dayFormat.format(calendar.getTime());

                isExist = false;

                for (int j = 0; j < mDateList.size(); j++) {
                    EpgDate epgDate = mDateList.get(j);
                    if (epgDate.date.equals(day)) {
                        epgDate.count ++;
                        isExist = true;
                        mDateList.set(j, epgDate);
                        break;
                    }
                }

                if (!isExist) {
                    EpgDate epgDate = new EpgDate();
                    epgDate.date = day;
                    epgDate.description = weekDay.toUpperCase();
                    epgDate.count = 1;
                    epgDate.position = i;

                    calendar.set(Calendar.HOUR_OF_DAY, 6);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    epgDate.startTime = calendar.getTimeInMillis();

                    // The end is set on the following day, so consecutive days' ranges meet
                    // without a gap.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 5);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    epgDate.endTime = calendar.getTimeInMillis();

                    mDateList.add(epgDate);
                }
            }
        }

        // Tabs are rebuilt from the day list; setTabSelected and OnDateSelected read each tab's
        // tag back as an EpgDate.
        mEtv_epg.bindModel(mDateList);

    }

    /**
     * Shows the loading overlay and runs the request under the key "channelEPGRequest", the same
     * key onResume uses to reattach a listener.
     */
    private void sendChannelRequest() {
        if (mChannel != null) {
            mRl_epg_loading.setVisibility(View.VISIBLE);
            channelEPGRequest = new ChannelEPGRequest(mChannel, Util.getCurrentLanguage(getActivity()));
            getSolreBexSpiceManager().execute(channelEPGRequest, "channelEPGRequest", -1L, new ChannelEPGRequestListener());
        }
    }

    /**
     * Takes the first fully visible programme and, if its start lies outside the selected tab's
     * range, selects the first tab whose range contains it. When no item is fully visible (-1),
     * nothing changes.
     */
    private void setTabSelected() {
        EpgDate epgDate = (EpgDate) mEtv_epg.getTabAt(mEtv_epg.getSelectedTabPosition()).getTag();
        int position = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position != -1) {
            EPG epg = mEpgList.get(position);
            Calendar calendar = Calendar.getInstance();
            if (epg.getStart() < epgDate.startTime || epg.getStart() > epgDate.endTime) {
                for (int i = 0; i < mEtv_epg.getTabList().size(); i++) {
                    EpgDate newEpgDate = (EpgDate) mEtv_epg.getTabList().get(i).getTag();
                    if (epg.getStart() >= newEpgDate.startTime && epg.getStart() <= newEpgDate.endTime) {
                        mEtv_epg.getTabList().get(i).select();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps only the slugs "99" and "96", in the order they appear in the input.
     */
    private List<String> getAvailableChannels(List<Channels> channels) {
        List<String> result = new ArrayList<>();

        for (Channels c : channels){
            if ("99".equals(c.getSlug()) || "96".equals(c.getSlug())) {
                result.add(c.getSlug());
            }
        }
        return result;
    }

    /**
     * Acts when the list is idle, or when an earlier tab tap has already taken over scrolling. It
     * scrolls only if the first fully visible programme lies outside the selected day, so a tab
     * that already matches the visible item causes no scroll.
     */
    @Override
    public void OnDateSelected(int position) {
        if (!needToScroll || mRv_epg.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            needToScroll = false;
            EpgDate epgDate = (EpgDate) mEtv_epg.getTabAt(mEtv_epg.getSelectedTabPosition()).getTag();
            int firstItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstItemPosition != -1) {
                EPG epg = mEpgList.get(firstItemPosition);
                if (epg.getStart() < epgDate.startTime || epg.getStart() > epgDate.endTime) {
                    mRv_epg.smoothScrollToPosition(position);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        // Cancels the pending refresh so it does not fire while the fragment is paused.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.sendAppEventTracker(getActivity(), "EPG", "", "");
        // The user is rebuilt on each resume and handed to the existing adapter so rows use the
        // current user.
        mUser = new User(getContext());
        if (mEpgAdapter != null) mEpgAdapter.mUser = mUser;
        if (mRefreshTime != -1 && mChannel != null) {
            // Posts the refresh again for the time left until the live programme ends.
            mHandler.postDelayed(mRunnable,
                    Util.getTimeDifferent(mRefreshTime));
        }
        
        // With no requests waiting to launch, this reattaches to a request still in flight. If no
        // adapter was ever built but a request was made, it takes the cached result or reloads
        // from the network.
        if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            getSolreBexSpiceManager().addListenerIfPending(ChannelEPGResp.class, "channelEPGRequest", new ChannelEPGRequestListener());

            if (mEpgAdapter == null && channelEPGRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(channelEPGRequest, "channelEPGRequest", -1L, new ChannelEPGRequestListener());
            }

        }
    }

    private class ChannelEPGRequestListener implements RequestListener<ChannelEPGResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Hides the overlay and offers a retry, with a no-network message when offline and a
            // general error otherwise; retrying resends for the current channel.
            mRl_epg_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getContext())) {
                retry(getContext().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getContext().getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EpgFragment.this.sendChannelRequest();
                }
            }).show();
        }

        @Override
        public void onRequestSuccess(ChannelEPGResp channelEPGResp) {
            Util.Log("Morgan", "Success " + channelEPGResp.channel.getEpgs().toString());
            List<EPG> epgList = new ArrayList<EPG>();
            for (int i = 0; i < channelEPGResp.channel.getEpgs().size(); i++) {
                EPG epg = channelEPGResp.channel.getEpgs().get(i);
                if (epg.getEPGState() == EPG.EPGState.LIVE) {
                    epgList.add(0, epg);
                    mRefreshTime = epg.getEnd();
                    if (mHandler != null && mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }
                    mHandler.postDelayed(mRunnable,
                            Util.getTimeDifferent(mRefreshTime));
                } else if (epg.getEPGState() == EPG.EPGState.FUTURE) {
                    if (epgList.size() <= 0) {
                        epgList.add(0, new EPG());
                    }
                    epgList.add(epg);
                }
            }

            // A new adapter replaces any earlier one, and the day tabs are built from the same
            // list so tab positions line up with adapter rows.
            mEpgAdapter = new EpgAdapter(getActivity(), getSolreBexSpiceManager(), mUser, false, epgList, mRl_epg_loading, mChannel);
            mRv_epg.setAdapter(mEpgAdapter);
            createDateList(epgList);
            mRl_epg_loading.setVisibility(View.GONE);
        }
    }

    class OnSwitchChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A click on the button whose tag equals the current channel does nothing. With more
            // than one channel allowed, the click toggles between "99" and "96"; otherwise the
            // channel is reset to the preference default. Either way the guide is requested again.
            if (!mChannel.equals(v.getTag())) {
                if ("99".equals(mChannel) && mAvailableChannelList != null &&
                        mAvailableChannelList.size() > 1) {
                    mChannel = "96";
                    mChannel99Btn.setSelected(false);
                    mChannel96Btn.setSelected(true);
                } else if ("96".equals(mChannel) && mAvailableChannelList != null &&
                        mAvailableChannelList.size() > 1) {
                    mChannel = "99";
                    mChannel99Btn.setSelected(true);
                    mChannel96Btn.setSelected(false);
                } else {
                    mChannel = Util.getPreference(getActivity(), getActivity().getResources().getString(R.string.key__default_epg_no), "");
                }
                sendChannelRequest();
            }
        }
    }


}
