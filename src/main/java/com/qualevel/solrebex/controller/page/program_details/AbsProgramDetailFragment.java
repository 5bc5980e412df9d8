/*
 * Base fragment for a programme detail screen. It loads a programme by slug, picks an episode or
 * clip to play, asks for an HLS stream URL and passes it to a player view, and lists episodes and
 * clips in two tabs. The normal path is requestProgram, then ProgrammeRequestListener, which
 * stores adspec and posts init to the main thread; init calls retrieveVideo, VideoRequestListener
 * calls playVideo, and playVideo calls playerView.bindModel. Watch position is reported on pause,
 * on switching video and at playback start. Bookings and bookmarks each toggle through a request
 * and listener pair that updates the User and the views. Subclasses must assign the view fields
 * and call createPlayerView before onResume, which dereferences playerView.
 */
package com.qualevel.solrebex.controller.page.program_details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsListAdapter;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.ProgramDetailsAdapter;
import com.qualevel.solrebex.controller.network.now.request.VideoRequest;
import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.controller.network.viu.request.DeleteBookingRequest;
import com.qualevel.solrebex.controller.network.viu.request.ProgrammeRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertBookingRequest;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.now.network.NormalVideoResp;
import com.qualevel.solrebex.model.solrebex.ad.AbsAd;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.model.solrebex.network.DeleteChaseResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertChaseResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertWatchResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.SubtitleOption;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.player.PlayerOptionView;
import com.qualevel.solrebex.view.player.PlayerView;
import com.qualevel.solrebex.view.player.player_strategy.PlayerDeviceAbsAppStgy;
import com.qualevel.solrebex.view.player.player_strategy.PlayerModeVodStgy;
import com.qualevel.solrebex.view.program.ProgramDetailsTabView;
import com.qualevel.solrebex.view.program.ProgramInfoView2;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectExtra;

/**
 * Implements the player's event callbacks and the option overlay's click callbacks, so player
 * buttons and option choices land directly in this fragment.
 */
