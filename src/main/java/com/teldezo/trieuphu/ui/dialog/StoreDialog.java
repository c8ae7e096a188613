/*
 * Shows a purchase confirmation for one store item: its icon, its quantity, its price, and whether
 * the player can pay for it. The constructor builds the untitled layout, binds the item against
 * the player's balances and then sizes the window. Each button tap reports to the registered
 * listener and then closes the dialog. The agree callback always receives the item given to the
 * constructor. If no listener is set, the buttons only dismiss the dialog.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Color;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.util.AppUtils;

public class StoreDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "StoreDialog";

    /**
     * Callbacks for the two choice buttons; onAgree receives the stored item.
     */
    public interface StoreDialogListener {

        void onAgree(Item item);

        void onCancel();
    }

    private Item item = null;

    private StoreDialogListener listener = null;

    public StoreDialog(Context context, Item item, Player player) {
        super(context);

        try {
            // 屏拽Title
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 加载布局
            setContentView(R.layout.app__store_dialog);

            LocaleHelper.setBaseLayoutDirectionLTR(this);

            // The close button also uses onClick, but its id matches neither branch there, so it
            // dismisses the dialog without calling the listener.
            findViewById(R.id.app__message_close).setOnClickListener(this);
            this.item = item;
            bindItem(item, player);

            resizeDialog();
        } catch (Exception e) {
            Logger.log(TAG, "MessageDialog", e);
        }
    }

    /**
     * Makes the window background transparent and keeps the height as wrap-content. The width is
     * 70% of the screen width in landscape (width greater than height) and 90% otherwise, so a
     * square screen counts as portrait. Example: a 1080x1920 portrait screen gives 972 pixels, and
     * a 1920x1080 landscape screen gives 1344.
     */
    private void resizeDialog() {
        try {
            Window window = getWindow();
            DisplayMetrics d = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(d);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the other window settings, so only height
            // and width change.
            p.copyFrom(this.getWindow().getAttributes());
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            double width = 0;
            if (d.widthPixels > d.heightPixels) {
                width = d.widthPixels * 0.7;
            } else {
                width = d.widthPixels * 0.9;
            }
            p.width = (int) (width);
            window.setAttributes(p);
        } catch (Exception e) {
            Logger.log(TAG, "onClick", e);
        }
    }

    /**
     * Fills the views from the item and decides whether the player can afford it. It can be called
     * again, and each call re-registers both button listeners. A later call does not change the
     * item that onAgree reports.
     */
    public void bindItem(Item item, Player player) {
        try {
            ImageView item_avatar = (ImageView) findViewById(R.id.app__store_dialog_avatar);
            TextView item_number = (TextView) findViewById(R.id.app__store_dialog_number);
            TextView item_price = (TextView) findViewById(R.id.app__store_dialog_price);
            TextView item_not_enough = (TextView) findViewById(R.id.app__store_dialog_not_enough);
            Button item_agreed = (Button) findViewById(R.id.app__store_dialog_agreed);
            item_agreed.setOnClickListener(this);

            Button item_cancelled = (Button) findViewById(R.id.app__store_dialog_cancelled);
            item_cancelled.setOnClickListener(this);

            // A null or unrecognised tag leaves whatever image the layout already provides.
            if (item.tag != null) {
                if (item.tag.equals("help_50_50")) {
                    item_avatar.setImageResource(R.drawable.app__ic_help_5050);
                } else if (item.tag.equals("help_audience")) {
                    item_avatar.setImageResource(R.drawable.app__ic_help_audience);
                } else if (item.tag.equals("help_expert")) {
                    item_avatar.setImageResource(R.drawable.app__ic_help_call_expert);
                }
            }


            item_number.setText("x " + String.valueOf(item.quantity));

            String text = "";
            // Only the money and diamond types get a unit icon and price text. Any other type
            // leaves the price text empty and also counts as affordable below.
            if (item.type.equals("money")) {
                ImageView item_unit = (ImageView) findViewById(R.id.app__store_dialog_unit);
                item_unit.setImageResource(R.drawable.app__ic_money);
                // Money prices are formatted with AppUtils.formatMoney, while diamond prices are
                // shown as the plain number.
                text = String.format(getContext().getString(R.string.app__store_dialog_price_2), AppUtils.formatMoney(getContext(), item.price));

            } else if (item.type.equals("diamond")) {
                ImageView item_unit = (ImageView) findViewById(R.id.app__store_dialog_unit);
                item_unit.setImageResource(R.drawable.app__ic_diamond);
                text = String.format(getContext().getString(R.string.app__store_dialog_price_3), String.valueOf(item.price));
            }
            item_price.setText(text);

            boolean enough = true;
            if (item.type.equals("money")) {
                // Money is paid from the sum of both score totals. Example: with price 500,
                // singleScore 200 and challengeScore 250, the sum is 450, which is below 500, so
                // agree is disabled and the not-enough notice is shown. A sum of exactly 500 is
                // enough.
                if (player.singleScore + player.challengeScore < item.price) {
                    enough = false;
                }
            } else if (item.type.equals("diamond")) {
                if (player.diamond < item.price) {
                    enough = false;
                }
            }
            if (enough) {
                item_agreed.setEnabled(true);
                item_not_enough.setVisibility(View.GONE);
            } else {
                item_agreed.setEnabled(false);
                item_not_enough.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logger.log(TAG, "checkBeforeShow", e);
        }
    }

    public void setListener(StoreDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.app__store_dialog_agreed) {
                if (this.listener != null) {
                    this.listener.onAgree(this.item);
                }
            } else if (v.getId() == R.id.app__store_dialog_cancelled) {
                if (this.listener != null) {
                    this.listener.onCancel();
                }
            }
            // Every tap, including the close button, dismisses after the listener call. If the
            // listener throws, the dismiss is skipped and the exception is only logged.
            dismiss();
        } catch (Exception e) {
            Logger.log(TAG, "onClick", e);
        }
    }

}
