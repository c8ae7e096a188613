/*
 * Drives a navigation menu list whose entries are either section headers or MenuItem rows. The
 * caller passes the entries at construction; setSelectedKey marks one action for highlighting and
 * setRedDotVisible toggles a badge on a matching item, and both can trigger a redraw. getView
 * builds a fresh row for each entry, choosing the section or item layout and colouring the item
 * whose action is the selected key.
 */
package com.teldezo.trieuphu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.menu.MenuAction;
import com.teldezo.trieuphu.ui.menu.MenuEntry;
import com.teldezo.trieuphu.ui.menu.MenuItem;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<MenuEntry> items = null;
    private ArrayList<MenuEntry> allItems;
    private MenuAction selectedKey = null;

    public SlidingMenuAdapter(Context context, ArrayList<MenuEntry> items) {
        this.context = context;
        this.allItems = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setItems(items);
    }

    /**
     * Positions at or beyond the list size, or an unset list, give null instead of an exception.
     */
    public MenuEntry getItemAt(int position) {
        if (this.items != null && position < this.items.size())
            return this.items.get(position);
        else
            return null;
    }

    public void setSelectedKey(MenuAction key) {
        this.selectedKey = key;
        notifyDataSetChanged();
    }

    /**
     * Only the first MenuItem whose action is the same object as key is changed, because the loop
     * breaks on that match; section entries are skipped. The list is redrawn only when a match was
     * found, so an unknown key causes no refresh.
     */
    public void setRedDotVisible(MenuAction key, boolean visible) {
        if (this.items == null)
            return;

        int count = this.items.size();
        if (count == 0)
            return;

        boolean hasKeyInside = false;
        for (int i = 0; i < count; i++) {
            MenuEntry entry = this.items.get(i);
            MenuItem item = null;
            if (entry != null && entry instanceof MenuItem) {
                item = (MenuItem) entry;
            }

            if (item != null && item.action == key) {
                item.redDotVisible = visible;
                hasKeyInside = true;
                break;
            }
        }

        if (hasKeyInside) {
            notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList<MenuEntry> items) {
        // The previous list is emptied in place before the field points to the new one, so any
        // other reference to that old list sees it empty afterwards.
        if (this.items != null)
            this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuEntry entry = getItemAt(position);
        View view = convertView;
        // Each row is inflated anew and convertView is not reused, which keeps a section row from
        // being reused as an item row; convertView is returned only when the position has no
        // entry.
        if (entry != null) {
            if (entry.isSection()) { //is section
                view = inflater.inflate(R.layout.app__sliding_menu_adapter_section, parent, false);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
            } else {
                // Any entry that is not a section is treated as a MenuItem; another type would
                // throw ClassCastException here.
                MenuItem item = (MenuItem) entry;

                view = inflater.inflate(R.layout.app__sliding_menu_adapter_item, parent, false);

                TextView textView = (TextView) view.findViewById(R.id.list_item_entry_title);
                ImageView imageView = (ImageView) view.findViewById(R.id.list_item_entry_drawable);

                View redDot = view.findViewById(R.id.list_item_entry_imageview_red_dot);

                // highlight the selected menu item
                View v = view.findViewById(R.id.list_item_entry_root);
                if (item.action == selectedKey) {
                    v.setBackgroundColor(this.context.getResources().getColor(R.color.nav_divider_preesed));
                } else {
                    v.setBackgroundResource(R.drawable.atp__nav_row_style);
                }

                // Each child view is checked for null, so the item layout may omit the title, icon
                // or red dot.
                if (null != textView) {
                    textView.setText(item.getTitle());
                }

                if (null != imageView) {
                    imageView.setImageResource(item.iconRes);
                }

                if (null != redDot) {
                    if (item.redDotVisible == true) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.GONE);
                    }
                }
            }
        }

        return view;
    }

}
