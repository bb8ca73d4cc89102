/*
 * Backs a list of contacts with a private copy of the rows handed to addAll, and binds each into a
 * recycled list_item_message view, the layout ChatListAdapter also uses. Only the name, one text
 * line and the picture are set here; the time, unread and online views of that layout are left as
 * the layout defines them.
 */
package com.example.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.object.ContactData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvedex.secretchat.R;

import java.util.ArrayList;

/**
 * One row per contact: the name, and the last message of a chat or the number of a phone contact.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Activity mContext;
    private final ArrayList<ContactData> data = new ArrayList<ContactData>();
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public ContactListAdapter(Activity c) {
        mContext = c;
        if (!imageLoader.isInited()) {
            // Configures the process-wide loader with defaults only if no adapter has done so yet.
            imageLoader.init(ImageLoaderConfiguration.createDefault(c));
        }
    }

    public void addAll(ArrayList<ContactData> contacts) {
        // Replaces, not appends, the rows.
        data.clear();
        data.addAll(contacts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContactData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_message, parent, false);
        }
        ContactData contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvUsername)).setText(String.valueOf(contact.username).replace("^", "'"));
        // is_fromapi picks the line: true shows lastmsg, false phonenum; a null in either shows
        // the text "null" through String.valueOf.
        String text = contact.is_fromapi ? contact.lastmsg : contact.phonenum;
        ((TextView) convertView.findViewById(R.id.tvMessage)).setText(String.valueOf(text).replace("^", "'"));
        imageLoader.displayImage(contact.profilepic, (ImageView) convertView.findViewById(R.id.ivMessageProfile));
        return convertView;
    }
}
