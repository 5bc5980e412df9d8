/*
 * Shows one article, fetched by slug, with its HTML body in a WebView, a header for its programme
 * and episode, and an action panel whose form depends on the article's play status. The slug comes
 * either from a lone slug extra or from an article list plus an index; the list and index also
 * drive the next-article link, the retry dialog and the share event. A successful article load
 * calls init, which stores the share data, fills the views and wires the click handlers. For a
 * future airing, a booking click toggles a booking through an upsert or delete request; only a
 * successful reply updates the stored user and the selected state of the booking views.
 * selectedEpgSlug, set by the booking click, is what the offline retry dialogs resend.
 */
package com.qualevel.solrebex.controller.page.read_tv;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.network.viu.request.ArticleRequest;
import com.qualevel.solrebex.controller.network.viu.request.DeleteBookingRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertBookingRequest;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page.live.LiveActivity;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.ArticleResp;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.program.Social;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.readtv.ArticleItemView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * The article is given either by target_article_slug or by articles with current_article.
 * onPostCreate uses the slug first when both are present, while the article-load retry and the
 * share event use the list index first.
 */
@ContentView(R.layout.activity_article_details)
public class ArticleDetailsActivity extends AbsSpiceActivity implements View.OnClickListener{

	private static String TAG = "ArticleDetailsActivity";

	/**
	 * Set only in onPostCreate. onResume uses its null-ness to choose between reattaching by cache
	 * key and a cache-then-network fetch. The article-load retry builds its own local request and
	 * leaves this field as it was.
	 */
	ArticleRequest articleRequest;

	@InjectExtra(value = "target_article_slug", optional = true)
	public String target_article_slug;

	@InjectExtra(value = "articles", optional = true)
	public ArrayList<Articles> articles;

	/**
	 * Index into articles. The next-article link reads the entry at this index plus one.
	 */
	@InjectExtra(value = "current_article", optional = true)
	public Integer current_article;

	/**
	 * Injected at first, then replaced in onResume by a new User built from this context. Booking
	 * checks and the listeners read whichever instance is current when they run.
	 */
	@Inject
	User mUser;

	@InjectView(R.id.iv_share)
	ImageView iv_share;

	@InjectView(R.id.ll_back)
	LinearLayout ll_back;

	@InjectView(R.id.ll_toolbar)
	public LinearLayout ll_toolbar;

	@InjectView(R.id.rl_articledetails_loading)
	RelativeLayout mRl_articledetails_loading;

	@InjectView(R.id.wv_articledetails)
	WebView mWv_articledetails;

	@InjectView(R.id.aiv_articledetails)
	ArticleItemView mAiv_articledetails;

	@InjectView(R.id.tv_articledetails_programname)
	TextView mTv_articledetails_programname;

	@InjectView(R.id.tv_articledetails_episodesno)
	TextView mTv_articledetails_episodesno;

	@InjectView(R.id.tv_articledetails_onairdate)
	TextView mTv_articledetails_onairdate;

	@InjectView(R.id.tv_articledetails_onairmonth)
	TextView mTv_articledetails_onairmonth;

	@InjectView(R.id.rl_articledetails_onair)
	RelativeLayout mRl_articledetails_onair;

	@InjectView(R.id.tv_articledetails_episodesname)
	TextView mTv_articledetails_episodesname;

	@InjectView(R.id.rl_articledetails_booking)
	RelativeLayout mRl_articledetails_booking;

	@InjectView(R.id.tv_articledetails_booking)
	TextView mTv_articledetails_booking;

	@InjectView(R.id.iv_articledetails_booking)
	ImageView mIv_articledetails_booking;

	@InjectView(R.id.rl_articledetails_play)
	RelativeLayout mRl_articledetails_play;

	@InjectView(R.id.ll_articledetails_nextarticle)
	LinearLayout mLl_articledetails_nextarticle;

	@InjectView(R.id.rl_articledetails_commingsoon)
	RelativeLayout mRl_articledetails_commingsoon;

	@InjectView(R.id.rl_articledetails_live)
	RelativeLayout mRl_articledetails_live;

	@InjectView(R.id.ll_articledetails_playepisode)
	LinearLayout mLl_articledetails_playepisode;

