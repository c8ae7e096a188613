/*
 * ListView that adds a footer with a progress bar and text and asks an OnLoadMoreListener for more
 * rows when the user scrolls to the end. It registers itself as the superclass scroll listener and
 * forwards each callback to any listener passed to setOnScrollListener. The loading flag blocks
 * repeated requests until the caller calls finishLoading, which clears it and hides the footer's
 * contents.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldezo.trieuphu.res.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadMoreListener loadMoreListener;
	private AbsListView.OnScrollListener scrollListener;
	private TextView loadingText;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	private RelativeLayout footerView;
	/**
	 * True from the moment a load is requested until finishLoading; without it onScroll, which
	 * fires many times per gesture, would call onLoadMore over and over.
	 */
	private boolean loading = false;
	/**
	 * Starts at 0, which equals SCROLL_STATE_IDLE, so no load is requested before the user first
	 * scrolls.
	 */
	private int scrollState;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context c) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (RelativeLayout) inflater.inflate(
				R.layout.app__load_more_footer, this, false);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.load_more_progressBar);
		loadingText = (TextView) footerView.findViewById(R.id.tLoad);
		this.addFooterView(footerView);
		// Calls the superclass directly because this class's own setOnScrollListener only stores
		// the caller's listener.
		super.setOnScrollListener(this);
	}

	public void notifyLoadMore() {
		Log.d("LoadMoreListView", "onLoadMore");
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	public void finishLoading() {
		loading = false;
		hideFooter();

	}

	/**
	 * Hides only the views inside the footer; the footer row itself stays in the list.
	 */
	public void hideFooter() {
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}


	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, first, visible, total);
		}
		if (loadMoreListener != null) {
			// When every row fits on screen there is nothing to scroll to, so the indicators are
			// hidden and no load is requested.
			if (visible == total) {
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				return;
			}
			// Example: first 10, visible 5, total 15 gives 15 >= 15, meaning the last row, the
			// footer, is on screen.
			boolean loadMore = first + visible >= total;

			// Requiring a non-idle scroll state keeps a list that merely lays out at its end from
			// triggering a load by itself.
			if (loadMore && scrollState != SCROLL_STATE_IDLE && !loading) {
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				loading = true;
				notifyLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface OnLoadMoreListener {

		public void onLoadMore();

	}

}
