/*
 * Lists players page by page and lets the user filter them by name. LoadTask fetches the current
 * page number through the subclass's loadChallenges on a background thread, then fills or extends
 * the ChallengeAdapter shown in a LoadMoreListView; the page counter advances only after a
 * non-empty page. Typing in the search box runs SearchTask, which filters the players already in
 * the adapter, replaces the list with the matches and switches load-more off; clearing the box
 * resets to page 0 and reloads. setViewStatus switches between the data, no-data and no-connection
 * panels, and the host ChallengeScreen's loading overlay covers the first fetch.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.common.log.Logger;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.ChallengeAdapter;
import com.teldezo.trieuphu.ui.screen.ChallengeScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

/**
 * The host activity must be a ChallengeScreen, because onCreateView casts getActivity() to it.
 * Subclasses supply only loadChallenges.
 */
public abstract class BaseChallengeFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * This is a raw AsyncTask, so doInBackground and onPostExecute take Object and forward to the
     * typed loadPage and showPage.
     */
    private class LoadTask extends AsyncTask {

        protected ArrayList<Player> loadPage(Void... params) {
            try {
                // Runs off the main thread. A thrown exception becomes null, which showPage
                // handles like an empty page.
                return loadChallenges(page);
            } catch (Exception e) {
                Logger.log(TAG, "doInBackground", e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Only the first page shows the non-cancelable loading overlay and hides all
                // panels; later pages load without it.
                if (page == 0) {
                    setViewStatus(LoadState.GET_DATA);
                }
            } catch (Exception e) {
                Logger.log(TAG, "onPreExecute", e);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPage((Void[]) params);
        }


        @Override
        protected void onPostExecute(Object result) {
            showPage((ArrayList<Player>) result);
        }

        protected void showPage(ArrayList<Player> challenges) {
            super.onPostExecute(challenges);
            try {
                Activity parent = getActivity();
                // The result is dropped when the fragment is detached or its activity is
                // finishing, since its views may no longer be in use.
                if (parent == null || parent.isFinishing()) {
                    return;
                }
                // An empty page after the first removes the load-more listener, ending paging for
                // this view, unless the network is down, so the failed page is asked for again on
                // the next scroll. An empty first page shows the no-data or no-connection state,
                // depending on the network.
                if (challenges == null || challenges.size() == 0) {
                    listView.finishLoading();
                    if (page > 0) {
                        if (AppUtils.isNetworkOnline(getActivity())) {
                            listView.setOnLoadMoreListener(null);
                        }
                    } else {
                        if (AppUtils.isNetworkOnline(getActivity())) {
                            setViewStatus(LoadState.NO_DATA);
                        } else {
                            setViewStatus(LoadState.NO_CONNECTION);
                        }
                    }
                } else {

                    // Page 0 replaces the adapter contents and later pages append. Example: page 0
                    // returns 20 players, so they replace the list, the data panel shows and page
                    // becomes 1. Page 1 then appends its players and page becomes 2.
                    if (page == 0) {
                        adapter.setChallenges(challenges);
                    } else {
                        adapter.appendChallenges(challenges);
                    }

                    if (page == 0) {
                        setViewStatus(LoadState.GET_DATA_FINISH);
                    } else {
                        listView.finishLoading();
                    }
                    // This is the only place page advances, so a failed or empty page keeps its
                    // number and a retry or later scroll fetches it again.
                    page++;
                }
            } catch (Exception e) {
                Logger.log(TAG, "onPostExecute", e);
            }
        }
    }

    private class SearchTask extends AsyncTask {

        /**
         * Filters the adapter's current list, not the server, so only pages already loaded are
         * searched. While results are shown, the list holds those results, so typing "abcd" after
         * "ab" filters within the "ab" matches.
         */
        protected ArrayList<Player> searchChallenges(String... params) {
            try {
                if (params == null || params.length == 0) {
                    return null;
                }
                String text = params[0];
                // Empty text returns null, which showSearchResults treats as no match.
                if (text == null || text.length() == 0) {
                    return null;
                }
                ArrayList<Player> result = new ArrayList<Player>();

                if (adapter.getChallenges() != null) {
                    for (Player player : adapter.getChallenges()) {
                        // The signed-in player, found by SessionHolder.player.id, is left out of
                        // the results. The name match ignores case, so "an" matches "Anna".
                        if (player.id.equals(SessionHolder.player.id)) {
                            continue;
                        }
                        if (player.name.toLowerCase().contains(text.toLowerCase())) {
                            result.add(player);
                        }
                    }
                }

                return result;
            } catch (Exception e) {
                Logger.log(TAG, "doInBackground", e);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return searchChallenges((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSearchResults((ArrayList<Player>) result);
        }

        protected void showSearchResults(ArrayList<Player> challenges) {
            super.onPostExecute(challenges);
            try {
                if (screen == null || screen.isFinishing()) {
                    return;
                }

                // No match shows the no-data panel when online and the no-connection panel
                // otherwise, even though the filter itself makes no network call.
                if (challenges == null || challenges.size() == 0) {
                    if (AppUtils.isNetworkOnline(screen)) {
                        setViewStatus(LoadState.NO_DATA);
                    } else {
                        setViewStatus(LoadState.NO_CONNECTION);
                    }
                } else {
                    // Matches replace the adapter's list, and load-more is switched off while
                    // results are shown.
                    setViewStatus(LoadState.GET_DATA_FINISH);
                    if (listView != null) {
                        listView.setOnLoadMoreListener(null);
                    }
                    if (adapter != null) {
                        adapter.setChallenges(challenges);
                    }
                }
            } catch (Exception e) {
                Logger.log(TAG, "onPostExecute", e);

            }
        }
    }

    private static final String TAG = "BaseChallengeFragment";

    private ChallengeAdapter adapter = null;

    private LoadMoreListView listView = null;

    private EditText searchEdit = null;
    private View clearButton = null;

    private ViewGroup rootView = null;

    private View noConnectionView = null;

    private View loadingView = null;

    private View noDataView = null;

    private View dataView = null;

    /**
     * Kept so loadData can ignore a new fetch while one is still running.
     */
    private LoadTask loadTask = null;

    /**
     * Kept so a newer search can cancel one that is still running.
     */
    private SearchTask searchTask = null;

    private ChallengeScreen screen = null;

    /**
     * Zero-based index of the next page to fetch. At 0, the next result replaces the list instead
     * of appending to it.
     */
    private int page = 0;

    /**
     * Does nothing until initView has found all four panels. The loading panel is hidden in every
     * state. GET_DATA shows the screen's non-cancelable loading instead, and each other state
     * hides that loading and shows exactly one panel.
     */
    private void setViewStatus(LoadState state) {
        try {
            if (dataView == null || loadingView == null || noConnectionView == null || noDataView == null) {
                return;
            }
            switch (state) {
                case GET_DATA:
                    if (screen != null) {
                        screen.showNonCancelableLoading(R.string.app__main_loading);
                    }
                    dataView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    break;
                case NO_DATA:
                    if (screen != null) {
                        screen.hideLoading();
                    }
                    dataView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    break;
                case NO_CONNECTION:
                    if (screen != null) {
                        screen.hideLoading();
                    }
                    dataView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    break;
                case GET_DATA_FINISH:
                    if (screen != null) {
                        screen.hideLoading();
                    }
                    dataView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, "setViewStatus", e);
        }
    }

    @Override
    public void onLoadMore() {
        try {
            loadData();
        } catch (Exception e) {
            Logger.log(TAG, "onLoadMore", e);
        }
    }

    private void performSearch(String searchText) {
        try {
            // Cancelling keeps a stale search from delivering results after the text has changed,
            // since a cancelled AsyncTask does not run onPostExecute.
            if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                searchTask.cancel(true);
            }

            String text = AppUtils.formatStringToSearch(searchText);
            if (text == null) {
                return;
            }

            int textLength = text.length();
            // Clearing the text resets paging, turns load-more back on and reloads from the first
            // page.
            if (textLength == 0) {
                // Resetting page to 0 makes the next LoadTask replace the search results rather
                // than append to them.
                page = 0;
                if (listView != null) {
                    listView.setOnLoadMoreListener(this);
                }
                if (adapter != null) { 
                    adapter.clearIfEmpty();
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }
                loadData();
                return;
            }

            if (clearButton != null) {
                clearButton.setVisibility(View.VISIBLE);
            }

            // Only search on every second typed character
            if (textLength % 2 != 0) {
                return;
            }

            // Example: typing "a", "ab", "abc" searches only at "ab". A new task is built each
            // time because an AsyncTask instance can execute only once.
            searchTask = new SearchTask();
            searchTask.execute(new String[]{text});
        } catch (Exception e) {
            Logger.log(TAG, "performSearch", e);
        }
    }

    /**
     * Must run after screen is set, because the adapter is built with it. It ends by loading page
     * 0, and that result decides which panel shows.
     */
    private void initView() {
        try {
            dataView = rootView.findViewById(R.id.app__fragment_challenge_data);
            noDataView = rootView.findViewById(R.id.app__fragment_challenge_no_data);
            loadingView = rootView.findViewById(R.id.app__fragment_challenge_loading);
            noConnectionView = rootView.findViewById(R.id.app__fragment_challenge_no_connection);

            // Both retry links call loadData with the unchanged page number, so the page that
            // failed is fetched again.
            View layout_no_data_retry = rootView.findViewById(R.id.app__layout_no_data_retry);
            layout_no_data_retry.setOnClickListener(this);

            View layout_no_connection_retry = rootView.findViewById(R.id.app__layout_no_connection_retry);
            layout_no_connection_retry.setOnClickListener(this);

            listView = (LoadMoreListView) rootView.findViewById(R.id.app__fragment_challenge_list);
            listView.setOnLoadMoreListener(this);

            adapter = new ChallengeAdapter(screen);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            searchEdit = (EditText) rootView.findViewById(R.id.app__fragment_challenge_search_edit_text);
            searchEdit.setOnEditorActionListener(this);
            searchEdit.addTextChangedListener(this);

            clearButton = rootView.findViewById(R.id.app__fragment_challenge_clear_button);
            clearButton.setOnClickListener(this);

            loadData();
        } catch (Exception e) {
            Logger.log(TAG, "initView", e);
        }
    }

    /**
     * Depends on screen and searchEdit being set; if either is null, the call throws and the
     * exception is only logged.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.log(TAG, "hideSoftKeyboard", e);
        }
    }

    /**
     * Hides the keyboard 400 ms later through the search box's message queue. Nothing happens if
     * initView has not found the search box.
     */
    private void hideSoftKeyboardDelayed() {
        try {
            if (searchEdit != null) {
                searchEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            hideSoftKeyboard();
                        } catch (Exception e) {
                            Logger.log(TAG, "hideSoftKeyboardDelayed", e);
                        }
                    }
                }, 400);
            }
        } catch (Exception e) {
            Logger.log(TAG, "hideSoftKeyboardDelayed", e);
        }
    }

    private void loadData() {
        try {
            // While a fetch runs, further calls are ignored, so repeated load-more events cannot
            // request the same page twice. The next call after it finishes fetches the updated
            // page.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            loadTask = new LoadTask();
            loadTask.execute(new Void[0]);
        } catch (Exception e) {
            Logger.log(TAG, "getData", e);
        }
    }

    /**
     * Runs on a background thread with the zero-based page index. Returning null or an empty list
     * ends paging when online; when offline, the same page is asked for again.
     */
    public abstract ArrayList<Player> loadChallenges(int page);

    public void afterTextChanged(Editable s) {

    }

    public void challengeRandomOpponent() {
        try {
            if (adapter == null) {
                return;
            }
            // Uses whatever the adapter holds, so while search results are shown only matching
            // players are candidates. Null entries are dropped before the list is handed back to
            // the adapter.
            ArrayList<Player> users = adapter.getChallenges();
            if (users == null) {
                return;
            }
            ArrayList<Player> challenges = new ArrayList<Player>();
            for (Player player : users) {
                if (player != null) {
                    challenges.add(player);
                }
            }
            adapter.challengeRandomOpponent(challenges);
        } catch (Exception e) {
            Logger.log(TAG, "randomChallengeCallback", e);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onClick(View v) {
        try {
            if (v.getId() == R.id.app__layout_no_connection_retry || v.getId() == R.id.app__layout_no_data_retry) {
                loadData();
            } else if (v.getId() == R.id.app__fragment_challenge_clear_button) {
                // Setting empty text fires onTextChanged, which passes the empty string to
                // performSearch. If it formats to empty text, paging resets and page 0 reloads.
                if (searchEdit != null) {
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    hideSoftKeyboard();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "onClick", e);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The screen and root view are set only once. When the view is created again, the same
            // inflated tree, list and loaded data are returned without calling initView again.
            if (screen == null) {
                screen = (ChallengeScreen) getActivity();
            }
            if (rootView == null) {
                rootView = (ViewGroup) inflater.inflate(R.layout.app__challenge_base_fragment, container, false);
                initView();
            }
        } catch (Exception e) {
            Logger.log(TAG, "onCreateView", e);
        }
        return rootView;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            // The search key goes through performSearch, so the odd-length rule still applies and
            // pressing it on "abc" does nothing. Returning true keeps the editor from handling the
            // action further.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEdit != null) {
                    performSearch(searchEdit.getText().toString());
                    InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "onEditorAction", e);
        }
        return false;
    }

    /**
     * Opens the profile screen, passing the tapped player serialised as JSON in the INFO extra.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Player player = (Player) parent.getItemAtPosition(position);
            if (player != null) {
                Intent profile = new Intent(screen, ProfileScreen.class);
                profile.putExtra("INFO", player.toJson().toString());
                startActivity(profile);
            }
        } catch (Exception e) {
            Logger.log(TAG, "onItemClick", e);
        }
    }

    public void onResume() {
        super.onResume();
        try {
            hideSoftKeyboardDelayed();
        } catch (Exception e) {
            Logger.log(TAG, "onResume", e);
        }
    }

    /**
     * Each text change, including the one made by the clear button, runs performSearch.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            performSearch(s.toString());
        } catch (Exception e) {
            Logger.log(TAG, "onTextChanged", e);
        }
    }
}
