/*
 * Lists the player's challenge notifications as a paged list that grows as the user scrolls. Each
 * resume resets the page and calls loadPage, which starts a NotificationLoadTask unless one is
 * running. The task reads one page from PlayerNotifyRepository in the background. On the UI thread
 * it then replaces or appends the adapter's rows, or it picks the no-data or no-connection view
 * through showState. Tapping a row opens a NotifyDialog for that challenge, whose onMatchUpdated
 * callback removes the challenge from the list, and with the START_FROM_NOTIFICATION extra, back
 * and home lead to HomeScreen.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.NotifyAdapter;
import com.teldezo.trieuphu.ui.dialog.NotifyDialog;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;
import com.common.log.Logger;

import java.util.ArrayList;

public class NotificationScreen extends BaseScreen
        implements NotifyDialog.ResultListener, LoadMoreListView.OnLoadMoreListener {
    private static final String TAG = NotificationScreen.class.getSimpleName();

    private LoadMoreListView listView;
    private NotifyAdapter adapter;
    private View loadingView = null;
    private View noConnectionView = null;
    private View noDataView = null;
    /**
     * Next page index; it advances only after a non-empty result, so an empty or failed load
     * retries the same page.
     */
    private int page = 0;
    /**
     * Last started task, checked by loadPage to avoid overlapping loads.
     */
    private NotificationLoadTask loadTask = null;
    /**
     * A new dialog is made on every tap; this holds the latest one.
     */
    private NotifyDialog dialog = null;
    /**
     * Read from the launching intent in onCreate; false when the extra is absent.
     */
    private boolean startFromNotification = false;

    private void showState(LoadState state) {
        // Does nothing until every view has been bound.
        if (listView == null || loadingView == null || noConnectionView == null || noDataView == null) {
            return;
        }
        switch (state) {
            case GET_DATA: {
                // Page-0 loads use a blocking loading dialog while the inline loading view stays
                // hidden.
                showNonCancelableLoading(R.string.app__main_loading);
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.GONE);
            } break;
            case NO_CONNECTION: {
                hideLoading();
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.VISIBLE);
            } break;
            case NO_DATA: {
                hideLoading();
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                // The early return keeps noDataView visible; the other handled states fall through
                // to hide it after the switch.
                return;
            }
            case GET_DATA_FINISH: {
                hideLoading();
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.GONE);
            } break;
            // Any other state changes nothing.
            default: return;
        }
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void onHomeClicked() {
        try {
            // If opened from a notification, starts HomeScreen and finishes before the base
            // handling; exceptions are printed and the base handling still runs.
            openHomeIfFromNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onHomeClicked();
    }

    @Override
    public void onBackPressed() {
        try {
            openHomeIfFromNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the optional redirect, even when the redirect threw.
        super.onBackPressed();
    }

    // Goes to the home screen when this screen was opened from a notification.
    private void openHomeIfFromNotification() {
        if (!startFromNotification) {
            return;
        }
        final Intent intent = new Intent(NotificationScreen.this, HomeScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            if (view.getId() == R.id.app__layout_no_connection_retry
            ||  view.getId() == R.id.app__layout_no_data_retry) {
                // Retries reload the current page, which is still 0 after an empty or failed first
                // load, so the loading dialog shows again.
                loadPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Uses the same layout and view ids as the message list screen.
            inflateContent(R.layout.app__message_screen);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            setTitle(getString(R.string.app__notify_title));
            setHomeBackVisible(true);
            // Runs before the extra is read. If it throws,

            // startFromNotification stays false.
            bindViews();
            startFromNotification = getIntent().getBooleanExtra(
                    "START_FROM_NOTIFICATION",
                    false);
            Analytics.getInstance().logEvent("screen_session_notify");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases drawables under the root view after the base teardown; failures are only
            // printed.
            AppUtils.unbindDrawables(findViewById(R.id.atp__root_view_notification));
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each return to the screen reloads from page 0 and replaces the adapter's contents,
            // with load-more back on.
            page = 0;
            // A still-running task makes this a no-op; that task then finishes with page 0 and
            // replaces the rows.
            loadPage();
            // Reattaches the listener that onPostExecute clears when a later page is empty while
            // online.
            listView.setOnLoadMoreListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Binds the list, its adapter and the loading / no connection / no data views.
    private void bindViews() {
        listView = (LoadMoreListView) findViewById(R.id.atp__np_notification_list);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new NotifyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);

        loadingView = findViewById(R.id.atp__activity_notification_page_view_loading);
        noConnectionView =
                findViewById(R.id.atp__activity_notification_page_view_no_connection);
        findViewById(R.id.app__layout_no_connection_retry).setOnClickListener(this);
        noDataView = findViewById(R.id.atp__activity_notification_page_view_no_data);
        findViewById(R.id.app__layout_no_data_retry).setOnClickListener(this);
    }

    // Loads the current page unless a load is already running.
    private void loadPage() {
        // Only a RUNNING task blocks; each load needs a new task because an AsyncTask instance can
        // be executed only once.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadTask = new NotificationLoadTask();
        loadTask.execute();
    }

    @Override
    public void onMatchUpdated(Challenge challenge) {
        try {
            // Called by NotifyDialog with an updated challenge; a null challenge or unbound
            // adapter is ignored.
            if (adapter == null || challenge == null) {
                return;
            }
            // The row is dropped from the adapter without reloading any page.
            adapter.removeNotification(challenge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // The running-task check in loadPage drops load-more requests made while a page is
            // loading.
            loadPage();
        } catch (Exception e) {
            Logger.logException(TAG, "onLoadMore", e);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // Looks the row up in the adapter and casts it to Challenge; a failing cast is
                // caught and printed, so the tap does nothing.
                Challenge item = (Challenge) adapterView.getAdapter().getItem(i);
                // Each tap builds a fresh dialog and registers this screen to receive its result.
                dialog = new NotifyDialog(NotificationScreen.this, item);
                dialog.setResultListener(NotificationScreen.this);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class NotificationLoadTask extends AsyncTask<Void, Void, ArrayList<Challenge>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Later pages skip the blocking dialog; the list's footer state is ended by
                // finishLoading.
                if (page == 0) {
                    showState(LoadState.GET_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Challenge> doInBackground(Void... params) {
            ArrayList<Challenge> ret = null;
            try {
                // Reads page off the UI thread; an exception is printed and null is returned,
                // which is treated as an empty page.
                ret = PlayerNotifyRepository.getInstance().getPlayerNotify(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<Challenge> challenges) {
            super.onPostExecute(challenges);
            try {
                // Skips results when the views were never bound.
                if (listView == null) {
                    return;
                }
                if (challenges == null || challenges.size() == 0) {
                    listView.finishLoading();
                    // An empty later page marks the end: the load-more listener is removed, so no
                    // further pages are requested. Offline, the listener stays to ask again.
                    if (page > 0) {
                        if (AppUtils.isNetworkOnline(getApplicationContext())) {
                            listView.setOnLoadMoreListener(null);
                        }
                        return;
                    }
                    // An empty first page shows no data if online and no connection otherwise;
                    // page stays 0 for the retry.
                    showState(AppUtils.isNetworkOnline(
                            getApplicationContext()) ? LoadState.NO_DATA : LoadState.NO_CONNECTION);
                    return;
                } else if (page == 0) {
                    // A first page with rows hides the loading dialog and shows the list.
                    showState(LoadState.GET_DATA_FINISH);
                } else {
                    listView.finishLoading();
                }
                listView.finishLoading();

                if (adapter != null) {
                    if (page == 0) {
                        // Page 0 replaces the rows, so each resume starts a fresh list; later
                        // pages append.
                        adapter.setNotifications(challenges);
                    } else {
                        adapter.addNotifications(challenges);
                    }
                }
                // Example: page 0 returns rows, page becomes 1, and the next onLoadMore fetches
                // page 1.
                page++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