	@InjectView(R.id.ll_articledetails_booking)
	LinearLayout mLl_articledetails_booking;

	@InjectView(R.id.pb_articledetails_booking)
	ProgressBar mPb_articledetails_booking;

	/**
	 * Null until an article loads, so a share click before then does nothing.
	 */
	public Social mSocial;

	/**
	 * Set only by the booking click. The offline retry dialogs resend this slug, not the slug held
	 * by the listener.
	 */
	String selectedEpgSlug;

	public String articleTitle;

	/**
	 * Shows the loading overlay, logs a view event and starts the article request under the key
	 * "articleRequest". If neither the slug nor the index extra is present, no request starts and
	 * the overlay stays visible.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		iv_share.setOnClickListener(this);
		ll_back.setOnClickListener(this);

		mRl_articledetails_loading.setVisibility(View.VISIBLE);

		if (target_article_slug != null) {
			Util.sendAppEventTracker(this, "ArticleDetail", target_article_slug, "");
			articleRequest = new ArticleRequest(target_article_slug, Util.getCurrentLanguage(this));
			getSolreBexSpiceManager().execute(articleRequest, "articleRequest", -1L, new ArticleRequestListener());
		}
		else if (current_article != null) {
			Util.sendAppEventTracker(this, "ArticleDetail", articles.get(current_article).getSlug(), "");

			articleRequest = new ArticleRequest(articles.get(current_article).getSlug(), Util.getCurrentLanguage(this));
			getSolreBexSpiceManager().execute(articleRequest, "articleRequest", -1L, new ArticleRequestListener());
		}
	}

	/**
	 * The user is rebuilt before any listener is reattached, so results that arrive after this
	 * point read the new instance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mUser = new User(this);

		// Reattach only when nothing is queued to launch; the cache call joins an in-flight request
		// under the shared cache key "articleRequest" or re-delivers a finished one after the
		// activity returns. Without a built request, the listener finds an in-flight one by key.
		if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {

			if (articleRequest == null)
				getSolreBexSpiceManager().addListenerIfPending(ArticleResp.class, "articleRequest", new ArticleRequestListener());
			else
				getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(articleRequest, "articleRequest", -1L, new ArticleRequestListener());

		}
	}

	/**
	 * Always opens the phone login screen, unlike directToLogin, which picks the tablet screen
	 * when Constants.isTablet is set.
	 */
	public void logout() {
		mUser.logout(this);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("path", "Null");
		startActivity(intent);
	}

	/**
	 * Opens the login screen that matches the device type. The "path" extra is the literal text
	 * "Null".
	 */
	public void directToLogin() {
		Intent intent;
		if (!Constants.isTablet)
			intent = new Intent(this, LoginActivity.class);
		else
			intent = new Intent(this, TabLoginActivity.class);

		intent.putExtra("path", "Null");
		startActivity(intent);
	}

	/**
	 * Reverses showBookingLoading: the booking contents come back and the spinner is removed from
	 * the layout.
	 */
	private void hideBookingLoading() {
		mLl_articledetails_booking.setVisibility(View.VISIBLE);
		mPb_articledetails_booking.setVisibility(View.GONE);
	}

