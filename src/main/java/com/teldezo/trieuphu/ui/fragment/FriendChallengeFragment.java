/*
 * Shows the signed-in player's friends as a paged list to challenge, with a search box that
 * filters what is already loaded. onCreateView, retry, clear and load-more all go through
 * fetchData, which asks FriendLoader for the friend ids of the current page; onFriendsLoaded hands
 * those ids to LoadTask, which turns them into players off the main thread and fills or extends
 * the adapter. Typing runs performSearch, which either resets to page 0 and refetches, or starts a
 * SearchTask that filters the adapter's current players by name and disables paging. The page
 * counter, the adapter and four state panes switched by setViewStatus are shared by both paths.
 */
package com.teldezo.trieuphu.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.cache.FriendRepository;
import com.teldezo.trieuphu.facebook.FriendLoader;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.ChallengeAdapter;
import com.teldezo.trieuphu.ui.screen.ChallengeScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

/**
 * The fragment is its own listener for text changes, clicks, list item clicks, keyboard actions,
 * FriendLoader callbacks and load-more requests, so every event lands in one of the methods below.
 */
public class FriendChallengeFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, FriendLoader.FriendsCallback, LoadMoreListView.OnLoadMoreListener {
	private static final String	TAG		= "FriendChallengeFragment";

	private ChallengeAdapter				challengeAdapter	= null;

	private LoadMoreListView				listView			= null;

	private EditText						searchEditText		= null;

	private View							clearButton			= null;

	private ViewGroup						rootView			= null;

	private View							noConnectionView	= null;
	private View							loadingView			= null;
	private View							noDataView			= null;
	private View							dataView			= null;
	/**
	 * Kept so loadChallenges can see whether a load is still running and refuse to start another.
	 */
	private LoadTask						loadTask			= null;
	/**
	 * Kept so performSearch can cancel a search that is still running before starting the next
	 * one.
	 */
	private SearchTask						searchTask			= null;

	/**
	 * Index of the next page to request, where 0 means the first page. It decides whether results
	 * replace or append and whether the full-screen panes or only the list footer are updated. It
	 * goes up only after a non-empty LoadTask result and is reset to 0 when the search text
	 * becomes empty.
	 */
	private int								page				= 0;
	/**
	 * Host activity, set in onCreateView and used as the Context for the adapter, intents, the
	 * keyboard service and network checks.
	 */
	private ChallengeScreen							screen				= null;

