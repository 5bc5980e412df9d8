package com.qualevel.solrebex.controller.abs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of a paged list: asks for the next page when the last visible row comes within
 * a few rows of the end. It asks on every scroll there, so the caller keeps one request per page
 * (e.g. by comparing its offset with the list size).
 */
public abstract class AbsEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /** Rows still below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;

    private LinearLayoutManager mLinearLayoutManager;

    /** Row count when a page last arrived; a longer list means the next page has arrived. */
    private int previousTotal = 0;

    /** The page shown last, counting from 1. */
    private int current_page = 1;

    public AbsEndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int totalItemCount = mLinearLayoutManager.getItemCount();
        int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            // the list was emptied or rebuilt shorter: start counting again
            previousTotal = totalItemCount;
            current_page = 1;
        } else if (totalItemCount > previousTotal) {
            if (previousTotal > 0) {
                current_page++;
            }
            previousTotal = totalItemCount;
        }

        if (totalItemCount > 0 && lastVisibleItem != RecyclerView.NO_POSITION
                && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            onLoadMore(current_page + 1);
        }
    }

    /**
     * The user has reached the end of the list; current_page is the page to load next.
     */
    public abstract void onLoadMore(int current_page);
}
