/*
 * Backs a list of chats with a private copy of the rows handed to addAll, and binds each row into
 * a recycled list_item_message view. Text fields turn stored "^" back into apostrophes, times come
 * from timeText, and pictures load through the shared Universal Image Loader singleton.
 */
package com.example.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.object.ChatData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvedex.secretchat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per chat: name, last message, time, unread count (hidden at 0), picture and an online
 * marker for a last_update within 30 seconds.
 */
public class ChatListAdapter extends BaseAdapter {

    private final Activity mContext;
    private final ArrayList<ChatData> data = new ArrayList<ChatData>();
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public ChatListAdapter(Activity c) {
        mContext = c;
        // The loader is process-wide; only the first adapter to be built, this one or
        // ContactListAdapter, configures it with defaults.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(c));
        }
    }

    public void addAll(ArrayList<ChatData> chats) {
        // Replaces the rows rather than appending; an empty list empties the view.
        data.clear();
        data.addAll(chats);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, which is why every view below is set on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_message, parent, false);
        }
        ChatData chat = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvUsername)).setText(String.valueOf(chat.username).replace("^", "'"));
        ((TextView) convertView.findViewById(R.id.tvMessage)).setText(String.valueOf(chat.lastmsg).replace("^", "'"));
        ((TextView) convertView.findViewById(R.id.tvMessageTime)).setText(timeText(chat.localtime));
        TextView tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
        tvUnread.setText(String.valueOf(chat.unreadcount));
        tvUnread.setVisibility(chat.unreadcount > 0 ? View.VISIBLE : View.GONE);
        // last_update is read as epoch milliseconds: seen 20 seconds ago gives the online
        // drawable, 31 seconds ago the offline one.
        boolean online = System.currentTimeMillis() - chat.last_update < 30000;
        convertView.findViewById(R.id.iv_online).setBackgroundResource(online ? R.drawable.iv_online : R.drawable.iv_offline);
        imageLoader.displayImage(chat.profilepic, (ImageView) convertView.findViewById(R.id.ivMessageProfile));
        return convertView;
    }

    // As MessageListAdapter: under a day the time, one whole day "Yesterday", more d/M/yyyy.
    static String timeText(long time) {
        // Counts whole elapsed 24-hour periods, not calendar days: a message from late last night
        // read this morning is under 24 hours old and still shows its time; 36 hours gives 1 and
        // "Yesterday", 50 hours gives 2 and a date.
        long days = (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000);
        if (days > 1) {
            return new SimpleDateFormat("d/M/yyyy").format(new Date(time));
        } else if (days == 1) {
            return "Yesterday";
        }
        return new SimpleDateFormat("hh:mm a").format(new Date(time));
    }
}
