/*
 * Lists article search results in a RecyclerView and can append a loading row after them. The
 * constructor reads the Result attached to the currently selected tab of the SearchTabView.
 * getItemCount compares that Result's c field with the list size to decide whether the extra row
 * exists. getItemViewType marks only the slot just past the last article as the loading type,
 * onCreateViewHolder builds the matching view, and onBindViewHolder fills and wires up article
 * rows only. Tapping an article opens a details screen with the whole result list and the tapped
 * index.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.controller.page.read_tv.ArticleDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.read_tv.TabArticleDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.search.TabSearchActivity;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.model.solrebex.search.group.Result;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.readtv.ArticleItemView;
import com.qualevel.solrebex.view.search.RecyclerLoadingView;
import com.qualevel.solrebex.view.search.SearchTabView;

import java.util.ArrayList;

public class SearchArticleResultAdapter extends RecyclerView.Adapter {

    private static String TAG = SearchArticleResultAdapter.class.getSimpleName();

    Activity mActivity;
    ArrayList<Articles> mResultList;
    User mUser;
    Result result;

    public SearchArticleResultAdapter(Activity mActivity, User mUser, ArrayList<Articles> mResultList, SearchTabView tabView) {
        this.mActivity = mActivity;
        this.mUser = mUser;
        this.mResultList = mResultList;
        // The selected tab must carry a Result as its tag, or the cast fails; it is read once
        // here, so a later tab change is not seen by this adapter.
        this.result = (Result) tabView.getTabAt(tabView.getSelectedTabPosition()).getTag();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerLoadingViewHolder recyclerLoadingViewHolder = null;
        ArticleItemViewHolder vodItemViewHolder = null;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getItemViewType only produces 0 and 1; for any other type both holders stay null and
        // null is returned.
        switch (viewType) {
            case 0: { // Loading
                RecyclerLoadingView recyclerLoadingView = new RecyclerLoadingView(mActivity);
                recyclerLoadingView.setLayoutParams(layoutParams);
                recyclerLoadingViewHolder = new RecyclerLoadingViewHolder(recyclerLoadingView);
                break;

            }
            case 1: { // Data is not empty
                ArticleItemView articleItemView = new ArticleItemView(mActivity);
                articleItemView.setLayoutParams(layoutParams);
                vodItemViewHolder = new ArticleItemViewHolder(articleItemView);
                break;

            }
        }

        if (viewType == 0) {
            return recyclerLoadingViewHolder;
        } else {
            return vodItemViewHolder;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind and no article at its position, since its index
        // equals the list size.
        if (!(holder instanceof RecyclerLoadingViewHolder)) {
            Articles result = mResultList.get(position);
            if (holder instanceof ArticleItemViewHolder) {
                ((ArticleItemViewHolder)holder).articleItemView.bindModel(result);

                ((ArticleItemViewHolder) holder).articleItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a phone the phone details activity opens. On a tablet the click acts
                        // only when hosted by TabSearchActivity, which then also sets its result
                        // code from Util.getTabSearchArticlesRequestCode(). A tablet host of any
                        // other type ignores the click.
                        if (!Constants.isTablet) {
                            Intent intent = new Intent(mActivity, ArticleDetailsActivity.class);
                            intent.putExtra("articles", mResultList);
                            intent.putExtra("current_article", position);
                            mActivity.startActivity(intent);
                        } else if (mActivity instanceof TabSearchActivity) {
                            Intent intent = new Intent(mActivity, TabArticleDetailsActivity.class);
                            intent.putExtra("articles", mResultList);
                            intent.putExtra("current_article", position);
                            mActivity.startActivity(intent);
                            mActivity.setResult(Util.getTabSearchArticlesRequestCode());
                        }
                    }
                });

            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 10 results, positions 0 to 9 give type 1 and position 10, the appended row, gives
        // type 0; the position == 0 test keeps the first row an article.
        return (position == 0 || position != mResultList.size()) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // No results give 0 rows. When result.c equals the list size the row count equals the
        // result count; otherwise one loading row is added, so 20 results with a different c give
        // 21 rows.
        return mResultList.size() == 0 ? 0 : result.c == mResultList.size() ? mResultList.size(): mResultList.size() + 1;
    }

    private class RecyclerLoadingViewHolder extends RecyclerView.ViewHolder {
        RecyclerLoadingView recyclerLoadingView;

        public RecyclerLoadingViewHolder(RecyclerLoadingView recyclerLoadingView) {
            super(recyclerLoadingView);
            this.recyclerLoadingView = recyclerLoadingView;
        }
    }

    private class ArticleItemViewHolder extends RecyclerView.ViewHolder {
        ArticleItemView articleItemView;

        public ArticleItemViewHolder(ArticleItemView articleItemView) {
            super(articleItemView);
            this.articleItemView = articleItemView;
        }
    }

}
