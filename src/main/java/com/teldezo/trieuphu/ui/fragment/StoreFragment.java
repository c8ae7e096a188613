/*
 * Shows a grid of game items for one storeType and lets the player buy them with in-game currency
 * or by watching an ad. onCreateView inflates the layout once; initView sets up the grid and
 * starts loadData, and initAdManager prepares the shared AdsManager and the listener for the
 * confirmation dialog. Tapping a "money" or "diamond" item opens a StoreDialog whose agree
 * callback calls startBuy, while ad items go to startBuy directly. Every purchase path ends in
 * buyByMoney, which asks GameItemManager to buy the item on a background thread and refreshes
 * SessionHolder.player on success. It then updates the StoreScreen user info and shows a toast.
 */
package com.teldezo.trieuphu.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ads.AdsListener;
import com.teldezo.trieuphu.ads.AdsManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.StoreAdapter;
import com.teldezo.trieuphu.ui.dialog.StoreDialog;
import com.teldezo.trieuphu.ui.screen.BaseScreen;
import com.teldezo.trieuphu.ui.screen.StoreScreen;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

/**
 * The lint check for fragment constructors is suppressed because storeType is passed through the
 * constructor and kept only in a field.
 */
@SuppressLint("ValidFragment")
public class StoreFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "StoreFragment";
    private ViewGroup rootView = null;
    private ProgressBar progressBar = null;
    private LinearLayout noConnectionLayout = null;
    private LinearLayout noDataLayout = null;
    private ImageView noConnectionRetry = null;
    private ImageView noDataRetry = null;
    private GridView gridView = null;
    private StoreAdapter adapter = null;
    /**
     * Holds the newest confirmation dialog; each tap on a paid item replaces it.
     */
    private StoreDialog purchaseDialog = null;
    /**
     * Shared by every confirmation dialog. It is set in initAdManager, so it stays null until
     * onCreateView has run.
     */
    private StoreDialog.StoreDialogListener purchaseListener = null;
    /**
     * Each buyByMoney call overwrites this with a new task. No running check is made, so two quick
     * purchases run side by side.
     */
    private AsyncTask<Void, Void, Boolean> buyTask = null;
    private AsyncTask<Void, Void, ArrayList<Item>> loadTask = null;
    private int storeType = 0;
    /**
     * The shared AdsManager singleton, assigned in initAdManager. The interstitial and rewarded
     * paths both read it.
     */
    private AdsManager adManager = null;

    public StoreFragment(int storeType) {
        this.storeType = storeType;
    }

    /**
     * Sends the item to a purchase path by its type string. Any other type does nothing, and an
     * exception, such as one from a null type, is only logged.
     */
    private void startBuy(Item item) {
        try {
            if (item.type.equals("money")
                    || item.type.equals("diamond")) {
                buyByMoney(item, true);
            } else if (item.type.equals("ads_interstitial")) {
                buyByInterstitial(item);
            } else if (item.type.equals("ads_incentivized")) {
                buyByIncentivized(item);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "buyProcess", ex);
        }
    }

    /**
     * The host must be a StoreScreen, because the loading dialog and the user-info refresh both
     * cast to it. Pass showLoading false when the blocking dialog is not wanted, as the
     * interstitial path does.
     */
    private void buyByMoney(Item item, boolean showLoading) {
        try {
            buyTask = new AsyncTask<Void, Void, Boolean>() {

                protected void onPurchaseFinished(Boolean result) {
                    super.onPostExecute(result);

                    try {
                        ((StoreScreen) getActivity()).hideLoading();
                        Toast toast = null;

                        // On success the header is rebound from SessionHolder.player, which
                        // purchase may just have replaced with a fresh copy. The toast reports the
                        // result either way.
                        if (result) {
                            Player account = SessionHolder.player;

                            if (account != null) {
                                ((StoreScreen) getActivity()).bindUserInfo(account);
                            }

                            toast = Toast.makeText(StoreFragment.this
                                            .getActivity(),
                                    getString(R
                                            .string.app__store_success_transaction),
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(StoreFragment.this
                                            .getActivity(),
                                    getString(R
                                            .string.app__store_failed_transaction),
                                    Toast.LENGTH_SHORT);
                        }

                        toast.show();
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "onPostExecute", ex);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return purchase();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onPurchaseFinished(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    try {
                        // Without the flag, no dialog is shown, but onPurchaseFinished still calls
                        // hideLoading on the StoreScreen.
                        if (showLoading) {
                            ((StoreScreen) getActivity())
                                    .showLoadingRes(true, R
                                            .string.app__store_do_transaction);
                        }
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "onPreExecute", ex);
                    }
                }

                // Runs on the background thread. Any exception, including a null session player
                // when account.id is read, is logged and counts as a failed purchase.
                protected Boolean purchase(Void... voids) {
                    boolean result = false;

                    try {
                        Player account = SessionHolder.player;
                        result = GameItemManager.getInstance().buyGameItem(
                                account.id, item.id);

                        // Refresh the cached player after a successful purchase
                        if (result) {
                            // Reloads the player only after a successful buy, so balances shown
                            // afterwards include the purchase. A null answer keeps the previously
                            // cached player.
                            Player user = PlayerInfoRepository.getInstance()
                                    .getCurrentPlayerInfo(true);

                            if (user != null) {
                                SessionHolder.player = user;
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "doInBackground", ex);
                    }

                    return result;
                }
            };

            buyTask.execute();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "buyByMoney", ex);
        }
    }

    /**
     * Same panel rules as the leaderboard: GET_DATA relies on the host's blocking dialog, and
     * GET_DATA_ERROR and any unlisted state look the same as NO_DATA. Failures are logged, not
     * rethrown.
     */
    private void setViewState(LoadState state) {
        try {
            switch (state) {
                case GET_DATA:
                    showLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    break;

                case NO_CONNECTION:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    break;

                case NO_DATA:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    break;

                case GET_DATA_ERROR:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    break;

                case GET_DATA_FINISH:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    break;

                default:
                    hideLoading();
                    noConnectionLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "setViewState", ex);
        }
    }

    /**
     * Requires rootView to be inflated. All panels and the grid are looked up before loadData
     * runs, because its onPreExecute immediately calls setViewState on them.
     */
    private void initView() {
        try {
            noConnectionLayout = (LinearLayout) rootView
                    .findViewById(R.id.app__layout_no_connection_root);
            noDataLayout = (LinearLayout) rootView
                    .findViewById(R.id.app__layout_no_data_root);
            noConnectionRetry = (ImageView) rootView
                    .findViewById(R.id.app__layout_no_connection_retry);
            noConnectionRetry.setOnClickListener(this);

            noDataRetry = (ImageView) rootView
                    .findViewById(R.id.app__layout_no_data_retry);
            noDataRetry.setOnClickListener(this);
            // The progress bar is hidden by every state in setViewState.
            progressBar = (ProgressBar) rootView.findViewById(R.id.app__store_progress);

            adapter = new StoreAdapter(getActivity(), storeType);
            gridView = (GridView) rootView.findViewById(R.id.app__store_grid);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            loadData();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "initView", ex);
        }
    }

    /**
     * When an interstitial is ready, a close listener is registered to clear listeners and preload
     * the next ad. If showInterstitial reports true, the purchase starts at once, without waiting
     * for the ad to close and without the blocking dialog, and the next ad is preloaded. When no
     * ad is ready, a preload is requested and the player sees an "unavailable" toast, and nothing
     * is bought.
     */
    private void buyByInterstitial(final Item item) {
        try {
            if (adManager.isInterstitialReady()) {
                adManager.addInterstitialListener(new AdsListener() {
                    @Override
                    public void onClosed() {
                        adManager.clearInterstitialListeners();
                        adManager.preloadAdsInterstitial(MainApplication.appContext);
                    }
                });

                boolean result = adManager.showInterstitial();

                if (result) {
                    buyByMoney(item, false);
                    adManager.clearInterstitialListeners();
                    adManager.preloadAdsInterstitial(MainApplication.appContext);
                }
            } else {
                adManager.clearInterstitialListeners();
                adManager.preloadAdsInterstitial(MainApplication.appContext);
                Toast.makeText(getContext(),
                        getString(R.string.app__store_ad_unavailable),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "buyByInterstitial", ex);
        }
    }

    /**
     * Must run before any item tap, since it sets adManager and purchaseListener. onCreateView
     * calls it only once, right after initView.
     */
    private void initAdManager() {
        adManager = AdsManager.getInstance();
        purchaseListener = new StoreDialog.StoreDialogListener() {

            @Override
            public void onCancel() {
                try {
                    Logger.debug(LOG_TAG, "onCanceled");
                } catch (Exception ex) {
                    Logger.error(LOG_TAG, "onCanceled", ex);
                }
            }

            @Override
            public void onAgree(Item item) {
                try {
                    startBuy(item);
                } catch (Exception ex) {
                    Logger.error(LOG_TAG, "onAgreed", ex);
                }
            }
        };
    }

    /**
     * The purchase happens only inside onRewarded, so showing the ad without a reward buys
     * nothing. When no rewarded ad is ready, a preload is requested and an "unavailable" toast is
     * shown.
     */
    private void buyByIncentivized(final Item item) {
        try {
            if (adManager.isRewardedReady()) {
                // The purchase happens once the reward is granted
                adManager.addRewardedListener(new AdsListener() {
                    @Override
                    public void onRewarded() {
                        // Called from the ad callback, so the purchase task starts from whatever
                        // thread the ad library reports on.
                        buyByMoney(item, true);
                        adManager.clearRewardedListeners();
                        adManager.preloadAdsRewarded(MainApplication.appContext);
                    }
                });

                adManager.showRewarded();
            } else {
                adManager.clearRewardedListeners();
                adManager.preloadAdsRewarded(MainApplication.appContext);
                Toast.makeText(getContext(),
                        getString(R.string.app__store_ad_unavailable),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "buyByIncentivized", ex);
        }
    }

    /**
     * The store has no paging; a successful load appends the whole item list through addItems. A
     * call made while a load is running is dropped.
     */
    private void loadData() {
        try {
            if (loadTask != null
                    && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            loadTask = new AsyncTask<Void, Void, ArrayList<Item>>() {

                // Runs on the background thread. It returns null if GameItemManager throws, which
                // onItemsLoaded treats the same as an empty list.
                protected ArrayList<Item> fetchItems(Void... params) {
                    ArrayList<Item> items = null;

                    try {
                        items = GameItemManager.getInstance().getGameItems(storeType);
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "doInBackground", ex);
                    }

                    return items;
                }

                // Runs on the UI thread and does nothing if the fragment is detached or the
                // activity is finishing.
                protected void onItemsLoaded(ArrayList<Item> items) {
                    super.onPostExecute(items);

                    try {
                        Activity activity = getActivity();

                        if (activity != null && !activity.isFinishing()) {
                            // An empty or missing list shows no data when online and no connection
                            // when offline. Both panels carry a retry icon that calls loadData.
                            if (items == null || items.size() == 0) {
                                if (AppUtils.isNetworkOnline(StoreFragment.this
                                        .getActivity())) {
                                    setViewState(LoadState.NO_DATA);
                                } else {
                                    setViewState(LoadState.NO_CONNECTION);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.addItems(items);
                                }

                                setViewState(LoadState.GET_DATA_FINISH);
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
                        // Every load, including a retry, covers the screen with the host's
                        // blocking dialog until onItemsLoaded picks a final state.
                        setViewState(LoadState.GET_DATA);
                    } catch (Exception ex) {
                        Logger.error(LOG_TAG, "onPreExecute", ex);
                    }
                }

                @Override
                protected ArrayList<Item> doInBackground(Void... voids) {
                    return fetchItems();
                }

                @Override
                protected void onPostExecute(ArrayList<Item> items) {
                    onItemsLoaded(items);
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
     * The dialog cannot be cancelled by the user. It stays until setViewState reaches a state that
     * calls hideLoading.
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
     * Only the two retry icons are handled; both reload the whole item list.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.app__layout_no_data_retry
                    || view.getId() == R.id.app__layout_no_connection_retry) {
                loadData();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onClick", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The inflated view is kept, so initView and initAdManager run once and the grid keeps
            // its items across view re-creation.
            if (rootView == null) {
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.app__store_fragment, container, false);
                initView();
                initAdManager();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onCreateView", ex);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long identity) {
        try {
            Player account = SessionHolder.player;
            // The adapter parameter hides the field of the same name. The item comes from the
            // tapped grid.
            Item item = (Item) adapter.getItemAtPosition(position);

            // Paid items ask for confirmation first; ad items start right away
            if (item.type.equals("money")
                    || item.type.equals("diamond")) {
                // A new dialog is built on each tap, with the item and the current session player.
                // Its agree callback reaches startBuy through purchaseListener.
                purchaseDialog = new StoreDialog(getContext(), item, account);
                purchaseDialog.setListener(purchaseListener);
                purchaseDialog.show();
            } else if (item.type
                    .equals("ads_interstitial")
                    || item.type
                    .equals("ads_incentivized")) {
                this.startBuy(item);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "onItemClick", ex);
        }
    }
}
