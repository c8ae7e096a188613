/*
 * Backs a list of challenge notifications: the caller fills it with setNotifications or
 * addNotifications, and each of these calls redraws the list through notifyDataSetChanged. getView
 * inflates the row layout only when there is no view to recycle, caches its child views in a
 * ViewHolder tag, and fills avatar, name, status badge and time from the Challenge at that
 * position. Avatars load through the shared ImageLoader obtained once in the constructor. The list
 * stays null until first filled, and every accessor treats null as an empty list.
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

import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

public class NotifyAdapter extends BaseAdapter {

    private Context context = null;
    private ImageLoader imageLoader = null;
    private ArrayList<Challenge> notifications = null;
    private LayoutInflater inflater = null;

    /**
     * The inflater and image loader are both taken from the activity, which is also kept as the
     * context.
     */
    public NotifyAdapter(Activity act) {
        super();
        this.inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(act);
        this.context = act;
    }

    /**
     * Returns null rather than throwing when the list is unset or the index is at or beyond its
     * size, e.g. index 5 in a 5-item list gives null.
     */
    public Challenge getNotificationAt(int index) {
        if (notifications != null && index < notifications.size()) {
            return notifications.get(index);
        }
        return null;
    }

    /**
     * Removal goes through ArrayList.remove(Object), so it drops the first element equal to the
     * argument; the list is redrawn even when nothing matched or the list was unset.
     */
    public void removeNotification(Challenge notification) {
        if (notifications != null && notification != null) {
            notifications.remove(notification);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps a copy of the caller's list, so later pages are not appended into a cached list.
     */
    public void setNotifications(ArrayList<Challenge> list) {
        this.notifications = new ArrayList<Challenge>(list);

        this.notifyDataSetChanged();
    }

    /**
     * Appends a further batch after the current rows; if nothing has been set yet, the given list
     * itself becomes the backing list.
     */
    public void addNotifications(ArrayList<Challenge> list) {
        if (this.notifications == null) {
            this.notifications = list;
        } else {
            this.notifications.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getNotificationAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when a notification is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        // The child lookups run once per inflated row and are kept in the holder stored as the
        // view's tag.
        if (convertView == null) {
            holderView = new ViewHolder();
            convertView = inflater.inflate(R.layout.app__notify_adapter, parent, false);
            holderView.avatar = (ImageView) convertView.findViewById(R.id.app__notify_adapter_avatar);
            holderView.info = (TextView) convertView.findViewById(R.id.app__notify_adapter_info);
            holderView.time = (TextView) convertView.findViewById(R.id.app__notify_adapter_time);
            holderView.statusBackground = convertView.findViewById(R.id.app__notify_adapter_status);
            holderView.statusText = (TextView) convertView.findViewById(R.id.app__notify_adapter_status_display);
            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }

        // A null result here leaves the recycled row's contents unchanged.
        Challenge notify = this.getNotificationAt(position);

        if (null != notify) {
            // Type 1 shows the challenger, while types 2 and 3 show the opponent. Any other
            // type sets none of these views, so a recycled row keeps what it showed before.
            if (notify.type == 1) {
                imageLoader.displayImage(notify.info1.avatar, holderView.avatar, true);
                holderView.info.setText(notify.info1.name);
                holderView.statusBackground.setBackgroundResource(R.drawable.app__bg_notify_new);
                holderView.statusText.setText(R.string.app__notify_status_new);
            } else if (notify.type == 2) {
                imageLoader.displayImage(notify.info2.avatar, holderView.avatar, true);
                holderView.info.setText(notify.info2.name);
                holderView.statusBackground.setBackgroundResource(R.drawable.app__bg_notify_completed);

                holderView.statusText.setText(R.string.app__notify_status_completed);

            } else if (notify.type == 3) {
                imageLoader.displayImage(notify.info2.avatar, holderView.avatar, true);
                holderView.info.setText(notify.info2.name);
                holderView.statusBackground.setBackgroundResource(R.drawable.app__bg_notify_cancelled);
                holderView.statusText.setText(R.string.app__notify_status_cancelled);
            }

            // A created time of zero skips the update, so the time text is whatever the recycled
            // row last showed.
            long added = notify.created;
            if (added != 0) {
                holderView.time.setText(AppUtils.formatDateTime(added));
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        public ImageView avatar;
        public TextView info;
        public TextView time;
        public View statusBackground = null;
        public TextView statusText = null;
    }
}
