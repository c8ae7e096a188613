/*
 * Lists store items for purchase, one row per Item with its icon, quantity and price. Items arrive
 * in batches through addItems, which copies the first batch and appends later ones before
 * redrawing. getView reuses rows through a ViewHolder tag, then sets the price display from the
 * item's payment type and the icon from its tag string, leaving a field untouched when the value
 * is not recognised.
 */
package com.teldezo.trieuphu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.listener.PurchaseListener;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {
    private static final String TAG = "StoreAdapter";
    private Context context = null;
    private ImageLoader imageLoader = null;
    private PurchaseListener purchaseListener = null;
    private ArrayList<Item> items = null;
    private LayoutInflater inflater = null;
    private int mode = 0;

    public StoreAdapter(Context context, int mode) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(this.context);
        this.mode = mode;
    }

    /**
     * The first call copies the list, so later appends do not change the caller's list; a null
     * argument throws NullPointerException from the copy or from addAll.
     */
    public void addItems(ArrayList<Item> list) {
        if (null == this.items) {
            this.items = new ArrayList<Item>(list);
        } else {
            this.items.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.app__store_adapter, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.app__store_adapter_avatar);
            holder.count = (TextView) convertView.findViewById(R.id.app__store_adapter_number);
            holder.price = (TextView) convertView.findViewById(R.id.app__store_adapter_price);
            holder.unitIcon = (ImageView) convertView.findViewById(R.id.app__store_adapter_unit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is stored on the icon and read straight back below, so pos always equals
        // position; e.g. row 2 reads back 2.
        holder.icon.setTag(position);

        ViewHolder holderView = (ViewHolder) convertView.getTag();
        int pos = (Integer) holderView.icon.getTag();

        // getCount returns zero while items is null, so rows are only requested once addItems has
        // run.
        Item item = this.items.get(pos);

        // A quantity of 3 shows as "x 3".
        holderView.count.setText("x " + String.valueOf(item.quantity));

        // Payment kinds are matched exactly and case-sensitively. An unknown kind leaves
        // the price and unit icon as the recycled row had them.
        if (null != item.type) {
            // item have price
            if (item.type.equals("money")) {
                holderView.unitIcon.setImageResource(R.drawable.app__ic_money);
                // Money prices go through AppUtils.formatMoney with the context, while diamond
                // prices below are the raw number, a space and the localized diamond word, e.g. 50
                // becomes "50 " followed by that word.
                holderView.price.setText(AppUtils.formatMoney(context, item.price));

                holderView.price.setTextColor(Color.WHITE);
            } else if (item.type.equals("diamond")) {
                holderView.unitIcon.setImageResource(R.drawable.app__ic_diamond);
                holderView.price.setText(String.valueOf(item.price) + " " + context.getString(R.string.app__store_diamond));
                holderView.price.setTextColor(Color.WHITE);
            }

            // Checked separately from the chain above, so ad items hide the unit icon and show the
            // free label in yellow.
            if (item.type.equals("ads_interstitial") || item.type.equals("ads_incentivized")) {
                holderView.unitIcon.setVisibility(View.GONE);
                holderView.price.setText(R.string.app__store_free);
                holderView.price.setTextColor(Color.parseColor("#ffff00"));
            }
        }

        // The null check is needed because a switch on a null String throws NullPointerException.
        // Unknown tags keep the icon from the recycled row.
        if (null != item.tag) {
            // pick the icon by item tag
            int res = 0;
            // Only these four tags change the icon; matching uses String.equals on the tag.
            switch (item.tag) {
                case "help_50_50":
                    res = R.drawable.app__ic_help_5050;
                    holderView.icon.setImageResource(res);
                    break;
                case "help_audience":
                    res = R.drawable.app__ic_help_audience;
                    holderView.icon.setImageResource(res);
                    break;
                case "help_expert":
                    res = R.drawable.app__ic_help_call_expert;
                    holderView.icon.setImageResource(res);
                    break;
                case "diamond":
                    res = R.drawable.app__ic_diamond;
                    holderView.icon.setImageResource(res);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Caches the row's icon, count, price and unit views; the icon's own tag carries the row
     * position.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView count;
        public TextView price = null;
        public ImageView unitIcon = null;
    }

}
