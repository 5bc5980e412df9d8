/*
 * Shows one programme's details and its episodes or clips on a key-driven screen, and starts
 * playback, bookmarking or login from it. onCreate takes the programme slug from the launch data
 * URI or from an intent extra, then runs a RoboSpice programme request. Its success handler stores
 * the response, the login requirement and the ad spec, fills the views through bindProgramme, and
 * then fetches the user's favourites. onResume fetches watch history while the user is logged in,
 * and its result rebinds the list. Selections from Play All or a list key press go through
 * onEpisodeClick, which checks login and age before opening playback or the adult step screen.
 * Bookmark toggles send upsert or delete requests whose listeners update the shared UserInfo and
 * redraw the button, and login results come back through onActivityResult to resume the
 * interrupted action.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.adapter.EpisodeListAdapter;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.controller.network.viu.request.DeleteChaseRequest;
import com.qualevel.solrebex.controller.network.viu.request.ProgrammeRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertChaseRequest;
import com.qualevel.solrebex.controller.page.player.VideoPlaybackActivity;
import com.qualevel.solrebex.model.solrebex.actor.Actor;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.genre.Filter;
import com.qualevel.solrebex.model.solrebex.network.DeleteChaseResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertChaseResp;
import com.qualevel.solrebex.model.solrebex.network.UserFavouriteResp;
import com.qualevel.solrebex.model.solrebex.network.UserHistoryResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * RoboSpice requests run through getSpiceManager from the base class, while the Rx favourite and
 * history fetches are collected in mCompositeSubscription and cancelled in onDestroy. Most fields
 * below are filled once in onCreate or replaced on each bindProgramme call.
 */
public class ProgrammeDetailV2Activity extends AbsSpiceFragmentActivity {

    /**
     * Passed as the notify flag to each bookmark upsert made here and copied into its listener, so
     * a retry and the locally recorded chase use the same value as the first request.
     */
    private final boolean NOTIFY_BEFORE_START = false;

    public static String TAG = "GlobalSearchReceiverActivity";
    /**
     * Extra key for the Parcelable Programme. When the intent has no data URI, onCreate requires
     * this extra and throws AssertionError when it is absent.
     */
    public static final String INITIAL_PROGRAMME = "INITIAL_PROGRAMME";
    /**
     * Optional extra key holding an episode slug. bindProgramme looks it up among the programme's
     * episodes once to choose the first list selection.
     */
    public static final String FOCUSING_EPISODE_SLUG = "FOCUSING_EPISODE_SLUG";
    /**
     * Request codes handed to LoginActivity. onActivityResult uses them to decide whether to
     * rebind the content or repeat the bookmark toggle after a successful login.
     */
    public static final int ProgramDetailPremiumContentLoginRequestCode = 9001;
    public static final int ProgramDetailBookmarkLoginRequestCode = 9002;

    private UserInfo mUser = null;


    ListView mListView;
    TextView mTitleTextView;
    TextView mSponsorTextView;
    TextView mContentTextView;
    Button mFavouriteButton;
    Button mPlayAllButton;
    Button mLoginButton;
    ImageView mImageView;
    ImageView mBackgroundImageView;
    FlowLayout mActorFlowLayout;
    FlowLayout mClassFlowLayout;
    RelativeLayout mActorScrollViewContainer;
    RelativeLayout mClassScrollViewContainer;
    RelativeLayout mProgressBarContainer;
    TextView tv_no_episode_clip;

    /**
     * Starts as an empty Programme so the data-URI launch path can set only the slug. It is then
     * replaced by the parcelled programme or by the fetched one in bindProgramme.
     */
    private Programme mProgramme = new Programme();
    /**
     * Sent to playback as SOURCE_KEY when no watch history matches. It comes from the SOURCE_KEY
     * extra, and onEpisodeClick can overwrite it with an "/encore/" path taken from preferences.
     */
    private String source = "";
    /**
     * Copied from the fetched programme's metadata. While true, onEpisodeClick ignores selections
     * from logged-out users. It is also handed to each new list adapter.
     */
    private boolean requestLogIn = false;
    /**
     * True when the programme has no episodes but has clips. playVideo then skips the history
     * lookup, trailer, episode list and ad spec extras.
     */
    private boolean isClipOnly = false;