public abstract class AbsProgramDetailFragment extends AbsSpiceFragment
        implements PlayerView.PlayerViewEventListener, PlayerOptionView.OnOptionItemClickListener {

    /**
     * Slug of the programme to show. It is used for the programme request, as the bookmark target,
     * for the history lookup and in tracking events.
     */
    @InjectExtra(value = "programmesSlug", optional = true)
    protected String mProgrammesSlug;


    /**
     * Optional target episode. When it is set and is not the literal "Null", chooseEpisode looks
     * for it before anything else.
     */
    @InjectExtra(value = "episodeSlug", optional = true)
    protected String mEpisodeSlug;

    /**
     * Optional target clip. Besides choosing the clip to play, a usable value makes init open the
     * clips tab.
     */
    @InjectExtra(value = "clipSlug", optional = true)
    protected String mClipSlug;
    /**
     * Analytics source of the visit. It falls back to Direct in onViewCreated, and playVideo
     * switches it to ProgramDetail once a second video has been played from this screen.
     */
    @InjectExtra(value = "PROGRAMDETAIL_SOURCE_KEY", optional = true)
    protected AWSEventsAttribute.SourceType sourceType;

    /**
     * Set by init. Item clicks, playNextVideo and playVideo read it, so they rely on init having
     * run.
     */
    protected Programme mProgramme;

    /**
     * Playback offset handed to the player. The resume dialog overwrites it with the stored stop
     * position, and playVideo's posted runnable resets it to 0 after binding, so only the first
     * playback uses it.
     */
    @InjectExtra(optional = true, value = "startPosition")
    protected long startPosition = 0L;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The extra is optional, so a missing value is replaced here before any analytics
        // attribute is built.
        if (sourceType == null) {
            sourceType = AWSEventsAttribute.SourceType.Direct;
        }
        Util.setUserInterfaceLanguage(getActivity());
        Util.sendAppEventTracker(getActivity(), "ProgramDetail", mProgrammesSlug, "");
        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener(){

        @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ) {

                    // Reacts only to the key-up of back. When backPressed closed an overlay it
                    // returns true and consumes the event; otherwise false lets the activity
                    // handle back as usual.
                    return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) ? backPressed() : false;
                 }
    });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.setUserInterfaceLanguage(getActivity());
        super.onCreate(savedInstanceState);
        // A User is built here and rebuilt in onResume, so login state is read fresh each time the
        // fragment comes back to the front.
        user = new User(getContext());
    }

    @Override
    public void onResume() {
        user = new User(getContext());
        playerView.playerOnResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        Util.Log("Vincent","detail fragment onPause");
        // Saves the current position as watch history before the player pauses. sendWatchRequest
        // does nothing for a logged-out user or while no episode is chosen.
        sendWatchRequest(playingEpisode, playerView.getLastWatchedPosition());
        playerView.playerOnPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Util.Log("Vincent","detail fragment ondestroy");
        // Stops and releases the player and detaches it from its container before the fragment
        // goes away.
        destroyPlayerView();
        super.onDestroy();
    }

    /////////////////////////////////////////
    // program request
    /////////////////////////////////////////
    protected void requestProgram(){
        // Uses the cache key "programmeRequest" with a -1L cache duration. The response goes to
        // ProgrammeRequestListener, which posts init to the main thread.
        ProgrammeRequest programmeRequest = new ProgrammeRequest(mProgrammesSlug);
        getSolreBexSpiceManager().execute(programmeRequest, "programmeRequest", -1L, new ProgrammeRequestListener());
    }




    /**
     * Undoes one layer per back press: the option overlay closes first, then fullscreen is left,
     * and only then is back passed on to the activity.
     */
    private boolean backPressed(){
        Util.Log("Vincent","back pressed");
        if(mPlayerOptionView.getVisibility() == View.VISIBLE){
            mPlayerOptionView.setVisibility(View.GONE);
            return true;
        }else if(playerView.getFullScreen()){
            playerView.toggleFullScreen();
            return true;
        } else {
            return false;
        }
    }

    ////////////////////////////////////////////////////////////
    // PLAYER ACTIONS
    ///////////////////////////////////////////////////////////
    protected User user;
    protected PlayerView playerView;
    protected PlayerModeVodStgy playerModeVodStgy ;
    /**
     * Builds the player with the VOD strategy and wires its device strategy to playerControlView,
     * so playerControlView must already be set. It then fills the container with the player and
     * registers this fragment as the event listener. The cast throws a ClassCastException if the
     * device strategy is not a PlayerDeviceAbsAppStgy.
     */
    protected void createPlayerView() {
        playerView =  new PlayerView(getContext());
        playerModeVodStgy = new PlayerModeVodStgy(playerView);
        playerView.setStgy(playerModeVodStgy);

        ((PlayerDeviceAbsAppStgy)playerModeVodStgy.playerDeviceStgy).setControlView(playerControlView);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(lp);
        rl_playerView_container.addView(playerView);

        playerView.setPlayerViewEventListener(this);
    }

    /**
     * Counterpart of createPlayerView. playerView must exist here, because onDestroy calls this
     * without a null check.
     */
    private void destroyPlayerView() {
        playerView.stopPlayer();
        playerView.playerOnDestory();
        rl_playerView_container.removeView(playerView);
    }
    Boolean isSaveToDestroy = true;

    public Boolean getIsSaveToDestroy() {
        return isSaveToDestroy;
    }

    /**
     * Binds a loaded programme to the screen: the info view, the bookmark and notification
     * buttons, two tabs with item counts, the list adapter and the tab switching. It starts
     * playback only when no dialog is pending.
     */
    protected void init(Programme programme) {
        // allowPlay turns false when chooseEpisode returns null. That happens when a resume or
        // play-next dialog is showing (its buttons start playback themselves) or when the
        // programme has no videos. For example, a logged-in user with resumable history sees the
        // dialog, playingEpisode becomes the first episode only so the list can highlight it, and
        // nothing streams until a button is tapped.
        boolean allowPlay = true;
        playingEpisode = chooseEpisode(programme);
        if(playingEpisode == null){
            playingEpisode = defaultVideo(programme);
            allowPlay = false;
        }

        mProgramme = programme;

        view_programInfo.bindModel(programme, user);
        view_programInfo.setBookmarkClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bookmarks the programme named by the extra slug, not by
                        // programme.getSlug().
                        onBookMarkProgram(mProgrammesSlug);
                    }
                }
        );
        // The bookmark icon reflects the locally stored chase list, and only for a logged-in user.
        if (user.isLogined()) {
            updateBookmarkStatus(user.chaseIsExist(programme.getSlug()));
        }

        view_programInfo.setNextEpisodeNotificationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the EPG entry of the next airing, which addNotification reads
                // back. With no tag there is nothing to book, so the tap is ignored.
                if (v.getTag() != null) {
                    addNotification();
                }
            }
        });

        // Create layout
        recyclerView.setHasFixedSize(true);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Tab
        tabLayout.removeAllTabs();
        // Tab order fixes the positions: 0 is episodes and 1 is clips. tabCount, the adapter type
        // passed as tab.getPosition(), and isDirectToClips selecting index 1 all depend on this
        // order.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.general__episodes)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.general__clips)));

        // Counts shown in each tab, in tab order. For example, 12 episodes and 3 clips give "12"
        // and "3".
        List<String> tabCount = new ArrayList<String>();
        tabCount.add(String.valueOf(programme.getEpisodes().size()));
        tabCount.add(String.valueOf(programme.getClips().size()));


        // Each tab gets a custom view with its title and count. A failure is logged and that tab
        // keeps its default look.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            try {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                ProgramDetailsTabView programDetailsTabView = new ProgramDetailsTabView(getContext());
                programDetailsTabView.bindModel(String.valueOf(tabLayout.getTabAt(i).getText()), tabCount.get(i));
                tab.setCustomView(programDetailsTabView);
            } catch (Exception ex) {
                Util.Log("Error", ex.getMessage());
            }
        }


        // Adapter for the episodes tab. The slug callback reads playingEpisode each time it is
        // asked, so after playingEpisode changes, notifyDataSetChanged is enough to move the
        // highlight.
        adapter = new ProgramDetailsAdapter(getContext(), 0, new ProgramDetailsAdapter.ProgramDetailsAdapterListener() {
            @Override
            public String getSelectedVideoSlug() {
                return playingEpisode.getSlug();
            }
        }, programme, user);
        // The subclass may wrap the list adapter, for example with ad rows, before it is attached.
        // Clicks are still wired to the inner adapter.
        recyclerView.setAdapter(setAdAdapter(0, adapter));
        setItemClickListener(adapter);



        // Adapters are cached by tab position in adapterHashMap, so returning to a tab reuses its
        // adapter. The adapter field always points at the visible tab's adapter, which item clicks
        // and playNextVideo refresh. Exceptions during selection are swallowed.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_underlinetabview_title);
                    tv.setTypeface(null, Typeface.BOLD);

                    if(adapterHashMap == null) {
                        adapterHashMap = new HashMap<>();
                    }
                    if (adapterHashMap.containsKey(tab.getPosition())) {
                        adapter = adapterHashMap.get(tab.getPosition());
                    } else {
                        adapter = new ProgramDetailsAdapter(getContext(), tab.getPosition(), new ProgramDetailsAdapter.ProgramDetailsAdapterListener() {
                            @Override
                            public String getSelectedVideoSlug() {
                                return playingEpisode.getSlug();
                            }
                        }, programme, user);
                        adapterHashMap.put(tab.getPosition(), adapter);
                    }

                    recyclerView.setAdapter(setAdAdapter(tab.getPosition(), adapter));
                    setItemClickListener(adapter);
                } catch (Exception ex) {
                    ;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_underlinetabview_title);
                tv.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });


        // Selecting index 1 triggers onTabSelected, which swaps in the clips adapter.
        if (isDirectToClips()) {
            tabLayout.getTabAt(1).select();
        }
        // Playback starts here only when chooseEpisode returned a video without showing a dialog.
        if(allowPlay){
            retrieveVideo(playingEpisode);
        }

    }

    /**
     * A logged-out user is sent to the phone or tablet login activity, chosen by
     * Constants.isTablet. A logged-in user gets a progress bar, and the booking for the tagged EPG
     * is toggled: removed if it already exists locally, added otherwise. The request listeners
     * hide the progress bar again.
     */
    private void addNotification() {



        if (!(user.isLogined())) {
            Intent intent;
            if (!Constants.isTablet) {
                intent = new Intent(getContext(), LoginActivity.class);
            } else {
                intent = new Intent(getContext(), TabLoginActivity.class);
            }
            intent.putExtra("path", "Null");
            getContext().startActivity(intent);
        } else {
            view_programInfo.showProgressBar(true);
            EPG epg = (EPG) view_programInfo.iv_next_episode_notification.getTag();
            if (user.bookingIsExist(epg.getSlug())) {
                sendDeleteBookingRequest(epg.getSlug());
            } else {
                sendUpsertBookingRequest(epg.getSlug());
            }
        }
    }

    private void sendDeleteBookingRequest(String slug) {
        DeleteBookingRequest deleteBookingRequest = new DeleteBookingRequest(slug, user.userId);
        // On success, DeleteBookingRequestListener removes the booking locally and unselects the
        // icon.
        getSolreBexSpiceManager().execute(deleteBookingRequest, "deleteBookingRequest", -1L, new DeleteBookingRequestListener(slug));
    }

    private void sendUpsertBookingRequest(String slug) {
        // A booking is only sent when notifications are enabled. Otherwise the settings dialog
        // opens and the progress bar is hidden here, because no listener will run to hide it.
        if (Util.isNotificationEnabled(getContext())) {
            UpsertBookingRequest upsertBookingRequest = new UpsertBookingRequest(slug, user.userId);
            getSolreBexSpiceManager().execute(upsertBookingRequest, "upsertBookingRequest", -1L, new UpsertBookingRequestListener(slug));
        } else {
            Util.displayDirectNotificationSettingDialog(getContext());
            view_programInfo.showProgressBar(false);
        }
    }

    private boolean isDirectToEpisode(){
        // Null, the empty string and the literal "Null" all count as "no target episode";
        // isDirectToClips applies the same rule to clips.
        return mEpisodeSlug != null && !mEpisodeSlug.equals("") && !mEpisodeSlug.equals("Null");
    }

    private boolean isDirectToClips() {
        return mClipSlug != null && !mClipSlug.equals("") && !mClipSlug.equals("Null") ;
    }

    /**
     * Order of choice: the target episode slug, else the target clip slug, then for a logged-in
     * user a resume or play-next prompt from history, and finally defaultVideo. Because of the
     * else-if, an episode slug that is not found skips the clip check entirely. For example, an
     * episode slug that matches nothing, together with a valid clip slug, falls through to
     * history. The method returns null whenever it shows a dialog, whose buttons call
     * retrieveVideo themselves.
     */
    private Episode chooseEpisode(final Programme programme) {
        if (isDirectToEpisode()) {
            for (Episode episode : programme.getEpisodes()) {
                if (episode.getSlug().equals(mEpisodeSlug)) {
                    return episode;
                }
            }
        } else if (isDirectToClips()) {
            for (Episode clip : programme.getClips()) {
                if(clip.getSlug().equals(mClipSlug)){
                    return  clip;
                }
            }
        }

        if(user.isLogined() ){
            Util.Log("Vincent","choose video is logined");
            // The newest history entry for this programme decides which prompt, if any, appears.
            final History lastWatchedHistory = user.getLatestHistoryEpisodeInProgramme(mProgrammesSlug);
            if(lastWatchedHistory != null){
                Util.Log("Vincent","choose video 111");
                if(lastWatchedHistory.shouldPromptResume()){
                    Util.Log("Vincent","choose video 222");
                    AlertDialog skipDialog = new AlertDialog.Builder(getContext()).create();
                    // The dialog cannot be cancelled because init skipped retrieveVideo.
                    // Dismissing it without a choice would leave nothing playing.
                    skipDialog.setCancelable(false);
                    skipDialog.setTitle(getResources().getString(R.string.popup__player_resume_msg));
                    skipDialog.setMessage(lastWatchedHistory.video.getEpisodeNameU3());
                    skipDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.popup__player_resume_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AbsProgramDetailFragment.this.startPosition = lastWatchedHistory.last_stop_at;
                                    Util.Log("vincent","resume to position "+startPosition);
                                    // Only the episode list is searched for the history video. If
                                    // it is not found, playback falls back to defaultVideo from
                                    // position 0.
                                    Episode resumeVideo = AbsProgramDetailFragment.this.getVideoByHistoryVideo(lastWatchedHistory.video,programme);
                                    if (resumeVideo == null) {
                                        AbsProgramDetailFragment.this.startPosition = 0;
                                        resumeVideo = AbsProgramDetailFragment.this.defaultVideo(programme);
                                    }
                                    AbsProgramDetailFragment.this.retrieveVideo(resumeVideo);
                                // retrieveVideo changed playingEpisode, so the list is refreshed
                                // to move the highlight to the resumed episode.
                                adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                    skipDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.popup__player_resume_skip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // defaultVideo gives the same video init already put in
                                    // playingEpisode, so the highlight is already right and no
                                    // refresh is needed.
                                    retrieveVideo(AbsProgramDetailFragment.this.defaultVideo(programme));
                                    dialog.dismiss();
                                }
                            });
                    skipDialog.show();
                    return null;
                }else if(lastWatchedHistory.shouldPromptPlayNext()){
                    final Episode nextVideo = getNextVideo(lastWatchedHistory.video,programme);
                        if (nextVideo != null) {
                            AlertDialog skipDialog = new AlertDialog.Builder(AbsProgramDetailFragment.this.getContext()).create();
                            skipDialog.setCancelable(false);
                            skipDialog.setTitle(getResources().getString(R.string.popup__player_resume_msg));

                            skipDialog.setMessage(lastWatchedHistory.video.getEpisodeNameU3());
                            skipDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.popup__player_resume_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            retrieveVideo(nextVideo);
                                            adapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    });
                            skipDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.popup__player_resume_skip),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            retrieveVideo(AbsProgramDetailFragment.this.defaultVideo(programme));
                                            dialog.dismiss();
                                        }
                                    });
                            skipDialog.show();
                            return null;
                        }
                    }
                }
            }
        return defaultVideo(programme);
    }
    /**
     * Returns the first episode, else the first clip, else null. For example, a programme with no
     * episodes and two clips gives the first clip, and an empty programme gives null, which leaves
     * playingEpisode null so that onRetryClicked reloads the programme.
     */
    private Episode defaultVideo(Programme programme){
        Episode video = null;
        if (programme.getEpisodes().size() > 0) {
            video = programme.getEpisodes().get(0);
        } else if(programme.getClips().size()>0){
            video = programme.getClips().get(0);
        }
        return video;
    }
    // Returns the episode listed just before refEpisode, or the last listed one when refEpisode isn't found
    private Episode getNextVideo(Episode refEpisode,Programme programme) {
        Episode nextEpisode = null;
        // Only episodes have a next video. For a clip this returns null, so playNextVideo shows an
        // error and playVideo tells the player there is no next. For episodes [A, B, C]: B gives
        // A, A gives null, and a slug not in the list gives C.
        if (refEpisode.isEpisode()) {
            for (int i = 0; i < programme.getEpisodes().size(); i++) {
                Episode episode = programme.getEpisodes().get(i);
                if (refEpisode.getSlug().equals(episode.getSlug())) {
                    return nextEpisode;
                } else {
                    nextEpisode = episode;
                }
            }
            return nextEpisode;
        }
        return null;
    }
    /**
     * Matches by slug within the episode list only. A history entry for a clip or a removed
     * episode gives null.
     */
    private Episode getVideoByHistoryVideo(Episode historyVideo, Programme programme){
        for(int i = 0; i < programme.getEpisodes().size() ; i++){
            Episode episode = programme.getEpisodes().get(i);
            if(historyVideo.getSlug().equals(episode.getSlug())){
                return episode;
            }
        }
        return null;

    }

    protected Episode playingEpisode; // the latest selected video  ,suppose have only one player, play a video per time
    /**
     * Previous video when the user switches. Once it is set, playVideo reports the source as
     * ProgramDetail and builds prevSlug as "/" + programme slug + "#" + previous slug.
     */
    private Episode lastEpisode;
    protected ProgramDetailsAdapter adapter;
    /**
     * Created on the first tab selection and filled one tab position at a time.
     */
    protected HashMap<Integer, ProgramDetailsAdapter> adapterHashMap;
    /**
     * viewType arrives as an Object and is read as an int through toString. A click on an episode
     * or clip saves the current position, remembers the current video as lastEpisode, stops the
     * player and requests the new stream. "Play all" switches to the last listed episode without
     * saving the position, and refreshes the list.
     */
    public void setItemClickListener(final ProgramDetailsAdapter adapter) {
        adapter.setOnItemClickListener(new AbsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object viewType, Object data) {
                int type = Integer.parseInt(viewType.toString());
                switch (type) {
                    case ProgramDetailsAdapter.EPISODE_VIEWHOLDER:
                        Log.v("Vincent", "EPISODE_VIEWHOLDER");
                        sendWatchRequest(playingEpisode, playerView.getLastWatchedPosition());
                        lastEpisode = playingEpisode;
                        playingEpisode = (Episode) data;
                        playerView.stopPlayer();
                        retrieveVideo((Episode) data);
                        break;
                    case ProgramDetailsAdapter.CLIP_VIEWHOLDER:
                        sendWatchRequest(playingEpisode, playerView.getLastWatchedPosition());
                        Log.v("Vincent", "EPISODE_VIEWCLIP_VIEWHOLDERHOLDER");
                        lastEpisode = playingEpisode;
                        playingEpisode = (Episode) data;
                        playerView.stopPlayer();
                        retrieveVideo((Episode) data);
                        break;
                    case ProgramDetailsAdapter.PLAYALL_VIEWHOLDER:
                        lastEpisode = playingEpisode;
                        // Play all starts from the last element of the list. Each playNextVideo
                        // then steps toward index 0 through getNextVideo.
                        playingEpisode = mProgramme.getEpisodes().get(mProgramme.getEpisodes().size() - 1);
                        playerView.stopPlayer();
                        retrieveVideo(playingEpisode);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }





    //////////////////////////////////////////////
    //send watch request
    //////////////////////////////////////////////
    private void sendWatchRequest(Episode episode, long duration) {
        Util.Log("Vincent","send watch request "+user.isLogined()+" "+episode);
        if(!user.isLogined() || episode == null ){
            return ;
        }
        Util.Log("Vincent","send watch request "+duration);
        Calendar calendar = Calendar.getInstance();
        user.addHistories(episode, duration, calendar.getTimeInMillis());
        sendUpsertWatchRequest(episode.getSlug(), calendar.getTimeInMillis(), duration, false);
    }

    /**
     * The phone user has no bearer token, so the phone's own route carries the call: no
     * Authorization header (the API takes the signed-in phone user) and a nonce signed with the
     * user id, as the booking requests of this page do.
     */
    private void sendUpsertWatchRequest(final String slug, final long lastWatchOn, final long duration, boolean isResend) {
        // Unix time in seconds, computed as milliseconds divided by 1000. The nonce is built from
        // this value, the slug and the user id, so the same ts string must be used in the request.
        final String ts = String.valueOf(System.currentTimeMillis() / 1000);
        RetrofitSpiceRequest<UpsertWatchResp, SolreBexAPIInterface> upsertWatchRequest = new RetrofitSpiceRequest<UpsertWatchResp, SolreBexAPIInterface>(UpsertWatchResp.class, SolreBexAPIInterface.class) {
            @Override
            public UpsertWatchResp loadDataFromNetwork() throws Exception {
                return getService().upsertWatch(slug, lastWatchOn, duration, ts, Util.getNonce(ts, slug, user.userId));
            }
        };
        // One cache key per position: RoboSpice joins a request to a pending one with the same key,
        // which would drop the position sent while an earlier one is still under way.
        getSolreBexSpiceManager().execute(upsertWatchRequest, "upsertWatchRequest" + slug + lastWatchOn + duration, -1L, new UpsertWatchRequestListener(slug, lastWatchOn, duration, isResend));
    }


    ///////////////////////////////////////////////
    //Video request
    //////////////////////////////////////////////
    protected VideoRequest videoRequest;
    /**
     * Sets playingEpisode before any check, so the retry button and the list highlight refer to
     * this video even when playback is blocked. Off Wi-Fi, with the mobile-data preference off,
     * only an error is shown. Otherwise a VideoRequest is built from the stored endpoint, a call
     * reference, the product id and the session, and its result goes to VideoRequestListener.
     */
    private void retrieveVideo(final Episode episode) {
        playingEpisode = episode;
        if (!Util.isWIFINetwork(getContext()) && !Util.getBoolean(getContext(),getResources().getString(R.string.sp__mobiledata))){
            playerView.displayError(getResources().getString(R.string.video__not_allow_3g_msg),true,"");
            return ;
        }

        // Cancels the previous stream request, so a late answer for an earlier selection cannot
        // start the wrong video.
        if(videoRequest != null){
            getNowSpiceManager().cancel(videoRequest);
        }
        videoRequest = new VideoRequest(
                Util.getPreference(getContext(), getResources().getString(R.string.key__videoendpoint), ""),
                Util.getCallReferenceNumber(),
                episode.getProductId(), "prod",
                "", "",
                Util.getSession(getContext()),
                "HLS");
        getNowSpiceManager().execute(videoRequest, "videoReqest", -1L, new VideoRequestListener());
    }

    /**
     * Returns the adapter actually set on the list for the given tab position, which may wrap
     * pdAdapter.
     */
    protected abstract RecyclerView.Adapter setAdAdapter(int position, ProgramDetailsAdapter pdAdapter);

    private class VideoRequestListener implements RequestListener<NormalVideoResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Both branches show the same no-network message; only the online case also passes the
            // exception message as detail.
            spiceException.printStackTrace();

            if (!Util.isOnline(getContext())) {
                playerView.displayError(getContext().getResources().getString(R.string.popup__no_network), true,"");
            } else {
                playerView.displayError(getContext().getResources().getString(R.string.popup__no_network), true,spiceException.getMessage());
            }
        }

        @Override
        public void onRequestSuccess(NormalVideoResp videoResp) {
            // Plays the first adaptive HLS URL when the whole chain is present. A response code
            // equal to the geo-check-fail string shows the geo-block message instead; any other
            // outcome shows the not-allowed-to-broadcast error with the detail "Fail to get HLS
            // link".
            if (videoResp != null && videoResp.getAsset() != null && videoResp.getAsset().getHls() != null && videoResp.getAsset().getHls().getAdaptive() != null) {
                playVideo(videoResp.getAsset().getHls().getAdaptive().get(0));
            } else if (videoResp != null && getContext().getString(R.string.key__geo_check_fail).equals(videoResp.getResponseCode())) {
                playerView.displayError(getContext().getResources().getString(R.string.video__geo_block),false,"");
            }else{
                playerView.displayError(getContext().getResources().getString(R.string.key__not_allow_to_broadcast), true,"Fail to get HLS link");
            }
        }
    }

    /**
     * Ad settings from the programme response. playVideo passes them to the player only for
     * episodes, and setSponsorAd takes the ad id from them.
     */
    protected AdSpec adspec;

    /**
     * Records the start of playback, builds the analytics attribute, then binds the player inside
     * a runnable posted to the main looper, so the view work runs on the UI thread whichever
     * thread calls this.
     */
    protected void playVideo(final String videoUrl) {
        sendWatchRequest(playingEpisode, 1);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String prevSlug = "";
        if(lastEpisode != null){
            sourceType = AWSEventsAttribute.SourceType.ProgramDetail;
            prevSlug = "/" + mProgramme.getSlug()+"#"+lastEpisode.getSlug();
        }

        final AWSEventsAttribute attribute = new AWSEventsAttribute(user, mProgramme, playingEpisode, sourceType, prevSlug);


        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isEpisode = playingEpisode.isEpisode();
                // Clips get no ad spec and no mid-roll breaks. The next-video flag comes from
                // getNextVideo, so it is always false for clips.
                playerView.bindModel(playingEpisode.getEpisodeNameU3(), false, videoUrl, playingEpisode.getSubtitleOption(), startPosition, isEpisode ? adspec : null, isEpisode ? playingEpisode.getMidroll_adbreaks() : null, getNextVideo(playingEpisode, mProgramme) != null, playingEpisode.getDuration(),false, attribute);
                Util.sendAppEventTracker(getActivity(),"onProgramPlay",mProgrammesSlug,"");
                // Reset after the first bind so later videos start from the beginning.
                startPosition = 0;
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Keeps the original arguments, so a resend carries exactly the same watch record.
     */
    private class UpsertWatchRequestListener implements RequestListener<UpsertWatchResp> {
        long lastWatchOn;
        long duration;
        String slug;
        boolean isResend;

        public UpsertWatchRequestListener(String slug, long lastWatchOn, long duration, boolean isResend) {
            this.duration = duration;
            this.lastWatchOn = lastWatchOn;
            this.slug = slug;
            this.isResend = isResend;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Resent once, unless the session has expired. The retry reuses the original watch time
            // and position, so the stored record reflects when the video was watched, not when the
            // resend happened.
            if (!Util.spaceExceptionHandling(spiceException, getContext(), user) && !isResend) {
                sendUpsertWatchRequest(slug, lastWatchOn, duration, true);
            }
        }

        @Override
        public void onRequestSuccess(UpsertWatchResp upsertWatchResp) {
            // Success needs no further work, because the history entry was already added locally
            // in sendWatchRequest.
            Log.v("manman", "upsertWatchResp: " + upsertWatchResp);
        }
    }

    /**
     * Handles the result of adding a booking; the progress bar started by addNotification is
     * hidden on both success and failure.
     */
    private class UpsertBookingRequestListener implements RequestListener<UpsertBookingResp> {
        private String mSlug;

        public UpsertBookingRequestListener(String slug) {
            mSlug = slug;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            view_programInfo.showProgressBar(false);
            if (!Util.isOnline(getContext())) {
                // Offline, a retry dialog is offered. Online, the shared handler gets the
                // exception first, and the generic error and retry are shown only when it returns
                // false.
                retry(getResources().getString(R.string.popup__no_network));
            } else if (!Util.spaceExceptionHandling(spiceException, getContext(), user)) {
                retry(getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(final String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view_programInfo.showProgressBar(true);
                            // The retry re-runs the notification check through
                            // sendUpsertBookingRequest, so disabled notifications open the
                            // settings dialog instead.
                            sendUpsertBookingRequest(mSlug);
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(UpsertBookingResp upsertBookingResp) {
            view_programInfo.showProgressBar(false);
            // Local state changes only when the server reports success and the user's booking list
            // exists. Then the icon is selected and the home screen widget is refreshed.
            if (upsertBookingResp != null && upsertBookingResp.result != null && upsertBookingResp.result.isSuccess()) {
                if (user.bookings != null) {
                    // The slug stored locally is read again from the view's tag at response time,
                    // not taken from mSlug.
                    EPG bookingEvent = (EPG) view_programInfo.iv_next_episode_notification.getTag();

                    user.addBookings(bookingEvent.getSlug());
                    view_programInfo.iv_next_episode_notification.setSelected(true);
                    ProgramWidgetProvider.updateWidget(getContext());
                }
            }
        }
    }

    /**
     * Mirror of UpsertBookingRequestListener for removal: same failure and retry flow, and on
     * success the booking is removed and the icon unselected.
     */
    private class DeleteBookingRequestListener implements RequestListener<DeleteBookingResp> {
        String mSlug;

        public DeleteBookingRequestListener(String slug) {
            mSlug = slug;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            view_programInfo.showProgressBar(false);

            if (!Util.isOnline(getContext())) {
                retry(getResources().getString(R.string.popup__no_network));
            } else if (!Util.spaceExceptionHandling(spiceException, getContext(), user)) {
                retry(getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(final String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view_programInfo.showProgressBar(true);
                            sendDeleteBookingRequest(mSlug);
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(DeleteBookingResp deleteBookingResp) {

            view_programInfo.showProgressBar(false);

            if (deleteBookingResp != null && deleteBookingResp.result != null && deleteBookingResp.result.isSuccess()) {
                if (user.bookings != null) {
                    EPG bookingEvent = (EPG) view_programInfo.iv_next_episode_notification.getTag();
                    user.removeBookings(bookingEvent.getSlug());
                    view_programInfo.iv_next_episode_notification.setSelected(false);
                    ProgramWidgetProvider.updateWidget(getContext());
                }
            }
        }
    }

    /**
     * Three cases: a logged-out user goes to login, an existing bookmark is removed directly, and
     * a new bookmark first asks through a dialog whether to notify.
     */
    private void onBookMarkProgram(String programSlug) {
        if (!user.isLogined()) {
            openLoginPage();
        } else if (user.chaseIsExist(programSlug)) {
            Util.sendAppEventTracker(getActivity(),"onClickRemoveFavouriteBtn",programSlug,"");
            sendDeleteChaseRequest(programSlug);
        } else {
            showBookmarkDialog(programSlug);
        }
    }

    /**
     * Like the watch request: the phone's route, with no bearer token.
     */
    private void sendDeleteChaseRequest(final String programSlug) {
        final String ts = String.valueOf(System.currentTimeMillis() / 1000);
        RetrofitSpiceRequest<DeleteChaseResp, SolreBexAPIInterface> deleteChaseRequest = new RetrofitSpiceRequest<DeleteChaseResp, SolreBexAPIInterface>(DeleteChaseResp.class, SolreBexAPIInterface.class) {
            @Override
            public DeleteChaseResp loadDataFromNetwork() throws Exception {
                return getService().deleteChase(programSlug, ts, Util.getNonce(ts, programSlug, user.userId));
            }
        };
        // On success, DeleteChaseRequestListener removes the chase locally and clears both
        // bookmark icons.
        getSolreBexSpiceManager().execute(deleteChaseRequest, "deleteChaseRequest", -1L, new DeleteChaseRequestListener(programSlug));
    }

    /**
     * Called when a logged-out user taps bookmark. The subclass chooses which login screen to
     * open.
     */
    protected abstract void openLoginPage();

    /**
     * Adds a bookmark, with notify_before_start carrying the user's choice from
     * showBookmarkDialog.
     */
    private void sendUpsertChaseRequest(final String slug, final boolean notify_before_start) {
        // The phone's route, with no bearer token; it also carries the notify choice, which the
        // token route has no field for.
        final String ts = String.valueOf(System.currentTimeMillis() / 1000);
        RetrofitSpiceRequest<UpsertChaseResp, SolreBexAPIInterface> upsertChaseRequest = new RetrofitSpiceRequest<UpsertChaseResp, SolreBexAPIInterface>(UpsertChaseResp.class, SolreBexAPIInterface.class) {
            @Override
            public UpsertChaseResp loadDataFromNetwork() throws Exception {
                return getService().upsertChase(slug, notify_before_start, ts, Util.getNonce(ts, slug, user.userId));
            }
        };

        getSolreBexSpiceManager().execute(upsertChaseRequest, "upsertChaseRequest", -1L, new UpsertChaseRequestListener(slug, notify_before_start));
    }

    /**
     * Failure handling differs from the booking listeners: only the offline case offers a retry,
     * and online errors go to the shared handler without a retry dialog.
     */
    private class UpsertChaseRequestListener implements RequestListener<UpsertChaseResp> {
        String programSlug;
        boolean notify_before_start;

        public UpsertChaseRequestListener(String programSlug, boolean notify_before_start) {
            this.programSlug = programSlug;
            this.notify_before_start = notify_before_start;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            if (!Util.isOnline(getContext())) {
                String title = getString(R.string.popup__no_network);
                AlertDialog.Builder builder = Util.showRetryAlertDialog(getContext(), title);
                builder.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry that asks for notifications checks the system setting again,
                        // because it may have changed since the first attempt.
                        if (notify_before_start) {
                            if (Util.isNotificationEnabled(getContext())) {
                                sendUpsertChaseRequest(programSlug, notify_before_start);
                            } else {
                                Util.displayDirectNotificationSettingDialog(getContext());
                            }
                        } else {
                            sendUpsertChaseRequest(programSlug, notify_before_start);
                        }
                    }
                }).show();
            } else {
                Util.spaceExceptionHandling(spiceException, getContext(), user);
            }
        }

        @Override
        public void onRequestSuccess(UpsertChaseResp upsertChaseResp) {
            Log.v("manman", "upsertChaseResp: " + upsertChaseResp);
            // On success, the chase is stored locally with its notify flag and both bookmark icons
            // turn on. Nothing changes if the user's chase list is null.
            if (upsertChaseResp != null && upsertChaseResp.result != null && upsertChaseResp.result.isSuccess()) {
                if (user.chases != null) {
                    user.addChases(programSlug, notify_before_start);

                    updateBookmarkStatus(true);
                }
            }
        }
    }

    /**
     * "No" bookmarks without notifications. "OK" bookmarks with notifications only when they are
     * enabled; otherwise the settings dialog opens and this dialog stays up. The dialog cannot be
     * cancelled, so one of the two buttons must be tapped.
     */
    private void showBookmarkDialog(final String programSlug) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = layoutInflater.inflate(R.layout.dialog_addedtofavorite, null);
        alertDialogBuilder.setView(dialoglayout);

        TextView tv_addedtofavorite_no = (TextView) dialoglayout.findViewById(R.id.tv_addedtofavorite_no);
        TextView tv_addedtofavorite_ok = (TextView) dialoglayout.findViewById(R.id.tv_addedtofavorite_ok);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        tv_addedtofavorite_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.sendAppEventTracker(getActivity(),"onClickFavouriteBtn",programSlug,"NO");
                sendUpsertChaseRequest(programSlug, false);
                alertDialog.dismiss();
            }
        });
        tv_addedtofavorite_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isNotificationEnabled(getContext())) {
                    Util.sendAppEventTracker(getActivity(),"onClickFavouriteBtn",programSlug,"YES");
                    sendUpsertChaseRequest(programSlug, true);
                    alertDialog.dismiss();
                } else {
                    Util.displayDirectNotificationSettingDialog(getContext());
                }
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Handles removal of a bookmark. Only the offline case offers a retry, and on success the
     * chase is removed locally and both icons turn off.
     */
    private class DeleteChaseRequestListener implements RequestListener<DeleteChaseResp> {
        String programSlug;

        public DeleteChaseRequestListener(String programSlug) {
            this.programSlug = programSlug;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            if (!Util.isOnline(getContext())) {
                String title = getString(R.string.popup__no_network);
                AlertDialog.Builder builder = Util.showRetryAlertDialog(getContext(), title);
                builder.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDeleteChaseRequest(programSlug);
                    }
                }).show();
            } else {
                Util.spaceExceptionHandling(spiceException, getContext(), user);
            }
        }

        @Override
        public void onRequestSuccess(DeleteChaseResp deleteChaseResp) {
            Log.v("manman", "deleteChaseResp: " + deleteChaseResp);
            if (deleteChaseResp != null && deleteChaseResp.result != null && deleteChaseResp.result.isSuccess()) {
                if (user.chases != null) {
                    user.removeChases(programSlug);
                    updateBookmarkStatus(false);
                }
            }
        }
    }

    /**
     * Keeps the info view and the player's control bar in the same bookmark state.
     */
    public void updateBookmarkStatus(boolean isbookmarked) {
        view_programInfo.setBookmarkStatus(isbookmarked);
        playerControlView.updateBookmarked(isbookmarked);
    }

    /////////////////////////////////////////////
    //abstract method
    ////////////////////////////////////////

    protected abstract void onAdLoadedAction(LinearLayout adContainer, PublisherAdView adView);
    ////////////////////////////////////////////////////////
    //////////////////view objects
    ///////////////////////////////////////////////////////
    protected RelativeLayout rl_playerView_container;
    /**
     * These view fields are never assigned in this class. Subclasses must set them before init,
     * createPlayerView or any listener touches them.
     */
    protected TabLayout tabLayout;
    protected RecyclerView recyclerView;
    protected ProgramInfoView2 view_programInfo;
    protected PlayerControlView playerControlView;
    protected PlayerOptionView mPlayerOptionView ;
    ///////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////
    //Programme request handling
    /////////////////////////////////////////////////////////////
    private class ProgrammeRequestListener implements RequestListener<ProgrammeResp> {

        /**
         * Every failure offers a retry; only the message depends on connectivity.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            if (!Util.isOnline(getContext())) {
                retry(getString(R.string.popup__no_network));
            } else {
                retry(getString(R.string.general_cms_error));
            }
        }

        /**
         * The retry repeats requestProgram: same cache key, new listener.
         */
        private void retry(final String message) {

            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProgrammeRequest programmeRequest = new ProgrammeRequest(mProgrammesSlug);
                            getSolreBexSpiceManager().execute(programmeRequest, "programmeRequest", -1L, new ProgrammeRequestListener());
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(final ProgrammeResp programmeResp) {


            // adspec is stored before init is posted, so playVideo finds it when the stream
            // arrives.
            adspec = programmeResp.ad_spec;


            // init touches views, so it is posted to the main looper instead of being called
            // directly.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    init(programmeResp.programme);
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    ////////////////////////////////////////////////////////////////
    /////////handle player view event
    ////////////////////////////////////////////////////////////////
    @Override
    public void onFullscreen(Boolean isEnterFullscreen) {

}

    @Override
    public void playNextVideo() {

        Util.Log("Vincent","playNextVideo");
        // Steps to the next episode through getNextVideo, remembers the current video for
        // analytics, and refreshes the list highlight. When there is no next video, the player
        // shows an error with an empty message.
        Episode nextVideo = getNextVideo(playingEpisode, mProgramme);
        if (nextVideo != null) {
            lastEpisode = playingEpisode;
            retrieveVideo(nextVideo);
            adapter.notifyDataSetChanged();
        } else {
            playerView.displayError("", true, "");
        }
    }

    @Override
    public void videoOnComplete() {

    }

    @Override
    public void onRetryClicked() {
        // A null playingEpisode means no video came out of programme loading, so the whole
        // programme is requested again. Otherwise only the stream is requested again.
        if(playingEpisode == null){
            requestProgram();
        }else {
            retrieveVideo(playingEpisode);
        }
    }

    @Override
    public void onCloseClicked() {
        // Hides the option overlay; backPressed also hides it.
        mPlayerOptionView.setVisibility(View.GONE);
    }

    @Override
    public void onAudioOptionClicked(Boolean isCantonese) {
        // Cantonese maps to audio track 0, and any other choice to track 1.
        if (isCantonese) {
            playerView.setAudioTrack(0);
        } else {
            playerView.setAudioTrack(1);
        }
    }

    @Override
    public void onVideoQualityClicked(PlayerOptionView.VideoQuality quality) {
        playerView.setVideoQuality(quality);
    }

    @Override
    public void onSubtitleOptionClicked(SubtitleOption caption) {
        playerView.displayCaption(caption);
    }

    @Override
    public void shareClicked() {
        // Share does nothing until a video is chosen. The subject and text come from the episode's
        // social share title and URL.
        if(playingEpisode != null){
            Util.sendAppEventTracker(getActivity(),"onShareBtnClick","Video",mProgrammesSlug+"#"+playingEpisode.getSlug());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, playingEpisode.getSocial().getShare_title());
            sendIntent.putExtra(Intent.EXTRA_TEXT, playingEpisode.getSocial().getShare_url());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.program__share)));
        }
    }

    @Override
    public void bookmarkClicked() {
        // The player's bookmark button follows the same path as the one in the info view.
        onBookMarkProgram(mProgrammesSlug);
    }

    @Override
    public void toggleOptionView() {
        // Fills the overlay with the current subtitle, audio and quality options before showing
        // it. It reads playingEpisode without a null check, so it needs a chosen video.
        mPlayerOptionView.bindModel(playingEpisode.getSubtitleOption(), playerView.getCurrentCaption(), playerView.getNumOfAudio(), playerView.getCurrentAudio(), playerView.getNumOfVideoQuality(), playerView.getCurrentVideoQuality());
        mPlayerOptionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStreamEventTracking(String category, String action) {
        // Stream tracking events carry the slug of the video currently playing.
        Util.sendStreamEventTracker(getActivity(),category,playingEpisode.getSlug(),action);
    }



    ////////////////////////////////////////
    /////////// DFP ad
    ////////////////////////////////////

    protected void setSponsorAd(final LinearLayout adContainer ,AbsAd ad){
        // Nothing happens when the container already has children. Otherwise it is made visible
        // and an ad view is built from the ad id in adspec, so adspec must already be loaded.
        if(adContainer.getChildCount() == 0) {
            adContainer.setVisibility(View.VISIBLE);
            final PublisherAdView adView = AdManager.getAdView(adspec.getAd_id(), ad, getContext());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Util.Log("Vincent","onAdFailedToLoad "+errorCode);
                    super.onAdFailedToLoad(errorCode);
                    // On failure the ad view is given a 0 by 0 ad size rather than being removed,
                    // and the container stays visible.
                    adView.setAdSizes(new AdSize(0, 0));
                }

                @Override
                public void onAdLoaded() {
                    // Exceptions thrown by the subclass's onAdLoadedAction are caught and printed,
                    // so they do not escape the ad listener.
                    try {
                        onAdLoadedAction(adContainer,adView);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

}
