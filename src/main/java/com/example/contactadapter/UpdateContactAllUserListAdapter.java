/*
 * Adapts a list of user records to rows showing picture, first name, gender with age, and an
 * online dot. The records live in an internal list that addAll replaces and AddItem extends, and
 * each call notifies the list view. The constructor keeps the inflater and configures the shared
 * Universal Image Loader that setlayout uses for pictures. getView reuses recycled rows through
 * ViewHolder and skips rebinding when the row already shows the same user and picture. Exceptions
 * while binding are swallowed, so a row stays as far as binding got.
 */
package com.example.contactadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.object.UsersDetails;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.selvedex.secretchat.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateContactAllUserListAdapter extends BaseAdapter {

    private LayoutInflater infalter;
    /**
     * Owned by the adapter; addAll copies the caller's elements into it rather than keeping the
     * caller's list.
     */
    private ArrayList<UsersDetails> data = new ArrayList<UsersDetails>();
    private Activity mContext;
    ImageLoader imageLoader;
    int POSITION = 0;
    int ArraySize = 0;
    String[] monthname = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
    View.OnClickListener mClickListener;
    public int REQEUEST_OTHER_PROFILE = 15;

    public UpdateContactAllUserListAdapter(Activity c) {

        infalter = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;

        // Must run after mContext is assigned, because the loader configuration is built from it.
        initImageLoader();

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UsersDetails getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable once addAll replaces the contents.
        return position;
    }

    public void addAll(List<UsersDetails> files) {
        try {
            // Clearing first makes this a replace rather than an append; a null list throws after
            // the clear, leaving the adapter empty.
            data.clear();
            data.addAll(files);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try so the list is refreshed even when the copy failed.
        notifyDataSetChanged();
    }

    public void AddItem(UsersDetails file) {
        try {
            data.add(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        String newSrc = null;
        // The row's user and picture: a recycled row is bound again unless both are the same.
        String src = getItem(position).userId + ":" + getItem(position).profilePic;
        try {
            // A new row is inflated without a parent and its child views are cached in a
            // ViewHolder stored as the row's tag.
            if (convertView == null) {

                convertView = infalter.inflate(R.layout.contact_adapter_layout,
                        null);

                holder = new ViewHolder();
                holder.userimage = ((SquareImageView) convertView
                        .findViewById(R.id.userimage));
                holder.userageandgender = ((TextView) convertView
                        .findViewById(R.id.userageandgender));
                holder.username = ((TextView) convertView
                        .findViewById(R.id.username));
                holder.iv_online = (ImageView) convertView.findViewById(R.id.iv_online);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();

                // The image view's tag holds the key written after this row's last bind.
                newSrc = (String) holder.userimage.getTag();
                // For example, a recycled row last bound to user 7 with picture a.jpg, asked again
                // for user 7 and a.jpg, gives "7:a.jpg" on both sides and is returned without
                // reloading the image.
                if (src.equals(newSrc)
                		) {
                    // If NO need to update then just return view as it is
                    return convertView;
                }
            }

            setlayout(holder, position);

            // setlayout swallows its own exceptions, so the key is stored even when binding
            // stopped partway.
            holder.userimage.setTag(src);

        } catch (Exception e) {
        }

        return convertView;
    }

    public void setlayout(ViewHolder holder, int position) {
        try {
            String UserGender;
            UsersDetails item = data.get(position);
            // Facebook Graph picture URLs get their query replaced by a fixed size, e.g.
            // ".../picture?type=large" becomes ".../picture?width=200&height=200"; any other URL
            // is loaded as given.
            if (item.profilePic.startsWith("http://graph.facebook.com")) {
                String[] URL = item.profilePic.split("\\?");
                String ResizeUrl = URL[0] + "?width=" + 200 + "&height="
                        + 200;
                imageLoader.displayImage(ResizeUrl, holder.userimage);

            } else {
                imageLoader.displayImage(item.profilePic,
                        holder.userimage);

            }
            // Only the first space-separated word is shown, so "Ann Lee" appears as "Ann".
            String[] DisplayName = item.displayName.split(" ");
            holder.username.setText(DisplayName[0]);
            String UserAge = item.age;
            // Gender is parsed as an integer: 1 shows "M" and any other number shows "F"; a
            // non-numeric value throws and skips the age and online updates below.
            if (Integer.parseInt(item.gender) == 1) {
                UserGender = "M";
            } else {
                UserGender = "F";
            }

            holder.userageandgender.setText(UserGender + " | " + UserAge);

            Long LastUpdatedTime = Long.valueOf(item.lastUpdate);
            // lastUpdate is read as epoch milliseconds; a value ahead of the device clock gives a
            // negative difference and shows offline, as does 45000, while 12000 shows online.
            long time = System.currentTimeMillis() - LastUpdatedTime;
            System.out.println("&&&&&&&&&" + time);
            // Online if updated within the last 30 seconds
            if (time < 30000 && time > 0 ) {
                holder.iv_online.setBackgroundResource(R.drawable.iv_online);
            } else {
                holder.iv_online.setBackgroundResource(R.drawable.iv_offline);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    protected class ViewHolder {

        private SquareImageView userimage;
        private TextView userageandgender;
        private TextView username;
        private ImageView iv_online;



    }

    private void initImageLoader() {
        try {
            // Shows a background drawable for an empty or failed URI and the launcher icon while
            // loading, caches in memory and on disc, decodes as RGB_565 and fades in over 300 ms.
            DisplayImageOptions opt = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.iv_feed_image_background)
                    .cacheInMemory(true).showImageOnFail(R.drawable.iv_feed_image_background)
                    .resetViewBeforeLoading(true).cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            // Loads run at maximum thread priority and are queued first in, first out.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    mContext).defaultDisplayImageOptions(opt).threadPriority(
                    Thread.MAX_PRIORITY)
                    .memoryCache(new LruMemoryCache(
                            19456)).tasksProcessingOrder(
                            QueueProcessingType.FIFO).memoryCache(
                            new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            // getInstance returns a process-wide singleton, so every adapter shares this loader
            // and its configuration.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned again outside the try so imageLoader is set even if building the configuration
        // threw.
        imageLoader = ImageLoader.getInstance();
    }




}