    /**
     * Backing list for the adapter, rebuilt on every bind. It holds the episodes, or the clips
     * when there are no episodes, and dispatchKeyEvent indexes into it with the list's selected
     * position.
     */
    private ArrayList<Episode> mEpisodeListWithPlayAll;

    /**
     * Ad spec from the fetched programme, forwarded to playback and to the adult step screen.
     */
    private AdSpec mAdSpec;

    /**
     * Null until the programme request succeeds. fetchHistory rebinds from it only once it is set.
     */
    private ProgrammeResp mProgrammeResp = null;
    // list position restored when the list is bound again
    private int savedPosition = 0;
    /**
     * Consumed once by bindProgramme and then cleared, so later rebinds keep the position the user
     * moved to.
     */
    private String selectedEpisodeSlug = null;

    /**
     * Loaded once in onCreate and reused by the focus listeners. The icon helpers resize their
     * bounds on each redraw.
     */
    Drawable icFavOn;
    Drawable icFavOffDefault;
    Drawable icFavOffFocused;
    Drawable icPlayAllFocused;
    Drawable icPlayAllDefult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get cached user's information
        super.onCreate(savedInstanceState);
        // Must be set before the click listeners and the first button update below, because both
        // read the login and chase state from it.
        mUser = UserInfo.getInstance(this);

        setContentView(R.layout.activity_proramme_detail_v2);