	/**
	 * Runs on the UI thread from the article listener. It stores the share data, loads the HTML,
	 * sets the next-article link, fills the header from the EPG or the episode, and then picks the
	 * action panel by play status. Calling it again rebinds every handler it sets.
	 */
	public void init(final ArticleResp articleResp) {
		mSocial = articleResp.article.getSocial();

		WebSettings webSettings = mWv_articledetails.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// If getContent returns null, the WebView keeps whatever it showed before.
		if (getContent(articleResp) != null) {
			mWv_articledetails.loadDataWithBaseURL(null, getContent(articleResp), "text/html", "utf-8", null);
			mWv_articledetails.invalidate();
		}

		// The link appears only when a later entry exists. With 5 articles, index 3 shows entry 4;
		// index 4 gives 5, which is not below 5, so the link is hidden.
		if (current_article != null) {
			if ((current_article + 1) < articles.size()) {
				mAiv_articledetails.bindModel(articles.get(current_article + 1), null);
				mLl_articledetails_nextarticle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current screen is finished before the next one starts, so stepping
						// through the list replaces this screen instead of adding one per article.
						if (!Constants.isTablet) {	//Phone版本的时候才有next在下一页
							ArticleDetailsActivity.this.finish();
							Intent intent = new Intent(ArticleDetailsActivity.this, ArticleDetailsActivity.class);
							intent.putExtra("articles", articles);
							intent.putExtra("current_article", current_article + 1);
							startActivity(intent);
						}

					}
				});
				mLl_articledetails_nextarticle.setVisibility(View.VISIBLE);
			} else {
				mLl_articledetails_nextarticle.setVisibility(View.GONE);
			}
		} else {
			mLl_articledetails_nextarticle.setVisibility(View.GONE);
		}

		// The EPG takes precedence over the episode. If both are null, the header views keep their
		// layout defaults.
		final EPG epg = articleResp.article.getEpg();

		if (epg != null) {
			mTv_articledetails_programname.setText(epg.getProgram_title());
			mTv_articledetails_episodesname.setText(epg.getEpisode_title());
			// An episode number of 0 switches the header to the on-air day and month instead of a
			// number.
			if (epg.getEpisode_number() == 0) {
				mTv_articledetails_onairdate.setText(epg.getOnAirDay() + "");
				mTv_articledetails_onairmonth.setText(epg.getOnAirMonth() + "");
				mRl_articledetails_onair.setVisibility(View.VISIBLE);
				mTv_articledetails_episodesno.setVisibility(View.GONE);
			} else {
				// Pads to at least two digits: 7 becomes "07", and 123 stays "123".
				mTv_articledetails_episodesno.setText(String.format("%1$02d", epg.getEpisode_number()) + "");
				mRl_articledetails_onair.setVisibility(View.GONE);
				mTv_articledetails_episodesno.setVisibility(View.VISIBLE);
			}
		} else {
			Episode episode = articleResp.article.getEpisode();
			if (episode != null) {
				if (episode.getEpisodeNum() == 0) {
					mTv_articledetails_onairdate.setText(episode.getEpisodeOnAirDay() + "");
					mTv_articledetails_onairmonth.setText(episode.getEpisodeOnAirMonth() + "");
					mRl_articledetails_onair.setVisibility(View.VISIBLE);
					mTv_articledetails_episodesno.setVisibility(View.GONE);
				} else {
					mTv_articledetails_episodesno.setText(String.format("%1$02d", episode.getEpisodeNum()) + "");
					mRl_articledetails_onair.setVisibility(View.GONE);
					mTv_articledetails_episodesno.setVisibility(View.VISIBLE);
				}

				mTv_articledetails_programname.setText(episode.getProgram_title());
				mTv_articledetails_episodesname.setText(episode.getEpisodeNameU3());
			}
		}

		// Each case sets the visibility of the panel and its children. A case that leaves a child
		// untouched keeps that child's layout default.
		switch (articleResp.article.getPlayStatus()) {
			case LIVE:
				mLl_articledetails_playepisode.setVisibility(View.VISIBLE);
				mRl_articledetails_live.setVisibility(View.VISIBLE);
				mRl_articledetails_live.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentToLive = new Intent(ArticleDetailsActivity.this, LiveActivity.class);
						startActivity(intentToLive);
					}
				});
				mRl_articledetails_booking.setVisibility(View.GONE);
				mRl_articledetails_play.setVisibility(View.GONE);
				mRl_articledetails_commingsoon.setVisibility(View.GONE);
				break;
			// Marks the booking views as selected when the user already has a booking for this EPG
			// slug. The label then shows a day word or a date, followed by the start time.
			case FUTURE:
				mIv_articledetails_booking.setSelected(mUser.bookingIsExist(epg.getSlug()));
				mTv_articledetails_booking.setSelected(mUser.bookingIsExist(epg.getSlug()));
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(epg.getStart());
				// Pattern "HH" counts hours 0 to 23, so a 00:30 start prints as "00:30".
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				// Compares the formatted day-and-month text of now and of the start time. A match
				// gives the today label. A start that is not today and not later than now falls to
				// the final else and shows the plain date.
				if (getDate(System.currentTimeMillis()).equals(getDate(epg.getStart())))
					mTv_articledetails_booking.setText(getString(R.string.article__today) + " " + sdf.format(calendar.getTime()));
				else if (epg.getStart() > System.currentTimeMillis()) {
					// These parts of the start time are compared one by one with tomorrow's, so a
					// change of month or year is handled.
					int epg_day = getDay(epg.getStart());
					int epg_month = getMonth(epg.getStart());
					int epg_year = getYear(epg.getStart());

					// Tomorrow is the next calendar day, across month and year ends; e.g. now 31/1
					// and start 1/2 shows the tomorrow label.
					Calendar nextDay = Calendar.getInstance();
					nextDay.add(Calendar.DAY_OF_MONTH, 1);
					if (getYear(nextDay.getTimeInMillis()) == epg_year && getMonth(nextDay.getTimeInMillis()) == epg_month && getDay(nextDay.getTimeInMillis()) == epg_day)
						mTv_articledetails_booking.setText(getString(R.string.article__tomorrow) + " " + sdf.format(calendar.getTime()));
					else
						mTv_articledetails_booking.setText(getDate(epg.getStart()) + " " + sdf.format(calendar.getTime()));
				}
				else
					mTv_articledetails_booking.setText(getDate(epg.getStart()) + " " + sdf.format(calendar.getTime()));

				mLl_articledetails_playepisode.setVisibility(View.VISIBLE);
				mRl_articledetails_live.setVisibility(View.GONE);
				// A guest is sent to login. A logged-in user records the slug for the retries and
				// toggles the booking.
				mRl_articledetails_booking.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mUser.isLogined()) {
							directToLogin();
						} else {
							selectedEpgSlug = epg.getSlug();
							onBooking(selectedEpgSlug);
						}
					}
				});
				mRl_articledetails_booking.setVisibility(View.VISIBLE);
				mRl_articledetails_play.setVisibility(View.GONE);
				mRl_articledetails_commingsoon.setVisibility(View.GONE);
				break;
			// The play button opens programme details with the episode's programme slug and
			// episode slug. The clip slug is the literal text "Null".
			case REPLAY:
				mLl_articledetails_playepisode.setVisibility(View.VISIBLE);
				mRl_articledetails_live.setVisibility(View.GONE);
				mRl_articledetails_booking.setVisibility(View.GONE);
				mRl_articledetails_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.sendAppEventTracker(ArticleDetailsActivity.this, "onClickRelatedVideo", articleResp.article.getSlug(), articleResp.article.getEpisode().getProgramme_slug()+"#"+articleResp.article.getEpisode().getSlug());

						Intent intent = new Intent(ArticleDetailsActivity.this, ProgramDetailsActivity.class);
						intent.putExtra("programmesSlug", articleResp.article.getEpisode().getProgramme_slug());
						if (articleResp.article.getEpisode() == null)
							intent.putExtra("episodeSlug", "Null");
						else
							intent.putExtra("episodeSlug", articleResp.article.getEpisode().getSlug());
						intent.putExtra("clipSlug", "Null");

						startActivity(intent);
					}
				});
				mRl_articledetails_play.setVisibility(View.VISIBLE);
				mRl_articledetails_commingsoon.setVisibility(View.GONE);
				break;
			// Hides the whole panel and leaves its children as they are.
			case NOTHING:
				mLl_articledetails_playepisode.setVisibility(View.GONE);
				break;
			// Any other status shows the coming-soon child alone.
			default:
				mLl_articledetails_playepisode.setVisibility(View.VISIBLE);
				mRl_articledetails_live.setVisibility(View.GONE);
				mRl_articledetails_booking.setVisibility(View.GONE);
				mRl_articledetails_play.setVisibility(View.GONE);
				mRl_articledetails_commingsoon.setVisibility(View.VISIBLE);
				break;

		}
	}

	/**
	 * Toggles the booking. An existing booking is deleted; otherwise one is added. The spinner is
	 * shown first, and each path hides it either when the reply arrives or when a dialog is shown
	 * instead.
	 */
	public void onBooking(String epgSlug) {
		showBookingLoading();
		if (mUser.bookingIsExist(epgSlug)) {
			sendDeleteBookingRequest(epgSlug);
		} else {
			sendUpsertBookingRequest(epgSlug);
		}
	}

	/**
	 * The listener keeps the slug, so a success removes that exact booking even if another slug is
	 * selected later.
	 */
	private void sendDeleteBookingRequest(String epgSlug) {
		DeleteBookingRequest deleteBookingRequest = new DeleteBookingRequest(epgSlug, mUser.userId);
		getSolreBexSpiceManager().execute(deleteBookingRequest, "deleteBookingRequest", -1L, new DeleteBookingRequestListener(epgSlug));
	}

	/**
	 * With notifications turned off, no request is sent: the settings dialog is shown and the
	 * booking view comes back at once.
	 */
	private void sendUpsertBookingRequest(String epgSlug) {
		if (!Util.isNotificationEnabled(this)) {
			Util.displayDirectNotificationSettingDialog(this);
			hideBookingLoading();
		} else {
			UpsertBookingRequest upsertBookingRequest = new UpsertBookingRequest(epgSlug, mUser.userId);
			getSolreBexSpiceManager().execute(upsertBookingRequest, "upsertBookingRequest", -1L, new UpsertBookingRequestListener(epgSlug));
		}
	}

	/**
	 * Protected, so a subclass can override it to supply different HTML.
	 */
	protected String getContent(final ArticleResp articleResp) {
		return articleResp.article.getContentHtml(true);
	}

	/**
	 * Drives the article load. A success builds the screen before the loading overlay is hidden. A
	 * failure hides the overlay and offers a retry, with a message that depends on connectivity.
	 */
	private class ArticleRequestListener implements RequestListener<ArticleResp> {

		@Override
		public void onRequestSuccess(ArticleResp articleResp) {
			articleTitle = articleResp.article.getTitle();
			init(articleResp);
			articleTitle = articleResp.article.getTitle();
			mRl_articledetails_loading.setVisibility(View.GONE);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			spiceException.printStackTrace();
			mRl_articledetails_loading.setVisibility(View.GONE);
			if (!Util.isOnline(ArticleDetailsActivity.this))
				retry(getResources().getString(R.string.popup__no_network));
			else
				retry(getResources().getString(R.string.general_cms_error));
		}

		/**
		 * The retry shows the overlay again and re-executes under the same cache key. Unlike
		 * onPostCreate, it sends no view event.
		 */
		private void retry(String message) {
			Util.showRetryAlertDialog(ArticleDetailsActivity.this, message).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mRl_articledetails_loading.setVisibility(View.VISIBLE);
					ArticleRequest articleRequest;
					if (current_article != null) {
						articleRequest = new ArticleRequest(articles.get(current_article).getSlug(), Util.getCurrentLanguage(ArticleDetailsActivity.this));
					}
					else {
						articleRequest = new ArticleRequest(target_article_slug, Util.getCurrentLanguage(ArticleDetailsActivity.this));
					}
					getSolreBexSpiceManager().execute(articleRequest, "articleRequest", -1L, new ArticleRequestListener());
				}
			}).show();
		}
	}


	/**
	 * Handles the reply to adding a booking.
	 */
	private class UpsertBookingRequestListener implements RequestListener<UpsertBookingResp> {

		String addEpgSlug;

		public UpsertBookingRequestListener(String addEpgSlug) {
			this.addEpgSlug = addEpgSlug;
		}

		/**
		 * A null reply, a null result or an unsuccessful result only hides the spinner. The stored
		 * bookings and the selected state change only when the result reports success.
		 */
		@Override
		public void onRequestSuccess(UpsertBookingResp upsertBookingResp) {
			hideBookingLoading();
			if (upsertBookingResp != null && upsertBookingResp.result != null && upsertBookingResp.result.isSuccess()) {
				mUser.addBookings(addEpgSlug);
				mIv_articledetails_booking.setSelected(true);
				mTv_articledetails_booking.setSelected(true);
			}
		}

		/**
		 * Offline, a retry dialog resends the upsert for selectedEpgSlug. Online, the error goes
		 * to Util.spaceExceptionHandling, and its return value is not used here.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			spiceException.printStackTrace();
			hideBookingLoading();
			if (!Util.isOnline(ArticleDetailsActivity.this))
				Util.showRetryAlertDialog(ArticleDetailsActivity.this, getResources().getString(R.string.popup__no_network)).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBookingLoading();
						sendUpsertBookingRequest(selectedEpgSlug);
					}
				}).show();
			else {
				Util.spaceExceptionHandling(spiceException, ArticleDetailsActivity.this, mUser);
			}
		}
	}

	/**
	 * Handles the reply to deleting a booking. Its success path mirrors the upsert listener,
	 * removing the booking and clearing the selected state.
	 */
	private class DeleteBookingRequestListener implements RequestListener<DeleteBookingResp> {
		String delEpgSlug;

		public DeleteBookingRequestListener(String delEpgSlug) {
			this.delEpgSlug = delEpgSlug;
		}

		@Override
		public void onRequestSuccess(DeleteBookingResp deleteBookingResp) {
			hideBookingLoading();
			if (deleteBookingResp != null && deleteBookingResp.result != null && deleteBookingResp.result.isSuccess()) {
				mUser.removeBookings(delEpgSlug);
				mIv_articledetails_booking.setSelected(false);
				mTv_articledetails_booking.setSelected(false);
			}
		}

		/**
		 * Online, the generic error dialog is shown only when Util.spaceExceptionHandling returns
		 * false.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			spiceException.printStackTrace();
			hideBookingLoading();
			if (!Util.isOnline(ArticleDetailsActivity.this))
				retry(getResources().getString(R.string.popup__no_network));
			else if (!Util.spaceExceptionHandling(spiceException, ArticleDetailsActivity.this, mUser))
				Util.showAlertDialog(ArticleDetailsActivity.this, getString(R.string.general_cms_error));
		}

		/**
		 * The retry resends the delete for selectedEpgSlug, not for delEpgSlug.
		 */
		private void retry(String message) {
			Util.showRetryAlertDialog(ArticleDetailsActivity.this, message).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showBookingLoading();
					sendDeleteBookingRequest(selectedEpgSlug);
				}
			}).show();
		}
	}

	/**
	 * INVISIBLE keeps the booking contents' space in the layout, so showing the spinner does not
	 * move the views around it.
	 */
	private void showBookingLoading() {
		mLl_articledetails_booking.setVisibility(View.INVISIBLE);
		mPb_articledetails_booking.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats the day and month in the device's default time zone, with a pattern chosen by the
	 * isChinese resource flag. The non-Chinese pattern turns 1 February into "1/2". Any exception
	 * gives an empty string.
	 */
	private String getDate(long timeStamp) {
		try {
			DateFormat pDate;
			if (getResources().getBoolean(R.bool.isChinese))// 中文模式下，日期索引的格式
				pDate = new SimpleDateFormat("M\u6708d\u65e5");
			else
				pDate = new SimpleDateFormat("d/M");

			Date netDate = (new Date(timeStamp));
			return pDate.format(netDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}


	public int getYear(long timeStamp){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Calendar months start at 0, so adding 1 makes January 1, to match the other helpers when
	 * checking for tomorrow.
	 */
	public int getMonth(long timeStamp){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		return cal.get(Calendar.MONTH)+1;
	}

	public int getDay(long timeStamp){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Handles the back and share views, which onPostCreate registers with this activity.
	 */
	@Override
	public void onClick(View v) {
		Intent sendIntent;
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
			case R.id.iv_share:
				if (mSocial != null) {
					// opened by slug alone there is no article list to read the slug from
					String shareSlug = current_article != null ? articles.get(current_article).getSlug() : target_article_slug;
					Util.sendAppEventTracker(ArticleDetailsActivity.this, "onShareBtnClick", "Article", shareSlug);
					sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, mSocial.getShare_title());
					sendIntent.putExtra(Intent.EXTRA_TEXT, mSocial.getShare_url());
					// Sends the share title as the subject and the share URL as the body, both
					// taken from mSocial.
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
				break;
			default:
				break;
        }
	}
}
