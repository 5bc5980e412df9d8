/*
 * Dialog-style tablet screen for one article, built on ArticleDetailsActivity with the inherited
 * toolbar hidden and its own close and share buttons. If the intent carries article_title, that
 * text is shown directly. Otherwise onPostCreate logs a tracking event and requests the article by
 * target_article_slug under the key "articleRequest", and ArticleRequestListener puts the returned
 * title in the header. onResume reattaches to or replays that request, and a failed request offers
 * a retry that builds a fresh one.
 */
package com.qualevel.solrebex.controller.page_tablet.read_tv;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.request.ArticleRequest;
import com.qualevel.solrebex.controller.page.read_tv.ArticleDetailsActivity;
import com.qualevel.solrebex.model.solrebex.network.ArticleResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_tab_article_details)
public class TabArticleDetailsActivity extends ArticleDetailsActivity implements View.OnClickListener {


    @InjectView(R.id.rl_tabarticlcedetails_close) RelativeLayout mRl_tabarticlcedetails_close;
    @InjectView(R.id.rl_tabarticlcedetails_share) RelativeLayout mRl_tabarticlcedetails_share;

    @InjectExtra(value = "article_title", optional = true) String article_title;
    @InjectView(R.id.tv_dialog_title) TextView tv_dialog_title;

    /**
     * Set only by sendArticleRequest; onResume checks whether it exists to choose between
     * replaying it and reattaching to a pending request.
     */
    ArticleRequest articleRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);
        Util.resizeActivity(getWindowManager(), getWindow());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mRl_tabarticlcedetails_close.setOnClickListener(this);
        mRl_tabarticlcedetails_share.setOnClickListener(this);

        // The close and share views and tv_dialog_title stand in for the inherited toolbar.
        ll_toolbar.setVisibility(View.GONE);

        // When a title is passed in, no request is sent from here, so articleRequest stays null.
        if (article_title != null) {
            tv_dialog_title.setText(article_title);
        } else {
            Util.sendAppEventTracker(this, "ArticleDetail", target_article_slug, "");

            sendArticleRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only when nothing is queued: replay a built request through the cache, which joins a
        // pending one under "articleRequest"; without one, reattach to a pending request.
        if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            if (articleRequest == null) {
                getSolreBexSpiceManager().addListenerIfPending(ArticleResp.class, "articleRequest", new ArticleRequestListener());
            } else {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(articleRequest, "articleRequest", -1L, new ArticleRequestListener());
            }
        }
    }

    private void sendArticleRequest() {
        // Each call builds a new request from target_article_slug and the current language,
        // replacing the stored one that onResume replays.
        articleRequest = new ArticleRequest(target_article_slug, Util.getCurrentLanguage(this));
        getSolreBexSpiceManager().execute(articleRequest, "articleRequest", -1L, new ArticleRequestListener());
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent;
        switch (v.getId()) {

            case R.id.rl_tabarticlcedetails_close:
                finish();
                break;
            case R.id.rl_tabarticlcedetails_share:

                // Without mSocial the share tap does nothing.
                if (mSocial != null) {
                    // Tracks the slug of the article currently shown when current_article is set,
                    // and otherwise the slug the screen was opened for.
                    if (current_article != null) {
                        Util.sendAppEventTracker(this, "onShareBtnClick", "Article", articles.get(current_article).getSlug());
                    } else {
                        Util.sendAppEventTracker(this, "onShareBtnClick", "Article", target_article_slug);
                    }
                    // Plain-text ACTION_SEND with the share title as subject and the share URL as
                    // body, started without a chooser.
                    sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,  mSocial.getShare_title());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mSocial.getShare_url());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;
        }
    }

    /**
     * Supplies the article HTML, passing false to the deprecated getContentHtml; the deprecation
     * warning is silenced here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected String getContent(ArticleResp articleResp) {
        return articleResp.article.getContentHtml(false);
    }

    /**
     * Success only sets the header title; failure shows a retry dialog.
     */
    private class ArticleRequestListener implements RequestListener<ArticleResp> {


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            // Offline gives the no-network message; otherwise the generic server error is shown.
            if (!Util.isOnline(TabArticleDetailsActivity.this)) {
                retry(TabArticleDetailsActivity.this.getResources().getString(R.string.popup__no_network));
            } else {
                retry(TabArticleDetailsActivity.this.getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(String message) {

            Util.showRetryAlertDialog(TabArticleDetailsActivity.this, message).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry builds and sends a new request rather than resending the stored one.
                    sendArticleRequest();
                }
            }).show();
        }

        @Override
        public void onRequestSuccess(ArticleResp articleResp) {
            tv_dialog_title.setText(articleResp.article.getTitle());
        }
    }
}
