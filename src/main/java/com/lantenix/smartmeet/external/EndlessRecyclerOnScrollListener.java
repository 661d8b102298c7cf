package com.lantenix.smartmeet.external;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging for a RecyclerView with a LinearLayoutManager (or GridLayoutManager). When the last
 * visible row comes within VISIBLE_THRESHOLD rows of the end, onLoadMore(page) is called once with
 * the next page number; further calls wait until the screen says the page arrived with
 * setLoading(false). Pages count from 0 (the screen loads page 0 itself), so the first call asks
 * for page 1. resetpagecount() starts again from page 0.
 * If the list has not grown since the last call (the screen skipped it, e.g. while refreshing),
 * the next call asks for the same page again instead of skipping one.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager mLinearLayoutManager;
    private boolean loading = false;
    private int current_page = 0;
    private int totalAtLastRequest = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (loading || dy < 0) {
            return;
        }
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (totalItemCount == 0 || lastVisibleItem == RecyclerView.NO_POSITION) {
            return;
        }
        if (lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            if (totalItemCount > totalAtLastRequest) {
                current_page++;
            }
            totalAtLastRequest = totalItemCount;
            loading = true;
            onLoadMore(current_page);
        }
    }

    /** Marks a page request as running (true) or finished so the next one may start (false). */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Starts paging again from page 0, e.g. after a refresh reloads the first page. */
    public void resetpagecount() {
        current_page = 0;
        totalAtLastRequest = 0;
        loading = false;
    }

    public abstract void onLoadMore(int current_page);
}
