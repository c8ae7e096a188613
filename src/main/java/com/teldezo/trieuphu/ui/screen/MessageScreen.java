/*
 * Shows the player's messages as a paged list that loads more rows as the user scrolls. Every
 * resume resets the page counter and calls loadPage, which starts a MessageLoadTask unless one is
 * running. The task fetches one page from MessageRepository off the UI thread. Back on the UI
 * thread it either replaces or appends the adapter's rows and advances the page, or it switches to
 * the no-data or no-connection view through showState. Tapping a message opens a shared
 * MessageDialog and marks that message read, and with the START_FROM_NOTIFICATION extra, back and
 * home lead to HomeScreen.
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
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.model.Message;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.MessageAdapter;
import com.teldezo.trieuphu.ui.dialog.MessageDialog;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;
import com.common.log.Logger;

import java.util.ArrayList;

public class MessageScreen extends BaseScreen implements LoadMoreListView.OnLoadMoreListener {
    private static final String TAG = MessageScreen.class.getSimpleName();

    private LoadMoreListView listView = null;
    private MessageAdapter adapter = null;
    private View loadingView = null;
    private View noConnectionView = null;
    private View noDataView = null;
    /**
     * Index of the next page to request; it only advances in onPostExecute after a non-empty
     * result, so a failed or empty load leaves it on the same page for a retry.
     */
    private int page = 0;
    /**
     * The most recently started task, kept so loadPage can tell whether a load is still running.
     */
    private MessageLoadTask loadTask = null;
    /**
     * Created on the first item tap and then reused for every later tap.
     */
    private MessageDialog dialog = null;
    /**
     * Read from the launching intent in onCreate; false when the extra is absent.
     */
    private boolean startFromNotification = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    private void showState(LoadState state) {
        // Returns without touching anything while any view is unbound, for example when bindViews
        // did not complete in onCreate.
        if (listView == null || loadingView == null || noConnectionView == null || noDataView == null) {
            return;
        }
        switch (state) {
            case GET_DATA: {
                // A first-page load shows a blocking loading dialog instead of the inline loading
                // view, which is hidden along with the list.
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
                // Returns here so that the noDataView hide after the switch does not undo making
                // it visible.
                return;
            }
            case GET_DATA_FINISH: {
                hideLoading();
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.GONE);
            } break;
            // An unhandled state leaves every view as it was.
            default: return;
        }
        // Reached by GET_DATA, NO_CONNECTION and GET_DATA_FINISH, so NO_DATA is the only state
        // that keeps the no-data view shown.
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void onHomeClicked() {
        try {
            // When opened from a notification this starts HomeScreen and finishes this screen
            // before the base class handles the click; an exception here is printed and the base
            // handling still runs.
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
        final Intent intent = new Intent(MessageScreen.this, HomeScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            // Both retry buttons reload the current page; since page only advances on success,
            // after a failed first load this asks for page 0 again and shows the loading dialog.
            if (view.getId() == R.id.app__layout_no_connection_retry
            ||  view.getId() == R.id.app__layout_no_data_retry) {
                loadPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            inflateContent(R.layout.app__message_screen);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            setTitle(getString(R.string.atp__message_page));
            setHomeBackVisible(true);
            bindViews();
            startFromNotification = getIntent().getBooleanExtra(
                    "START_FROM_NOTIFICATION",
                    false);
            Analytics.getInstance().logEvent("screen_session_message");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases drawables under the root view after the base teardown; any failure is only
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
            // Each return to the screen reloads from page 0 and replaces the adapter's contents
            // instead of appending, with load-more back on.
            page = 0;
            // If a task is still running, loadPage starts nothing, and that task, on finishing,
            // sees page 0 and replaces the list with its result.
            loadPage();
            // Restores the listener that onPostExecute removes once a later page comes back empty
            // while online.
            listView.setOnLoadMoreListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Binds the list, its adapter and the loading / no connection / no data views.
    private void bindViews() {
        listView = (LoadMoreListView) findViewById(R.id.atp__np_notification_list);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        // Set here at creation and set again on each onResume.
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
        // Only a RUNNING task blocks a new load; a new task is created each time because an
        // AsyncTask instance can be executed only once.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadTask = new MessageLoadTask();
        loadTask.execute();
    }

    @Override
    public void onLoadMore() {
        try {
            // Called by the list when more rows are wanted; the running-task check in loadPage
            // drops requests that arrive while a page is still loading.
            loadPage();
        } catch (Exception e) {
            Logger.logException(TAG, "onLoadMore", e);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                Object object = adapterView.getItemAtPosition(i);
                // Positions whose item is null or not a Message are ignored.
                if (object == null || !(object instanceof Message)) {
                    return;
                }
                // A single dialog is reused; later taps swap its content through showMessage.
                if (dialog == null) {
                    dialog = new MessageDialog(MessageScreen.this, (Message) object);
                } else {
                    dialog.showMessage((Message) object);
                }
                // The listener is replaced on each tap; on close it redraws the list, which by
                // then reflects the message being marked read below.
                dialog.setListener(new MessageDialog.MessageListener() {
                    @Override
                    public void onClose() {
                        try {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onClosed", e);
                        }
                    }
                });
                dialog.show();
                // Marks the tapped message read by its id, after the dialog has been shown.
                MessageRepository.getInstance().setPlayerMessageAsRead(((Message) object).id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class MessageLoadTask extends AsyncTask<Void, Void, ArrayList<Message>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Later pages show no dialog; the list's own load-more state is ended by
                // finishLoading in onPostExecute.
                if (page == 0) {
                    showState(LoadState.GET_DATA);
                }
            } catch (Exception e) {
                Logger.logException(TAG, "onPreExecute", e);
            }
        }

        @Override
        protected ArrayList<Message> doInBackground(Void... params) {
            ArrayList<Message> ret = null;
            try {
                // Reads page on the background thread; any exception is logged and null is
                // returned, which onPostExecute handles the same way as an empty page.
                ret = MessageRepository.getInstance().getPlayerMessage(page);
            } catch (Exception e) {
                Logger.logException(TAG, "doInBackground", e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<Message> messages) {
            super.onPostExecute(messages);
            try {
                // Skips results that arrive when the views were never bound.
                if (listView == null) {
                    return;
                }
                if (messages == null || messages.size() == 0) {
                    listView.finishLoading();
                    // An empty later page marks the end: the load-more listener is removed, so no
                    // further pages are requested. Offline, the listener stays to ask again.
                    if (page > 0) {
                        if (AppUtils.isNetworkOnline(getApplicationContext())) {
                            listView.setOnLoadMoreListener(null);
                        }
                        return;
                    }
                    // For an empty first page the screen shows no data when the device is online
                    // and no connection otherwise; page stays 0, so a retry asks for the first
                    // page again.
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
                        // Page 0 replaces the adapter's rows, so a reload on resume starts a fresh
                        // list; later pages append to it.
                        adapter.setMessages(messages);
                    } else {
                        adapter.addMessages(messages);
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
