/*
 * Shows a full-screen ladder of fifteen money levels, each bound to a TimeCount built from the
 * timestamp stored for that level in the list passed in. The constructor wires each of the fifteen
 * layout items to its level and keeps them in a map that show() reads by level. show() then
 * updates the first visibleCount of them, so setVisibleCount must be called before show() to take
 * effect. The skip button notifies the MilestoneListener and dismisses the dialog, and onShown
 * fires once the items have been updated.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.adapter.TimeCount;
import com.teldezo.trieuphu.ui.widget.MoneyItemView;

public class MilestoneDialog extends BaseDialog {
    private final static String TAG = "MilestoneDialog";

    public interface MilestoneListener {
        void onSkip();

        void onShown();
    }

    private MilestoneListener listener = null;

    /**
     * Defaults to 1, so without setVisibleCount only the first level is updated on show().
     */
    private int visibleCount = 1;
    private SparseArray<MoneyItemView> moneyItems = null;

    public MilestoneDialog(Context context, SparseArray<TimeCount> timeCountList) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The full-screen flag and the match-parent layout make the dialog cover the whole
            // display instead of a fraction of it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            setContentView(R.layout.app__milestone_dialog);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            moneyItems = new SparseArray<>();
            int[] ids = new int[]{
                    R.id.atp__activity_player_layout_money_item_1,
                    R.id.atp__activity_player_layout_money_item_2,
                    R.id.atp__activity_player_layout_money_item_3,
                    R.id.atp__activity_player_layout_money_item_4,
                    R.id.atp__activity_player_layout_money_item_5,
                    R.id.atp__activity_player_layout_money_item_6,
                    R.id.atp__activity_player_layout_money_item_7,
                    R.id.atp__activity_player_layout_money_item_8,
                    R.id.atp__activity_player_layout_money_item_9,
                    R.id.atp__activity_player_layout_money_item_10,
                    R.id.atp__activity_player_layout_money_item_11,
                    R.id.atp__activity_player_layout_money_item_12,
                    R.id.atp__activity_player_layout_money_item_13,
                    R.id.atp__activity_player_layout_money_item_14,
                    R.id.atp__activity_player_layout_money_item_15
            };
            // Items are keyed by level, 1 to 15
            for (int i = 15; i >= 1; i--) {
                // ids[i - 1] pairs level i with layout item i, so level 15 goes with
                // money_item_15. timeCountList must hold an entry for every level from 1 to 15. A
                // missing entry throws here and leaves the remaining items and the skip button
                // unwired.
                MoneyItemView moneyItem = findViewById(ids[i - 1]);
                TimeCount timeCount = new TimeCount(i, timeCountList.get(i).timestamp);
                moneyItem.setData(timeCount);
                moneyItems.put(timeCount.count, moneyItem);
            }
            findViewById(R.id.atp__activity_player_layout_money_button_skip).setOnClickListener(this);
            fillScreen();
        } catch (Exception e) {
            Logger.log(TAG, "LoginDialog", e);
        }
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setListener(MilestoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.atp__activity_player_layout_money_button_skip) {
                if (listener != null) {
                    listener.onSkip();
                }
                dismiss();
            }
        } catch (Exception e) {
            Logger.log(TAG, "onClick", e);
        }
    }

    @Override
    public void show() {
        // The dialog is shown before the items are updated. An exception while updating is logged
        // and also skips onShown.
        super.show();
        try {
            // Updates at most visibleCount items. With 15 items and visibleCount 5, levels 1 to 5
            // each get updateLevelState(5). A visibleCount of zero or less updates none.
            int size = moneyItems.size();
            size = size > visibleCount ? visibleCount : size;
            for (int i = 1; i <= size; i++) {
                MoneyItemView item = moneyItems.get(i);
                if (item != null) {
                    item.updateLevelState(visibleCount);
                }
            }
            if (listener != null) {
                listener.onShown();
            }
        } catch (Exception e) {
            Logger.log(TAG, "show", e);
        }
    }

}