        // bind UI
        mListView = (ListView) findViewById(R.id.activity_programme_detail_list_view);
        mTitleTextView = (TextView) findViewById(R.id.activity_programme_detail_tv_title);
        mSponsorTextView = (TextView) findViewById(R.id.activity_programme_detail_sponsor_title);
        mContentTextView = (TextView) findViewById(R.id.activity_programme_detail_content);
        mFavouriteButton = (Button) findViewById(R.id.activity_programme_detail_btn_favorite);
        mPlayAllButton = (Button) findViewById(R.id.activity_programme_detail_btn_playall);
        mLoginButton= (Button) findViewById(R.id.activity_programme_detail_btn_login);
        mBackgroundImageView = (ImageView) findViewById(R.id.activity_programme_detail_iv_background);
        mImageView = (ImageView) findViewById(R.id.activity_programme_detail_iv);
        mActorScrollViewContainer = (RelativeLayout) findViewById(R.id.activity_programme_detail_actor_container);
        mClassScrollViewContainer = (RelativeLayout) findViewById(R.id.activity_programme_detail_class_container);
        mActorFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_activity_program_actor);
        mClassFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_activity_program_types);
        mProgressBarContainer = (RelativeLayout) findViewById(R.id.progress_bar_container);
        tv_no_episode_clip = (TextView) findViewById(R.id.tv_no_episode_clip);

        // Favorite / Unfavorite Button icon
        icFavOn = getDrawable(R.drawable.ic_bookmark_blue);
        icFavOffDefault = getDrawable(R.drawable.ic_bookmark_border_white);
        icFavOffFocused = getDrawable(R.drawable.ic_bookmark_border_white);

        icPlayAllFocused = getDrawable(R.drawable.ic_play_arrow_blue);
        icPlayAllDefult = getDrawable(R.drawable.ic_play_arrow_white);

        // Clears PREV_EPISODE_KEY on every launch with a synchronous commit. onEpisodeClick then
        // keeps the intent's source unless the key is written again before a selection.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor1 = sharedPref.edit();
        editor1.putString("PREV_EPISODE_KEY", "");
        editor1.commit();

        // check the launch method for activity
        if (getIntent().getData() != null) {
            // Data-URI launch: only the slug is known, taken from the last path segment. For
            // example, a path ending in "/programme/abc" gives the slug "abc". The rest of the
            // programme arrives with the request below.
            String slug = getIntent().getData().getLastPathSegment();
            mProgramme.setSlug(slug);

        } else if (getIntent().getExtras() != null) {
            // Extras launch: the programme, the optional focus slug and the source all come from
            // the same bundle. A missing programme is treated as a hard error.
            Bundle bundle = getIntent().getExtras();
            mProgramme = bundle.getParcelable(INITIAL_PROGRAMME);
            selectedEpisodeSlug = getIntent().getExtras().getString(FOCUSING_EPISODE_SLUG);
            source = getIntent().getExtras().getString("SOURCE_KEY");
            if (mProgramme == null) {
                throw new AssertionError("Programme Object should be passed into GlobalSearchReceiverActivity by intent extra");
            }
        } else {
            throw new AssertionError("Programme Object should be passed into GlobalSearchReceiverActivity by intent extra");
        }

        // setup the button's click listener
        mPlayAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEpisodeClick(Episode.SpecialPlayAllEpisode);
            }
        });

        // A logged-out user is first tracked and then sent to login with the bookmark request
        // code. onActivityResult then repeats the toggle once login succeeds.
        mFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser.isLogined()) {
                    onBookMarkProgram(mProgramme.getSlug());
                } else {
                    SolreBexTracker.getInstance(ProgrammeDetailV2Activity.this).sendAppEventTracker("onOpenLogin", "bookmark", mProgramme.getSlug());
                    onLogin(ProgramDetailBookmarkLoginRequestCode);
                }
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin(ProgramDetailPremiumContentLoginRequestCode);
            }
        });

        // launch the data requests
        showProgressBar(true);
        // The progress bar stays up until bindProgramme hides it. Both buttons are drawn from the
        // cached user state before the network answers, and the favourite state is refreshed again
        // later by fetchFavorite.
        updateFavouriteButtonStatus();
        updatePlayAllButtonStatus();
        ProgrammeRequest programmeRequest = new ProgrammeRequest(mProgramme.getSlug());
        getSpiceManager().execute(programmeRequest, programmeRequest.cacheKey(), -1L, new ProgrammeRequestListener());


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracked on every resume, including returns from playback and login.
        SolreBexTracker.getInstance(this).sendAppEventTracker("ProgramDetail", mProgramme.getSlug(), "");

        // History is fetched only for logged-in users. Its arrival rebinds the programme, so the
        // list adapter is rebuilt with the user's updated histories.
        if (mUser.isLogined()) {
            fetchHistory();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels pending favourite and history fetches so their callbacks do not update the views
        // of a destroyed activity.
        mCompositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // get key code
        int iKeyAction = event.getKeyCode();

        // Consumes the menu key by finishing this activity along with the activities below it in
        // the task that share its affinity.
        if (iKeyAction == KeyEvent.KEYCODE_MENU) {
            // back to main page
            finishAffinity();
            return true;
        }

        return super.onKeyDown(iKeyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("SolreBex", "dispatchKeyEvent keycode: " + event.getKeyCode() );
        // On key-up of centre or enter, the list's selected position is saved so the next bind
        // restores it. The key counts as a click only when a list row holds focus and the index
        // fits the backing list. Otherwise the key falls through to the default dispatch, so the
        // buttons still get their enter presses.
        if (event.getAction()==KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    savedPosition = mListView.getSelectedItemPosition();

                    if (mListView.getFocusedChild()!=null && savedPosition >= 0 && savedPosition < mEpisodeListWithPlayAll.size()){
                        onEpisodeClick(mEpisodeListWithPlayAll.get(savedPosition));
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called after the programme request succeeds, after history arrives and after a
     * premium-content login. Each call rebuilds the tag buttons, the list and its adapter, which
     * is why the flow layouts are cleared before they are filled.
     */
    private void bindProgramme(Programme programme) {
        showProgressBar(false);
        mProgramme = programme;

        if (mProgramme != null) {
            mTitleTextView.setText(mProgramme.getTitle());
            mBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(mProgramme.getAvatar()).into(mBackgroundImageView);
            Glide.with(this).load(mProgramme.getAvatar()).into(mImageView);
        }

        // Both null and the literal string "Null" count as absent. An absent sponsor leaves the
        // text view as it was, while an absent synopsis hides its view.
        if (mProgramme.getSponsor() != null && !"Null".equals(mProgramme.getSponsor())) {
            mSponsorTextView.setText(mProgramme.getSponsor());
        }
        if (mProgramme.getSynopsis() != null && !"Null".equals(mProgramme.getSynopsis())) {
            mContentTextView.setText(mProgramme.getSynopsis());
        } else {
            mContentTextView.setVisibility(View.GONE);
        }

        // Actors are cleared and re-added on each bind. With no actors, the actor container is
        // hidden.
        if (mProgramme.programmeMeta.getActors() != null && mProgramme.programmeMeta.getActors().size()>0){
            mActorFlowLayout.removeAllViews(); //Use to avoid the repeated actors issue
            for (final Filter filter:mProgramme.programmeMeta.getActors()){
                mActorFlowLayout.addView(setFilter(filter));
            }
        } else {
            mActorScrollViewContainer.setVisibility(View.GONE);
        }

        // Genre, nature and type tags share one layout and are appended in that order. If none of
        // the three adds a button, the container is hidden below.
        if (mClassFlowLayout.getChildCount() > 0){
            mClassFlowLayout.removeAllViews(); //Use to avoid the repeated classes issue
        }

        if (mProgramme.programmeMeta.getGenre() != null &&
                mProgramme.programmeMeta.getGenre().size() > 0) {
            for (final Filter filter : mProgramme.programmeMeta.getGenre()) {
                mClassFlowLayout.addView(setFilter(filter));
            }
        }

        if (mProgramme.programmeMeta.getNature() != null &&
                mProgramme.programmeMeta.getNature().size() > 0) {
            for (final Filter filter : mProgramme.programmeMeta.getNature()) {
                mClassFlowLayout.addView(setFilter(filter));
            }
        }

        if (mProgramme.programmeMeta.getType() != null &&
                mProgramme.programmeMeta.getType().size() > 0) {
            for (final Filter filter : mProgramme.programmeMeta.getType()) {
                mClassFlowLayout.addView(setFilter(filter));
            }
        }

        if (mClassFlowLayout.getChildCount() == 0) {
            mClassScrollViewContainer.setVisibility(View.GONE);
        }

        // Only changes visibility when the programme requires login. See updateControlButton.
        updateControlButton(mProgramme);

        mEpisodeListWithPlayAll = new ArrayList<Episode>();

        // Episodes take priority. Clips are listed only when there are no episodes, and then Play
        // All is disabled and dimmed to 0.7 alpha. With neither, the empty-state text shows and
        // the Play All state is left as it was.
        if (mProgramme.getEpisodes().size() > 0) {
            mPlayAllButton.setEnabled(true);
            mPlayAllButton.setAlpha(1);
            mEpisodeListWithPlayAll.addAll(mProgramme.getEpisodes());
            isClipOnly = false;
            tv_no_episode_clip.setVisibility(View.GONE);
        } else if (mProgramme.getClips().size() > 0) {
            mPlayAllButton.setEnabled(false);
            mPlayAllButton.setAlpha(0.7f);
            mEpisodeListWithPlayAll.addAll(mProgramme.getClips());
            isClipOnly = true;
            tv_no_episode_clip.setVisibility(View.GONE);
        } else {
            tv_no_episode_clip.setVisibility(View.VISIBLE);
        }

        // The slug is matched only against episodes, whose indexes equal list positions because
        // the list then holds exactly the episodes in order. For example, a match on the third
        // episode gives position 2. With no match, savedPosition keeps its previous value.
        if (selectedEpisodeSlug != null) {
            for (int i=0; i<mProgramme.getEpisodes().size(); i++){
                if (mProgramme.getEpisodes().get(i).getSlug().equals(selectedEpisodeSlug)){
                    savedPosition = i;
                    break;
                }
            }
            selectedEpisodeSlug = null;
        }

        // bind list view
        EpisodeListAdapter listViewAdapter = new EpisodeListAdapter(this, mEpisodeListWithPlayAll, mUser, requestLogIn);
        mListView.setAdapter(listViewAdapter);
        mListView.setItemsCanFocus(true);
        mListView.setFocusableInTouchMode(true);
        mListView.requestFocus();
        mListView.setSelection(savedPosition);

    }

    /**
     * Builds one tag button from the button_actor layout, sized to wrap its text horizontally with
     * a fixed height of 75 pixels. Actor is tested first and opens a search for the name. Any
     * other non-null filter opens the tag detail screen with the filter itself as an extra.
     */
    private Button setFilter(final Filter filter){
        final String name = filter.getName();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tempView = inflater.inflate(R.layout.button_actor, null);
        Button mButton = (Button) tempView.findViewById(R.id.button_actor);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                75);

        mButton.setLayoutParams(layoutParams);
        mButton.setText(name);
        if (filter instanceof Actor){
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SolreBexTracker.getInstance(ProgrammeDetailV2Activity.this).sendAppEventTracker("onClickTags","actor",filter.getName());
                    Intent intent = new Intent(ProgrammeDetailV2Activity.this, SearchActivity.class);
                    intent.putExtra("searchQuery",name );
                    intent.putExtra("isSearch", true);
                    startActivity(intent);
                }
            });
        } else if (filter instanceof Filter){
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SolreBexTracker.getInstance(ProgrammeDetailV2Activity.this).sendAppEventTracker("onClickTags","genre",filter.getName());
                    Intent intent = new Intent(ProgrammeDetailV2Activity.this, TagDetailActivity.class);
                    intent.putExtra("FILTER_OBJECT", filter);
                    startActivity(intent);
                }
            });
        }

        return mButton;
    }

    /**
     * Login is checked only when the programme requires it. For example, with requestLogIn true
     * and a logged-out user, the method returns without doing anything.
     */
    public void onEpisodeClick(Episode selectedEpisode) {
        boolean isUserAllow = (requestLogIn)? (requestLogIn && mUser.isLogined()) : true;
        if (isUserAllow) {

            // Play All stands for a real episode. A consecutive programme starts at index 0 and
            // any other starts at the last index, e.g. 10 episodes gives index 9. With no episodes
            // it does nothing.
            if (selectedEpisode.equals(Episode.SpecialPlayAllEpisode)) {
                if (mProgramme.getEpisodes().size() == 0) {
                    return;
                }
                boolean consecutive = (mProgramme.programmeMeta != null && mProgramme.programmeMeta.isConsecutive()) ? true : false;
                int index = (!consecutive) ? mProgramme.getEpisodes().size() - 1 : 0;
                selectedEpisode = mProgramme.getEpisodes().get(index);
            }

            // A non-empty PREV_EPISODE_KEY overwrites the source field itself, so the "/encore/"
            // path is also used by later selections on this screen.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if (!sharedPref.getString("PREV_EPISODE_KEY","").equals("")) {
                source = "/encore/" + sharedPref.getString("PREV_EPISODE_KEY","");
            }

            SolreBexTracker.getInstance(this).sendAppEventTracker("onProgramPlay", mProgramme.getSlug(),"");

            // Birthday and age are checked only for adult episodes. An age of exactly 18 is
            // allowed to play, and a missing birthday defers the decision to the adult step
            // screen.
            if (selectedEpisode.isAdultContent()) {
                if (mUser.getBirthday() != null) {
                    if (Util.calculateAge(mUser.getBirthday()) >= 18) {
                        // adult content with age >= 18, start video playback
                        playVideo(selectedEpisode);
                    }else {
                        // adult content with age < 18
                        Util.showAlertDialog(this, getString(R.string.warning_under_eighteen));
                    }
                }else {
                    // adult content with birthday == null
                    toAdultPage(selectedEpisode);
                }
            } else {
                // not adult content, start video playback
                playVideo(selectedEpisode);
            }
        }
    }

    private void playVideo (Episode selectedEpisode) {
        // The episode and the clip-only flag are always sent. The trailer, the full episode list
        // (copied into a new ArrayList) and the ad spec are sent only for episode programmes.
        Intent intent = new Intent(ProgrammeDetailV2Activity.this, VideoPlaybackActivity.class);
        intent.putExtra("Episode", selectedEpisode);
        intent.putExtra("IS_CLIP_ONLY", isClipOnly);
        History selectedEpisodeHistory = null;
        if (!isClipOnly) {
            selectedEpisodeHistory = mUser.getMatchHistory(selectedEpisode);
            intent.putExtra("Program_trailer", mProgramme.getAvailableTrailer());
            intent.putExtra("Episode_list", new ArrayList<Episode>(mProgramme.getEpisodes()));
            intent.putExtra("AD_SPEC_KEY",mAdSpec);
        }
        // A history match resumes from last_stop_at and marks the source as "/watched". Clip-only
        // playback never matches, because the lookup is skipped.
        if (selectedEpisodeHistory != null) {
            intent.putExtra("LAST_WATCH_POSITION", selectedEpisodeHistory.last_stop_at);
            intent.putExtra("SOURCE_KEY", "/watched");
        }
        else {

            intent.putExtra("SOURCE_KEY", source);

        }

        intent.putExtra("GENRE_ID_KEY", mProgramme.getGenresStr());
        startActivity(intent);
    }

    private void toAdultPage (Episode selectedEpisode) {
        // Unlike playVideo, this always looks up history and sends the trailer, episode list and
        // ad spec, whether or not the programme is clip-only.
        History selectedEpisodeHistory = mUser.getMatchHistory(selectedEpisode);

        Intent intent = new Intent(ProgrammeDetailV2Activity.this, AdultStepActivity.class);
        intent.putExtra("Episode", selectedEpisode);
        intent.putExtra("Program_trailer", mProgramme.getAvailableTrailer());
        intent.putExtra("Episode_list", new ArrayList<Episode>(mProgramme.getEpisodes()));
        intent.putExtra("AD_SPEC_KEY",mAdSpec);
        if(selectedEpisodeHistory!=null){
            intent.putExtra("LAST_WATCH_POSITION", selectedEpisodeHistory.last_stop_at);
            intent.putExtra("SOURCE_KEY", "/watched");
        }else{

            intent.putExtra("SOURCE_KEY", source);

        }

        intent.putExtra("GENRE_ID_KEY", mProgramme.getGenresStr());
        startActivity(intent);

    }

    /**
     * The toggle direction comes from the local chase set: upsert when the slug is absent, delete
     * when it is present. Local state changes only in the success listeners, so the button keeps
     * its label until the server answers.
     */
    private void onBookMarkProgram(String programSlug) {

        if (!mUser.isLogined()) {
            Toast.makeText(this, getString(R.string.login__desc), Toast.LENGTH_SHORT).show();
        } else if (!mUser.chaseIsExist(programSlug)) {

            SolreBexTracker.getInstance(this).sendAppEventTracker("onClickFavouriteBtn", programSlug, "YES");

            UpsertChaseRequest favouriteRequest = new UpsertChaseRequest(programSlug, mUser.getAccessToken(), NOTIFY_BEFORE_START);
            getSpiceManager().execute(favouriteRequest, "upsertChaseRequest", -1L, new UpsertChaseRequestListener(programSlug, NOTIFY_BEFORE_START));

        } else {
            SolreBexTracker.getInstance(this).sendAppEventTracker("onClickRemoveFavouriteBtn", programSlug,"");
            DeleteChaseRequest favouriteRequest = new DeleteChaseRequest(programSlug, mUser.getAccessToken());
            getSpiceManager().execute(favouriteRequest, "deleteChaseRequest", -1L, new DeleteChaseRequestListener(programSlug));
        }
    }

    /**
     * Does nothing when the user is already logged in, so no activity result follows in that case.
     */
    private void onLogin(int requestCode) {
        if (!mUser.isLogined()) {
            Intent loginIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
            startActivityForResult(loginIntent, requestCode);
        }
    }

    /**
     * Favorite Button should be have following status :
     * If user does not login, favorite status defaults unfavorite
     * If user has not marked the program, display "Add to Favorites"
     * If user has  marked the program, display "Remove from Favorites"
     */
    private void updateFavouriteButtonStatus() {

        // show Favorite Button by default
        mFavouriteButton.setVisibility(View.VISIBLE);

        // The text, the icon and the focus listener are all replaced on each call, so the icon
        // follows the current chase state rather than the state when the listener was first set.
        if (mUser.chaseIsExist(mProgramme.getSlug())) {
            mFavouriteButton.setText(getString(R.string.prog_detail__remove_from_favourites));
            updateFavButtonIcon(mFavouriteButton.isFocused(),true);
            mFavouriteButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    updateFavButtonIcon(isFocused,true);
                }
            });
        } else {
            mFavouriteButton.setText(getString(R.string.prog_detail__add_to_favourites));
            updateFavButtonIcon(mFavouriteButton.isFocused(),false);
            mFavouriteButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    updateFavButtonIcon(isFocused,false);
                }
            });
        }
    }

    /**
     * Sets the current icon and installs a listener that swaps it on every focus change.
     */
    private void updatePlayAllButtonStatus() {
        updatePlayAllButtonIcon(mPlayAllButton.isFocused());
        mPlayAllButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                updatePlayAllButtonIcon(isFocused);
            }
        });
    }

    /**
     * Control buttons are only changed when the content requires login:
     * if the user has not logined, show only the "Login" button,
     * otherwise show the "Favorite" and "Play All" buttons
     */
    private void updateControlButton(Programme programme) {

        // do not need for show button if content does not require login
        if (programme.programmeMeta != null && programme.programmeMeta.getRequiredLogin()) {

            // content require login
            if (!mUser.isLogined()) {

                // not login, only display "Login" button
                mFavouriteButton.setVisibility(View.GONE);
                mPlayAllButton.setVisibility(View.GONE);
                mLoginButton.setVisibility(View.VISIBLE);
            } else {

                // has logined, display "Favorite" and "Play All" button
                mFavouriteButton.setVisibility(View.VISIBLE);
                mPlayAllButton.setVisibility(View.VISIBLE);
                mLoginButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a boxed Boolean, so a null argument throws NullPointerException when it is unboxed.
     */
    public void showProgressBar(Boolean isShow) {
        if (isShow) {
            mProgressBarContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A liked programme uses the same icon whatever the focus. Bounds are halved from the
     * intrinsic size, for example 48 by 48 becomes 24 by 24. setCompoundDrawables needs these
     * bounds set, because it does not apply the intrinsic size itself.
     */
    private void updateFavButtonIcon(boolean isFocused, boolean isLiked){
        Drawable icFav;
        if (isLiked){
            icFav = icFavOn;
        } else {
            icFav = (isFocused)? icFavOffFocused: icFavOffDefault;
        }
        icFav.setBounds(0, 0, (int)(icFav.getIntrinsicWidth()*0.5), (int)(icFav.getIntrinsicHeight()*0.5));
        mFavouriteButton.setCompoundDrawables(icFav, null, null, null);
    }

    private void updatePlayAllButtonIcon(boolean isFocused){
        // Same halving as the favourite icon, chosen only by focus.
        Drawable icPlayAll = (isFocused)? icPlayAllFocused: icPlayAllDefult;
        icPlayAll.setBounds(0, 0, (int)(icPlayAll.getIntrinsicWidth()*0.5), (int)(icPlayAll.getIntrinsicHeight()*0.5));
        mPlayAllButton.setCompoundDrawables(icPlayAll, null, null, null);
    }

    /**
     * RoboSpice functions
     */
    private class ProgrammeRequestListener implements RequestListener<ProgrammeResp> {

        /**
         * Without the programme the screen has nothing to show, so a non-cancelable dialog offers
         * only OK, which finishes the activity.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammeDetailV2Activity.this);
            builder.setTitle(getString(R.string.general_cms_error));

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public void onRequestSuccess(ProgrammeResp programmeResp) {

            // requestLogIn and mAdSpec must be set before bindProgramme, because the adapter built
            // there and later playback read them. Favourites are fetched afterwards and redraw the
            // button when they arrive.
            requestLogIn = programmeResp.programme.programmeMeta.getRequiredLogin();
            mProgrammeResp = programmeResp;
            mAdSpec = programmeResp.programme.getAdSpec();
            bindProgramme(mProgrammeResp.programme);

            fetchFavorite();
        }
    }

    private class UpsertChaseRequestListener implements RequestListener<UpsertChaseResp> {

        /**
         * Keeps the slug and flag so a retry can rebuild the identical request with a fresh
         * listener.
         */
        String programSlug;
        boolean notify_before_start;

        public UpsertChaseRequestListener(String programSlug, boolean notify_before_start) {
            this.programSlug = programSlug;
            this.notify_before_start = notify_before_start;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The retry dialog appears only when the device is offline. A failure while online
            // only prints the stack trace and leaves the button unchanged. Each retry gets a new
            // listener, so a repeated failure offers another retry.
            spiceException.printStackTrace();

            if (!Util.isOnline(getApplicationContext())) {
                AlertDialog.Builder alertDialog = Util.showRetryAlertDialog(ProgrammeDetailV2Activity.this,
                        getString(R.string.popup__no_network));
                alertDialog.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpsertChaseRequest favouriteRequest = new UpsertChaseRequest(programSlug, mUser.getAccessToken(), notify_before_start);
                        getSpiceManager().execute(favouriteRequest, "upsertChaseRequest", -1L, new UpsertChaseRequestListener(programSlug, notify_before_start));
                    }
                });
                alertDialog.show();
            }
        }

        @Override
        public void onRequestSuccess(UpsertChaseResp resp) {
            // Records the chase locally and then redraws, which switches the button to the remove
            // text and liked icon.
            mUser.addChases(programSlug, notify_before_start);
            updateFavouriteButtonStatus();
        }
    }

    private class DeleteChaseRequestListener implements RequestListener<DeleteChaseResp> {

        /**
         * Keeps the slug so a retry can resend the same delete.
         */
        String programSlug;

        public DeleteChaseRequestListener(String programSlug) {
            this.programSlug = programSlug;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Same offline-only retry behaviour as the upsert listener.
            spiceException.printStackTrace();
            if (!Util.isOnline(getApplicationContext())) {
                AlertDialog.Builder alertDialog = Util.showRetryAlertDialog(ProgrammeDetailV2Activity.this,
                        getString(R.string.popup__no_network));
                alertDialog.setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteChaseRequest favouriteRequest = new DeleteChaseRequest(programSlug, mUser.getAccessToken());
                        getSpiceManager().execute(favouriteRequest, "deleteChaseRequest", -1L, new DeleteChaseRequestListener(programSlug));
                    }
                });
                alertDialog.show();
            }
        }

        @Override
        public void onRequestSuccess(DeleteChaseResp resp) {
            // Removes the chase locally so the next redraw, and the next toggle, treat the
            // programme as not bookmarked.
            mUser.removeChases(programSlug);
            updateFavouriteButtonStatus();
        }
    }

    private void fetchFavorite() {
        // The call runs on a new thread and delivers on the main thread with the token sent as a
        // Bearer header. Errors are ignored, so the button keeps its local state. A result
        // replaces the whole chase set, persists it through commit and redraws the button.
        Subscription subscription = APIManagerV2.getInstance(this).getSolreBexService()
                .retrieveUserFacvouriteObservable("Bearer " + mUser.getAccessToken())
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserFavouriteResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UserFavouriteResp userFavouriteResp) {
                        mUser.setChases(userFavouriteResp.getChases());
                        mUser.commit();
                        updateFavouriteButtonStatus();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    private void fetchHistory() {
        // Same threading and error handling as fetchFavorite. If the histories arrive before the
        // programme, no rebind happens here, and the later programme success binds with the
        // updated user instead.
        Subscription subscription = APIManagerV2.getInstance(this).getSolreBexService()
                .retrieveUserHistoryObservable("Bearer " + mUser.getAccessToken())
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserHistoryResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UserHistoryResp userHistoryResp) {
                        mUser.setHistories(userHistoryResp.getHistories());
                        mUser.commit();

                        if (mProgrammeResp != null && mProgrammeResp.programme != null) {
                            bindProgramme(mProgrammeResp.programme);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Initialised at declaration, before onCreate runs, so onDestroy can unsubscribe even when no
     * fetch has started. After unsubscribe, RxJava unsubscribes any subscription added to it
     * straight away.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();


    /**
     * Override the OnActivityResult function to check login status
     * when the user finished login, it will resume the previous operation
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or without the login-success result code, pass through
        // without action.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code LoginActivity.LOGIN_SUCCESS_RESULT (9002) is handled
        // here. Within that, the request code decides what to do: 9001 rebinds the programme and
        // 9002 repeats the bookmark toggle. Any other result code is ignored.
        if (resultCode == LoginActivity.LOGIN_SUCCESS_RESULT) {

            switch (requestCode) {
                case ProgramDetailPremiumContentLoginRequestCode:

                    // user has logined, rendering the content again in current activity
                    bindProgramme(mProgramme);
                    break;
                case ProgramDetailBookmarkLoginRequestCode:
                    // user has logined, performing bookmark function
                    onBookMarkProgram(mProgramme.getSlug());
                    break;
            }
        }
    }
}
