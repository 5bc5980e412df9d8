/*
 * Full-screen popup that loads one article by the slug passed in the intent and renders its HTML
 * in a WebView. onPostCreate builds the article request, keeps it and starts it. onResume
 * reattaches a listener, or asks again, when no request is waiting to launch. A successful reply
 * stores the article's share data, which enables the share button; close finishes the activity. On
 * failure, a dialog repeats the stored request.
 */
package com.qualevel.solrebex.controller.page.program_details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.network.viu.request.ArticleRequest;
import com.qualevel.solrebex.model.solrebex.network.ArticleResp;
import com.qualevel.solrebex.model.solrebex.program.Social;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_popup_article)
public class PopupArticleActivity extends AbsSpiceActivity implements View.OnClickListener {
    private static String TAG = "PopupArticleActivity";
    @InjectView(R.id.wv_popuparticle_content) WebView mWv_popuparticle_content;
    @InjectView(R.id.pb_popuparticle) ProgressBar mPb_popuparticle;
    @InjectView(R.id.rl_popuparticle_close) RelativeLayout mRl_popuparticle_close;
    @InjectView(R.id.rl_popuparticle_share) RelativeLayout mRl_popuparticle_share;

    /**
     * Injected from the "articleSlug" extra; used both for the request and as the tracking label.
     */
    @InjectExtra("articleSlug") String mArticleSlug;
    ArticleRequest articleRequest;
    /**
     * Stays null until an article reply succeeds; both onResume and the share button use it to
     * tell whether the article has been loaded.
     */
    Social mSocial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so the activity starts full screen
        // before its layout is in place.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when nothing is waiting to launch: reattach a listener to a still-pending
        // "articleRequest" if the article is shown, else ask again from cache or network (which
        // joins a pending one). onPostCreate runs before onResume, so articleRequest is normally
        // already built here.
        if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            if (mSocial != null) {
                // A non-null mSocial means a reply has already been rendered, so only a request
                // that is still pending gets a listener and nothing new is started.
                getSolreBexSpiceManager().addListenerIfPending(ArticleResp.class, "articleRequest", new ArticleRequestListener());
            } else if (articleRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(articleRequest, "articleRequest", DurationInMillis.ALWAYS_RETURNED, new ArticleRequestListener());
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Util.sendAppEventTracker(this,"ArticleDetailPopup",mArticleSlug,"");
        mRl_popuparticle_close.setOnClickListener(this);
        mRl_popuparticle_share.setOnClickListener(this);
        mPb_popuparticle.setVisibility(View.VISIBLE);
        // The request is stored in a field so that onResume and the retry dialog can reuse it with
        // the same slug and language.
        articleRequest = new ArticleRequest(mArticleSlug, Util.getCurrentLanguage(this));
        getSolreBexSpiceManager().execute(articleRequest,"articleRequest", DurationInMillis.ALWAYS_RETURNED, new ArticleRequestListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_popuparticle_close:
                finish();
                break;
            case R.id.rl_popuparticle_share:
                // Until an article has loaded there is no share data, so a tap on share does
                // nothing.
                if (mSocial != null) {
                    Util.sendAppEventTracker(this, "onShareBtnClick", "Article", mArticleSlug);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The share title goes in as the subject and the share URL as the body of a
                    // plain-text send intent.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, mSocial.getShare_title());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mSocial.getShare_url());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;
        }
    }

    private class ArticleRequestListener implements RequestListener<ArticleResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace(); //optional printing the error.
            if (!Util.isOnline(PopupArticleActivity.this)) {
                retry(getResources().getString(R.string.popup__no_network));
            } else {
                retry(getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(final String message) {
            Util.showRetryAlertDialog(PopupArticleActivity.this, message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPb_popuparticle.setVisibility(View.VISIBLE);
                            if (articleRequest != null) {
                                // The stored request is executed again under the same cache key,
                                // so a retry can be served from the cache if an entry exists
                                // there.
                                getSolreBexSpiceManager().execute(articleRequest, "articleRequest", DurationInMillis.ALWAYS_RETURNED, new ArticleRequestListener());
                            }
                        }
                    })
                    .show();
        }

        @Override
        public void onRequestSuccess(ArticleResp articleResp) {
            mPb_popuparticle.setVisibility(View.GONE);

            mSocial = articleResp.article.getSocial();
            mRl_popuparticle_share.setVisibility(View.VISIBLE);
            mWv_popuparticle_content.getSettings().setJavaScriptEnabled(true);
            // Passing a null base URL loads the HTML with no page origin, and the empty history
            // URL keeps nothing useful in back navigation.
            mWv_popuparticle_content.loadDataWithBaseURL(null, articleResp.article.getContentHtml(true), "text/html", "UTF-8","");
        }
    }
}
