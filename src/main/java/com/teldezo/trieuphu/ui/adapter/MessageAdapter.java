/*
 * List adapter for the player's messages. Each row shows the subject and the formatted creation
 * time, plus an unread marker unless MessageRepository records the message as read. setMessages
 * replaces the list with a copy and addMessages appends to it, and both refresh the list. Read
 * state is looked up on each bind, so marking a message read shows after the next refresh.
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
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.model.Message;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = "MessageAdapter";

    private LayoutInflater inflater = null;
    private ArrayList<Message> messages = null;
    private MessageRepository messageRepository = null;

    public MessageAdapter(Activity activity) {
        //init message manager
        this.messageRepository = MessageRepository.getInstance();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null when no list is set or the index is at or past the end.
     */
    public Message getMessageAt(int position) {
        if (this.messages == null || position >= this.messages.size())
            return null;
        return this.messages.get(position);
    }

    /**
     * Keeps a copy of the caller's list, so addMessages never adds into a cached list.
     */
    public void setMessages(ArrayList<Message> messages) {
        this.messages = new ArrayList<Message>(messages);

        this.notifyDataSetChanged();
    }

    /**
     * If no list was set yet, the caller's list itself becomes the backing list, so later appends
     * add into it.
     */
    public void addMessages(ArrayList<Message> messages) {
        if (this.messages == null) {
            this.messages = messages;
        } else {
            this.messages.addAll(messages);
        }
        this.notifyDataSetChanged();
    }

    //===============================================================
    //                  override methods
    //===============================================================
    @Override
    public int getCount() {
        return this.messages == null ? 0 : this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        MessageViewHolder holder;
        // A new row has its child views looked up once and stored in its tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            //Inflate a new view and setup the view holder for future use
            holder = new MessageViewHolder();

            rowView = this.inflater.inflate(R.layout.app__message_adapter, parent, false);
            holder.avatarView = (ImageView) rowView.findViewById(R.id.atp__message_item_imageview_avatar);
            holder.titleView = (TextView) rowView.findViewById(R.id.atp__message_item_textview_title);
            holder.timeView = (TextView) rowView.findViewById(R.id.atp__message_item_textview_time);
            holder.eventView = rowView.findViewById(R.id.atp__message_item_imageview_event);

            rowView.setTag(holder);
        } else {
            //View recycled! Re-use it
            rowView = convertView;
            holder = (MessageViewHolder) rowView.getTag();
        }

        //Binding the data using holder from here.
        Message message = this.getMessageAt(position);
        if (message != null) {
            holder.titleView.setText(message.subject);
            holder.timeView.setText(AppUtils.formatDateTime(message.created));

            //status
            if (this.messageRepository.getPlayerMessageAsRead(message.id)) {
                // Read messages drop the marker with GONE, which frees its space; unread messages
                // show it.
                holder.eventView.setVisibility(View.GONE);
            } else {
                holder.eventView.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Holds a row's child views so recycled rows skip the lookups.
     */
    static class MessageViewHolder {
        public ImageView avatarView;
        public TextView titleView;
        public TextView timeView;
        public View eventView = null;
    }
}
