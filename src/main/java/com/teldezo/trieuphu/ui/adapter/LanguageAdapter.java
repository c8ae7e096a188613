/*
 * List adapter for choosing a language. It shows only entries marked visible, each with flag, name
 * and description, and puts a check mark on the one GameLanguageManager has remembered.
 * setLanguages replaces the list and refreshes it. getView reads the remembered language on every
 * bind, so the check mark follows a change after the next refresh.
 */
package com.teldezo.trieuphu.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.ui.image.ImageLoader;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    private static final String TAG = "LanguageAdapter";

    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    private ArrayList<Currency> languages = null;

    public LanguageAdapter(Activity activity) {
        //init image loader
        this.imageLoader = ImageLoader.getInstance(activity);

        //other
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null for an index at or past the end, or when no list is set.
     */
    public Currency getLanguageAt(int i) {
        if (languages == null || i >= languages.size())
            return null;
        return languages.get(i);
    }

    /**
     * Builds a new list, so the caller's list is never changed; the argument must not be null. For
     * entries A visible, B hidden and C visible, the adapter shows A then C, and positions refer
     * to this filtered list.
     */
    public void setLanguages(ArrayList<Currency> languages) {
        ArrayList<Currency> results = new ArrayList<>();
        for (int i = 0; i < languages.size(); i++) {
            Currency currency = languages.get(i);
            if (currency.visible) {
                results.add(currency);
            }
        }

        //set value
        this.languages = results;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.languages == null ? 0 : this.languages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getLanguageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        LanguageViewHolder holder;

        if (convertView == null) {
            holder = new LanguageViewHolder();
            //Inflate a new view and setup the view holder for future use
            rowView = this.inflater.inflate(R.layout.app__language_adapter, parent, false);
            holder.iconView = (ImageView) rowView.findViewById(R.id.app__language_icon);
            holder.titleView = (TextView) rowView.findViewById(R.id.app__language_title);
            holder.subtitleView = (TextView) rowView.findViewById(R.id.app__language_sub_title);
            holder.checkView = rowView.findViewById(R.id.app__language_choose);

            rowView.setTag(holder);
        } else {
            //View recycled! Re-use it
            rowView = convertView;
            holder = (LanguageViewHolder) rowView.getTag();
        }

        Currency language = getLanguageAt(position);
        holder.titleView.setText(language.name);
        holder.subtitleView.setText(language.descript);

        //icon
        this.imageLoader.displayImage(language.flag, holder.iconView, false);

        //check view
        Currency rememberLanguage = GameLanguageManager.getInstance().getRememberedLanguage();
        // The match is made by id, so a remembered language held as a different object still gets
        // the check. With no remembered language, every row is unchecked.
        if (rememberLanguage != null && rememberLanguage.id == language.id) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Holds a row's child views so recycled rows skip the lookups.
     */
    static class LanguageViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public View checkView = null;
    }
}
