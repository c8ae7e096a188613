/*
 * Shows one paged leaderboard of top players, where leaderType 1, 2 or 3 selects week, month or
 * year, either for the current period or for a given range. onCreateView inflates the layout once,
 * and initView wires the views and starts the first loadData. Later pages come from the list's
 * load-more callback, and the two retry icons call loadData again. Each load runs an AsyncTask
 * that fetches page number `page` from TopLeaderRepository off the UI thread, then on the UI
 * thread appends the rows to the adapter and advances the page counter. setViewState switches
 * between the host's loading dialog, the no-connection panel, the no-data panel and the list.
 */
package com.teldezo.trieuphu.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.cache.TopLeaderRepository;
import com.teldezo.trieuphu.model.TopPlayer;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.LeaderAdapter;
import com.teldezo.trieuphu.ui.screen.BaseScreen;
import com.teldezo.trieuphu.ui.screen.LeaderSubScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

/**
 * The lint check for fragment constructors is suppressed because the settings arrive through
 * constructor parameters and are kept only in fields, not in an argument Bundle.
 */
@SuppressLint("ValidFragment")
public class LeaderFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    private static final String LOG_TAG = "LeaderFragment";
    private ViewGroup rootView = null;
    private ProgressBar progressBar = null;
    private LinearLayout noConnectionLayout = null;
    private LinearLayout noDataLayout = null;
    private ImageView noConnectionRetry = null;
    private ImageView noDataRetry = null;
    private LoadMoreListView listView = null;
    private LeaderAdapter adapter = null;
    /**
     * Zero-based index of the next page to request. It grows only after a non-empty page arrives,
     * so a failed or empty request is asked for again with the same index.
     */
    private int page = 0;
    /**
     * The most recently started load. loadData reads its status so that at most one fetch runs at
     * a time.
     */
    private AsyncTask<Void, Void, ArrayList<TopPlayer>> loadTask = null;
    /**
     * 1 is week, 2 is month and 3 is year. Any other value leaves the header text unset and
     * fetches nothing, so the first load ends in the no-data or no-connection panel.
     */
    private int leaderType = 0;

    // -1 for both means the current period
    private int rangeStart = -1;
    private int rangeEnd = -1;
    /**
     * Replaces the period header only when a range is set. With a range but no title, the header
     * is hidden.
     */
    private String headerText = null;

    /**
     * Current-period leaderboard: rangeStart and rangeEnd keep their -1 defaults.
     */
    public LeaderFragment(int leaderType) {
        this.leaderType = leaderType;
    }
    /**
     * Past-period leaderboard. start and end go to the repository as given: week and month use
     * both, year uses only end. title replaces the header.
     */
    public LeaderFragment(int leaderType, int start, int end, String title) {
        this.leaderType = leaderType;
        this.rangeStart = start;
        this.rangeEnd = end;
        this.headerText = title;
    }

    /**
     * Each known state shows at most one of the no-connection panel, the no-data panel and the
     * list, and the progress bar is hidden in every case. GET_DATA hides everything and leaves the
     * blocking dialog from showLoading on screen. GET_DATA_ERROR and any unlisted state look the
     * same as NO_DATA. A failure, such as a view not yet looked up, is logged and not rethrown.
     */
    private void setViewState(LoadState state) {
        try {
            switch (state) {
                case GET_DATA:
                    showLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    break;

                case NO_CONNECTION:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    break;

                case NO_DATA:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    break;

                case GET_DATA_ERROR:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    break;

                case GET_DATA_FINISH:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;

                default:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "setViewState", ex);
        }
    }

    /**
     * Needs rootView already inflated, because every lookup goes through it. It ends by starting
     * the first page load, so the list, the adapter and the state panels must be in place before
     * that call.
     */
    private void initView() {
        try {
            noConnectionLayout = (LinearLayout) rootView
                    .findViewById(R.id.app__layout_no_connection_root);
            noDataLayout = (LinearLayout) rootView
                    .findViewById(R.id.app__layout_no_data_root);
            progressBar = (ProgressBar) rootView
                    .findViewById(R.id.app__fragment_leader_progress);
            noConnectionRetry = (ImageView) rootView
                    .findViewById(R.id.app__layout_no_connection_retry);
            noConnectionRetry.setOnClickListener(this);
            noDataRetry = (ImageView) rootView
                    .findViewById(R.id.app__layout_no_data_retry);
            noDataRetry.setOnClickListener(this);

            View storeHeader = rootView.findViewById(R.id.app__store_header);
            storeHeader.setOnClickListener(this);

            String header = null;
            TextView tv = (TextView) rootView.findViewById(R.id.app__fragment_leader_header);


            // Picks the current-period header string from leaderType; for example, 2 gives the
            // month header. Other values keep header null, and the text is left unchanged.
            switch (this.leaderType) {
                case 1:
                    header = getString(R.string.app__top_week_header);
                    break;

                case 2:
                    header = getString(R.string.app__top_month_header);
                    break;

                case 3:
                    header = getString(R.string.app__top_year_header);
                    break;

                default:
                    break;
            }

            if (tv != null && header != null) {
                tv.setText(header);
            }

            // With no range (both -1), the header stays visible with the period text. With a
            // range, it shows headerText in place of that text, or is hidden when no title was
            // given.
            if (rangeStart == -1 && rangeEnd == -1) {
                tv.setVisibility(View.VISIBLE);
            } else {
                if (headerText == null) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(headerText);
                }
            }

            // The adapter accumulates rows across pages through addLeaders, so each page is
            // appended to the end and never replaces the list.
            adapter = new LeaderAdapter(getActivity(), leaderType);
            listView = (LoadMoreListView) rootView
                    .findViewById(R.id.atp__lbff_listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnLoadMoreListener(this);
            loadData();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "initView", ex);
        }
    }

    private void loadData() {
        try {
            // A request made while a fetch is running is dropped, not queued. A task that has
            // finished does not block a new one.
            if (loadTask != null
                    && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            loadTask = new AsyncTask<Void, Void, ArrayList<TopPlayer>>() {

                // Runs on the background thread through doInBackground. It returns null when
                // leaderType is not 1 to 3 or when the repository throws, and onPageLoaded treats
                // that the same as an empty page.
                protected ArrayList<TopPlayer> fetchPage(Void... voids) {
                    ArrayList<TopPlayer> players = null;

                    try {
                        switch (leaderType) {
                            case 1:
                                // Both values at -1 ask for the current week. Otherwise the start
                                // and end pair selects a past range, paged by the same `page`
                                // index.
                                if (rangeStart == -1 && rangeEnd == -1) {
                                    players = TopLeaderRepository.getInstance()
                                            .getTopCurrentWeek(page);
                                } else {
                                    players = TopLeaderRepository.getInstance()
                                            .getTopWeekByIndex(page, rangeStart, rangeEnd);
                                }

                                break;

                            case 2:
                                if (rangeStart == -1 && rangeEnd == -1) {
                                    players = TopLeaderRepository.getInstance()
                                            .getTopCurrentMonth(page);
                                } else {
                                    players = TopLeaderRepository.getInstance()
                                            .getTopMonthByIndex(page, rangeStart, rangeEnd);
                                }

                                break;

                            case 3:
                                // For the year, only rangeEnd decides. At -1 it asks for the
                                // current year; any other value is passed alone as the index, and
                                // rangeStart is not read.
                                if (rangeEnd == -1) {
                                    players = TopLeaderRepository.getInstance()
                                            .getTopCurrentYear(page);
                                } else {
                                    players = TopLeaderRepository.getInstance()
                                            .getTopYearByIndex(page, rangeEnd);
                                }

                                break;

                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "doInBackground", ex);
                    }

                    return players;
                }

                // Runs on the UI thread through onPostExecute. If the fragment is detached or its
                // activity is finishing, it does nothing, so no view is touched after the screen
                // has gone.
                protected void onPageLoaded(ArrayList<TopPlayer> players) {
                    super.onPostExecute(players);

                    try {
                        Activity activity = LeaderFragment.this.getActivity();

                        if (activity != null && !activity.isFinishing()) {
                            // An empty result always stops the list's load-more footer first,
                            // whether or not it is the first page.
                            if (players == null || players.size() == 0) {
                                listView.finishLoading();

                                // An empty later page ends the paging, unless the network is
                                // down and the page is asked for again
                                if (page > 0) {
                                    if (AppUtils.isNetworkOnline(activity)) {
                                        listView.setOnLoadMoreListener(null);
                                    }
                                } else {
                                    // An empty first page is shown as no data when online and as
                                    // no connection when offline. Both panels offer a retry that
                                    // reloads page 0.
                                    if (AppUtils.isNetworkOnline(LeaderFragment.this
                                            .getActivity())) {
                                        LeaderFragment.this.setViewState(LoadState.NO_DATA);
                                    } else {
                                        LeaderFragment.this
                                                .setViewState(LoadState.NO_CONNECTION);
                                    }
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.addLeaders(players);
                                }

                                // The first page hides the blocking dialog and reveals the list;
                                // later pages only stop the footer. Example: once page 0 arrives,
                                // page becomes 1, and the next load-more requests page 1.
                                if (page == 0) {
                                    setViewState(LoadState.GET_DATA_FINISH);
                                } else {
                                    listView.finishLoading();
                                }

                                page++;
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "onPostExecute", ex);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    try {
                        // Only the first page blocks the screen with the host's dialog. Later
                        // pages rely on the list's own load-more footer.
                        if (page == 0) {
                            setViewState(LoadState.GET_DATA);
                        }
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "onPreExecute", ex);
                    }
                }

                @Override
                protected ArrayList<TopPlayer> doInBackground(Void... voids) {
                    return fetchPage();
                }

                @Override
                protected void onPostExecute(ArrayList<TopPlayer> players) {
                    onPageLoaded(players);
                }
            };

            loadTask.execute();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "getData", ex);
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not a BaseScreen.
     */
    private void hideLoading() {
        try {
            FragmentActivity activity = getActivity();

            if (activity != null && activity instanceof BaseScreen) {
                BaseScreen baseScreen = (BaseScreen) activity;
                baseScreen.hideLoading();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "hideDialogLoading", ex);
        }
    }

    /**
     * The dialog cannot be cancelled by the user. It stays until setViewState moves to a state
     * that calls hideLoading.
     */
    private void showLoading() {
        try {
            FragmentActivity activity = getActivity();

            if (activity != null && activity instanceof BaseScreen) {
                BaseScreen baseScreen = (BaseScreen) activity;
                baseScreen.showNonCancelableLoading(R.string.app__main_loading);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "showDialogLoading", ex);
        }
    }

    /**
     * The list may call this repeatedly near its end. The running-task check in loadData keeps
     * these calls from starting parallel fetches of the same page.
     */
    @Override
    public void onLoadMore() {
        try {
            loadData();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onLoadMore", ex);
        }
    }

    /**
     * Both retry icons reload the current `page`, which is still 0 after a failed first load. The
     * header opens LeaderSubScreen and passes leaderType under "LEADER_TYPE".
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.app__layout_no_data_retry
                    || view.getId() == R.id.app__layout_no_connection_retry) {
                loadData();
            } else if (view.getId() == R.id.app__store_header) {
                Intent intent = new Intent(getActivity(), LeaderSubScreen.class);
                intent.putExtra("LEADER_TYPE", leaderType);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onClick", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The inflated view is kept across view re-creation, so initView runs once and the
            // adapter keeps its rows and page count instead of loading again.
            if (rootView == null) {
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.app__leader_fragment, container, false);
                initView();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onCreateView", ex);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position,
                            long identity) {
        try {
            // The adapter parameter hides the field of the same name, so the row comes from the
            // clicked list view.
            TopPlayer topPlayer = (TopPlayer) adapter
                    .getItemAtPosition(position);

            // Marking the host inactive is wrapped separately, so a host that is not a BaseScreen
            // only logs an error and the profile still opens.
            try {
                ((BaseScreen) getActivity()).setScreenActive(false);
            } catch (Exception ex) {
                Logger.error(LOG_TAG, "onItemClick", ex);
            }

            Intent intent = new Intent(getActivity(), ProfileScreen.class);
            // The profile screen receives the player's id under the "ID" extra.
            intent.putExtra("ID", topPlayer.id);
            startActivity(intent);
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onItemClick", ex);
        }
    }
}