	public FriendChallengeFragment() {
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	/**
	 * Copies the adapter's players, skipping null entries, and passes the copy to the adapter's
	 * challengeRandomOpponent. It does nothing when no adapter or list exists yet.
	 */
	public void challengeRandomOpponent() {
		try {
			if (challengeAdapter == null)
				return;

			ArrayList<Player> challenges = challengeAdapter.getChallenges();
			if (challenges == null)
				return;

			ArrayList<Player> newChallenges = new ArrayList<Player>();
			for (Player challenge : challenges) {
				if (challenge != null)
					newChallenges.add(challenge);
			}

			challengeAdapter.challengeRandomOpponent(newChallenges);

		} catch (Exception ex) {
			Logger.error(TAG, "randomChallengeCallback", ex);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onClick(View v) {
		try {
			// Both retry buttons restart the request for the current page value.
			if (v.getId() == R.id.app__layout_no_connection_retry
					|| v.getId() == R.id.app__layout_no_data_retry) {
				fetchData();
			} else if (v.getId() == R.id.app__fragment_challenge_clear_button) {
				if (searchEditText != null) {
					// Because the fragment watches this field, setting empty text calls
					// onTextChanged and then performSearch with an empty query, which resets to
					// page 0 and refetches.
					searchEditText.setText("");
					searchEditText.clearFocus();
					hideSoftKeyboard();
				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, "onClick", ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The host must be a ChallengeScreen. If it is not, the cast throws, the catch logs it
			// and screen stays null.
			if (screen == null)
				screen = (ChallengeScreen) getActivity();

			// The inflated view is kept across view recreations, so views are looked up and wired
			// only once, while fetchData still runs every time.
			if (rootView == null) {
				rootView = (ViewGroup) inflater.inflate(R.layout.app__challenge_base_fragment, container, false);
				initView();
			}
			fetchData();

		} catch (Exception e) {
			Logger.error(TAG, "onCreateView", e);
		}
		return rootView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
			// Only the search key is handled and consumed by returning true; any other action
			// returns false so the default handling goes ahead.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (searchEditText != null) {
					performSearch(searchEditText.getText().toString());
					InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					return true;
				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, "onEditorAction", ex);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Player player = (Player) parent.getItemAtPosition(position);
			if (player != null) {
				Intent intent = new Intent(screen, ProfileScreen.class);
				// The profile screen gets the tapped player serialised as JSON under the "INFO"
				// extra.
				intent.putExtra("INFO", player.toJson().toString());
				startActivity(intent);
			}

		} catch (Exception ex) {
			Logger.error(TAG, "onItemClick", ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Hiding is delayed by 400 ms instead of done at once.
			scheduleHideKeyboard();
		} catch (Exception ex) {
			Logger.error(TAG, "onResume", ex);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Every change to the text goes through performSearch, including the empty text set by
			// the clear button.
			performSearch(s.toString());
		} catch (Exception ex) {
			Logger.error(TAG, "onTextChanged", ex);
		}
	}

	private void initView() {
		try {
			dataView = rootView.findViewById(R.id.app__fragment_challenge_data);
			noDataView = rootView.findViewById(R.id.app__fragment_challenge_no_data);
			loadingView = rootView.findViewById(R.id.app__fragment_challenge_loading);
			noConnectionView = rootView.findViewById(R.id.app__fragment_challenge_no_connection);
			rootView.findViewById(R.id.app__layout_no_data_retry).setOnClickListener(this);
			rootView.findViewById(R.id.app__layout_no_connection_retry).setOnClickListener(this);

			listView = (LoadMoreListView) rootView.findViewById(R.id.app__fragment_challenge_list);

			listView.setOnLoadMoreListener(this);
			// The adapter is built with screen, which onCreateView assigns before it calls this
			// method.
			challengeAdapter = new ChallengeAdapter(screen);
			listView.setAdapter(challengeAdapter);
			listView.setOnItemClickListener(this);

			searchEditText = (EditText) rootView.findViewById(R.id.app__fragment_challenge_search_edit_text);
			searchEditText.setOnEditorActionListener(this);
			searchEditText.addTextChangedListener(this);

			clearButton = rootView.findViewById(R.id.app__fragment_challenge_clear_button);
			clearButton.setOnClickListener(this);
		} catch (Exception e) {
			Logger.error(TAG, "initView", e);
		}
	}

	private void performSearch(String query) {
		try {
			// cancel(true) keeps a stale search from delivering its result, since a cancelled
			// AsyncTask skips onPostExecute.
			if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
				searchTask.cancel(true);

			String s = AppUtils.formatStringToSearch(query);
			// A null normalised query is ignored entirely, leaving the list and the clear button
			// as they are.
			if (s == null) {
				return;
			}
			int length = s.length();
			// Empty text means the search ended: go back to page 0, let the adapter clear itself,
			// hide the clear button and reload the first page.
			if (length == 0) {
				page = 0;
				if (challengeAdapter != null)
					challengeAdapter.clearIfEmpty();

				if (clearButton != null)
					clearButton.setVisibility(View.GONE);

				fetchData();
			} else {
				if (clearButton != null)
					clearButton.setVisibility(View.VISIBLE);
				// A search runs only at even lengths: for example "an" (length 2) starts a
				// SearchTask, while "ann" (length 3) returns here.
				if (length % 2 != 0)
					return;
				searchTask = new SearchTask();
				searchTask.execute(s);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "performSearch", ex);
		}
	}

	private void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		} catch (Exception ex) {
			Logger.error(TAG, "hideSoftKeyboard", ex);
		}
	}

	private void setViewStatus(LoadState state) {
		try {
			// Returns silently until initView has found all four panes.
			if (dataView == null || loadingView == null || noConnectionView == null || noDataView == null) {
				return;
			}

			switch (state) {
				// While loading, all four panes are hidden and only the host's loading indicator
				// shows.
				case GET_DATA:
					if (screen != null)
						screen.showLoadingRes(true, R.string.app__main_loading);
					dataView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					break;
				case NO_CONNECTION:
					if (screen != null)
						screen.hideLoading();
					dataView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					break;
				case NO_DATA:
					if (screen != null)
						screen.hideLoading();
					dataView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					break;
				case GET_DATA_FINISH:
					dataView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					if (screen != null)
						screen.hideLoading();
					break;
			}
		} catch (Exception e) {
			Logger.error(TAG, "setViewStatus", e);
		}
	}

	private void scheduleHideKeyboard() {
		try {
			if (searchEditText != null) {
				// The runnable goes through the edit text's handler, so it runs on the main thread
				// 400 ms later.
				searchEditText.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							hideSoftKeyboard();
						} catch (Exception e) {
							Logger.error(TAG, "hideSoftKeyboardDelayed", e);
						}
					}
				}, 400);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "hideSoftKeyboardDelayed", ex);
		}
	}

	private void fetchData() {
		try {
			if (listView != null)
				listView.setOnLoadMoreListener(this);

			// Only the first page takes over the whole screen with the loading state; later pages
			// load under the list footer.
			if (page == 0)
				setViewStatus(LoadState.GET_DATA);
			// The answer comes back asynchronously through onFriendsLoaded.
			FriendLoader.getInstance().loadFriends(page, this);
		} catch (Exception e) {
			Logger.error(TAG, "getData", e);
		}
	}



	/**
	 * Turns the comma-free id string from FriendLoader into players through FriendRepository, with
	 * the network or cache work done off the main thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<Player>> {
		private String	friendIds	= null;

		public LoadTask(String friendIds) {
			this.friendIds = friendIds;
		}

		@Override
		protected ArrayList<Player> doInBackground(Void... params) {
			ArrayList<Player> infos = null;
			try {
							FriendRepository friendRepository = FriendRepository.getInstance();
				// Reads the fragment's page field at run time, not a value captured when the task
				// was made.
				infos = friendRepository.getPlayerFriend(page,this.friendIds);
			} catch (Exception e) {
				Logger.error(TAG, "doInBackground", e);
			}
			return infos;
		}

		@Override
		protected void onPostExecute(ArrayList<Player> result) {
			super.onPostExecute(result);
			try {
				Activity activity = getActivity();
				// Results that arrive after the activity is gone or finishing are dropped.
				if (activity == null || activity.isFinishing())
					return;

				if (result != null && result.size() != 0) {
					// The first page replaces the adapter's contents, and later pages are appended
					// to them.
					if (page == 0) {
						challengeAdapter.setChallenges(result);
					} else {
						challengeAdapter.appendChallenges(result);
					}

					if (page == 0)
						setViewStatus(LoadState.GET_DATA_FINISH);
					else
						listView.finishLoading();

					// The page advances only on a non-empty result, so a failed page is asked for
					// again on the next load.
					++page;
				} else {
					// An empty or null result after page 0 means no more pages, so load-more is
					// switched off, unless the network is down and the page is asked for again; on
					// page 0 the network state picks between the no-data and no-connection views.
					listView.finishLoading();
					if (page > 0) {
						if (AppUtils.isNetworkOnline(getActivity()))
							listView.setOnLoadMoreListener(null);
					} else {
						setViewStatus(AppUtils.isNetworkOnline(getActivity()) ? LoadState.NO_DATA : LoadState.NO_CONNECTION);
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "onPostExecute", e);
			}
		}
	}

	/**
	 * Filters the players already held by the adapter instead of querying anything new.
	 */
	private class SearchTask extends AsyncTask<String, Void, ArrayList<Player>> {

		protected ArrayList<Player> doInBackground(String... params) {
			ArrayList<Player> infos = null;
			try {
				if (params != null && params.length != 0) {
					String query = params[0];
					if (query != null && query.length() != 0) {
						infos = new ArrayList<Player>();
						// Returns an empty list, not null, so onPostExecute shows the no-data or
						// no-connection pane.
						if (challengeAdapter.getChallenges() == null)
							return infos;

						for (Player info : challengeAdapter.getChallenges()) {
							// The signed-in player is never part of the search results.
							if(info.id.equals(SessionHolder.player.id))
								continue;
							// The match is a case-insensitive substring test: for example, the
							// query "an" matches "Ann" and "Dan".
							if (info.name.toLowerCase().contains(query.toLowerCase())) {
								infos.add(info);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "doInBackground", e);
			}
			return infos;
		}

		protected void onPostExecute(ArrayList<Player> infos) {
			super.onPostExecute(infos);
			try {
				if (screen == null || screen.isFinishing())
					return;

				if (infos != null && infos.size() != 0) {
					setViewStatus(LoadState.GET_DATA_FINISH);

					// Paging is turned off so that load-more cannot append unfiltered pages under
					// the search results.
					if (listView != null)
						listView.setOnLoadMoreListener(null);

					if (challengeAdapter != null)
						challengeAdapter.setChallenges(infos);
				} else {
					// With no match, the pane shown depends only on whether the network is up.
					setViewStatus(AppUtils.isNetworkOnline(screen) ? LoadState.NO_DATA : LoadState.NO_CONNECTION);

				}
			} catch (Exception e) {
				Logger.error(TAG, "onPostExecute", e);
			}
		}
	}

	@Override
	public void onLoadMore() {
		try {
			// Requests the page that the page field points at, which is the next one after the
			// last successful load.
			fetchData();
		} catch(Exception ex) {
			Logger.error(TAG, "onLoadMore", ex);
		}
	}

	@Override
	public void onFriendCount(int count) {

	}

	@Override
	public void onFriendsLoaded(int page,String friendIds) {
		// The footer spinner is stopped first, whichever branch follows.
		listView.finishLoading();
		// An empty or null friendIds means nothing was loaded; otherwise the ids go to LoadTask.
		if(friendIds == null || friendIds.length() == 0) {
			// This checks the fragment's field, not the callback's page argument. Past the first
			// page, empty ids end paging, and on the first page the network state picks the pane.
			if(this.page > 0) {
				listView.setOnLoadMoreListener(null);
			} else {
				setViewStatus(AppUtils.isNetworkOnline(screen) ? LoadState.NO_DATA : LoadState.NO_CONNECTION);
			}
			return;
		}

		loadChallenges(friendIds);
	}

	private void loadChallenges(String friendIds) {
		try {
			// While a load is running, a new batch of ids is dropped instead of queued.
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
				return;
			if (listView != null)
				listView.setOnLoadMoreListener(this);

			loadTask = new LoadTask(friendIds);
			loadTask.execute();
		} catch (Exception e) {
			Logger.error(TAG, "getData", e);
		}
	}
}
