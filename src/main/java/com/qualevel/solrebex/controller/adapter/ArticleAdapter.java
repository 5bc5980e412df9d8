/*
 * Feeds a RecyclerView with a list of articles, or with a single placeholder row when the list is
 * empty. getItemCount and getItemViewType both read the list size, so an empty list yields one row
 * of type 0, which onCreateViewHolder turns into a ProgramEmptyView. A non-empty list yields one
 * type-1 ArticleItemView per article. Binding passes each article along with the previous
 * article's publish date, and tapping a row opens a details screen with the whole list and the
 * tapped index.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.read_tv.ArticleDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.read_tv.TabArticleDetailsActivity;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.view.program.ProgramEmptyView;
import com.qualevel.solrebex.view.readtv.ArticleItemView;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = ArticleAdapter.class.getSimpleName();

    Context mContext;
    /**
     * Held by reference from the constructor, so its current size drives both the row count and
     * the view type.
     */
    ArrayList<Articles> mArticlesList;

    public ArticleAdapter(Context mContext, ArrayList<Articles> mArticlesList) {
        this.mContext = mContext;
        this.mArticlesList = mArticlesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView.ViewHolder viewHolder;
        // Type 0 comes only from an empty list; every other value falls through to the article
        // row.
        switch (viewType) {
            case 0: {
                ProgramEmptyView programEmptyView = new ProgramEmptyView(mContext);
                programEmptyView.setLayoutParams(layoutParams);
                viewHolder = new ArticleAdapter.ProgramEmptyViewHolder(programEmptyView);
                break;
            }
            default: {   // 1
                ArticleItemView articleItemView = new ArticleItemView(mContext);
                articleItemView.setLayoutParams(layoutParams);
                viewHolder = new ArticleItemViewHolder(articleItemView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row carries no article, so it is bound only to the empty-list text.
        if (holder instanceof ProgramEmptyViewHolder) {
            ((ProgramEmptyViewHolder) holder).programEmptyView.bindModel(mContext.getString(R.string.article__empty_placeholder));
        } else if (holder instanceof ArticleItemViewHolder) {
            // The previous article's publish date is handed to the item view, with 0 for the first
            // row; for example, position 0 gets 0 and position 3 gets the date of the article at
            // index 2.
            Long prevPublishDate = null;
            if (position > 0) {
                prevPublishDate = mArticlesList.get(position -1).getPublishedDate();
            }
            ((ArticleItemViewHolder) holder).articleItemView.bindModel(mArticlesList.get(position), ((prevPublishDate == null) ? 0 : prevPublishDate));
            ((ArticleItemViewHolder) holder).articleItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Constants.isTablet picks the phone or tablet details activity. Both receive
                    // the full list under "articles" and the tapped index under "current_article",
                    // so the receiver can start from that article.
                    if (!Constants.isTablet) {
                        Intent intent = new Intent(mContext, ArticleDetailsActivity.class);
                        intent.putExtra("articles", mArticlesList);
                        intent.putExtra("current_article", position);
                        mContext.startActivity(intent);
                    } else {
                        Intent intentToTabArticleDetails = new Intent(mContext, TabArticleDetailsActivity.class);
                        intentToTabArticleDetails.putExtra("articles", mArticlesList);
                        intentToTabArticleDetails.putExtra("current_article", position);
                        mContext.startActivity(intentToTabArticleDetails);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can show; a list of 5 articles
        // reports 5.
        return ((mArticlesList.size() == 0)? 1:mArticlesList.size());
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        switch (mArticlesList.size()) {
            case 0: {
                type = 0;
                break;
            }
            default: {
                type = 1;
            }
        }
        return type;
    }


    public class ProgramEmptyViewHolder extends RecyclerView.ViewHolder {
        ProgramEmptyView programEmptyView;
        public ProgramEmptyViewHolder(ProgramEmptyView programEmptyView) {
            super(programEmptyView);
            this.programEmptyView = programEmptyView;
        }
    }

    public class ArticleItemViewHolder extends RecyclerView.ViewHolder {
        ArticleItemView articleItemView;

        public ArticleItemViewHolder(ArticleItemView articleItemView) {
            super(articleItemView);
            this.articleItemView = articleItemView;
        }
    }

}
