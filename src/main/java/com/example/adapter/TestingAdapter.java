/*
 * Binds MessageData into list_item_message rows and tracks online status only by polling. Each row
 * that shows another user owns a Timer, kept in its ViewHolder, which every 15 s posts that user's
 * id to the last_update_user endpoint. The reply paints the row's marker, with under 30 000 ms
 * since the last update counting as online. Binding a row again cancels the Timer it held, and a
 * row for the signed-in user gets a hidden marker and no new Timer. Text, time label and profile
 * picture are set on every bind, the picture through the shared Universal Image Loader instance.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.object.MessageData;
import com.example.object.UpdateTimeInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.selvedex.secretchat.R;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class TestingAdapter extends BaseAdapter {

	/**
	 * Backing list for every row. addAll replaces it and AddItem appends to it, and both then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<MessageData> data = new ArrayList<MessageData>();

	String[] monthname = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "July",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	ImageLoader imageLoader;

	Timer t;
	TimerTask task;
	UpdateTimeInfo updateTimeInfo;

	public int REQEUEST_OTHER_PROFILE = 15;
	com.example.other.ImageLoader imageLoader1;
	/**
	 * Counts ticks across all rows' timers. A tick sends its request only while this is >= 0.
	 */
	int time = 0;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	View.OnClickListener mClickListener;

	private LayoutInflater infalter;
	private Activity mContext;

	/**
	 * An Activity is needed because the polling task calls isFinishing and runOnUiThread on it.
	 */
	public TestingAdapter(Activity c) {
		
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		initImageLoader();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MessageData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears first, so an exception from addAll (for example on a null argument) leaves the list
	 * empty before it binds again.
	 */
	public void addAll(ArrayList<MessageData> files) {
		try {
			data.clear();
			data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void AddItem(MessageData file) {
		try {
			data.add(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Connectivity is queried afresh on every bind.
		cd = new ConnectionDetector(mContext);
		isInternetPresent = cd.isConnectingToInternet();

		// A local variable, so each bind touches only its own row's views and timer.
		ViewHolder holder;

		if (convertView == null) {

			convertView = infalter.inflate(R.layout.list_item_message, null);

			holder = new ViewHolder();

			holder.ivMessageProfile = (ImageView) convertView
					.findViewById(R.id.ivMessageProfile);
			holder.tvUnread = (TextView) convertView
					.findViewById(R.id.tvUnread);
			holder.tvMessageTime = (TextView) convertView
					.findViewById(R.id.tvMessageTime);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvUsername);
			holder.tvMessage = (EmojiconTextView) convertView
					.findViewById(R.id.tvMessage);

			holder.iv_online = (ImageView) convertView
					.findViewById(R.id.iv_online);

			// Only the first bind of a view creates a holder; a recycled view brings its old
			// holder, timer included.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			// A recycled row stops polling for the user it showed before.
			if (holder.timer != null) {
				holder.timer.cancel();
			}
			if (data.get(position)
					.getuserid()
					.equals(Utils.getFromUserDefaults(mContext,
							"param_valid_userid"))) {
				holder.iv_online.setVisibility(View.GONE);
				// The tag here is the position, not a user id.
				holder.iv_online.setTag(position);
			} else {
				holder.iv_online.setTag(position);
				holder.iv_online.setVisibility(View.VISIBLE);
				// Runs on every bind of a row not belonging to the signed-in user; the row keeps
				// only this 15 s poll.
				startTimer(data.get(position).getuserid(), holder.iv_online,
						position);
				// startTimer leaves the new Timer only in t, so it is copied at once before the
				// next bind overwrites t.
				holder.timer = t;
			}

			// Username and Message must be non-null. A null throws and the outer catch prints it,
			// but the timer above has already started.
			holder.tvUsername
					.setText(data.get(position).Username.replace("^", "'"));
			holder.tvMessage
					.setText(data.get(position).Message.replace("^", "'"));

			// Loaded on every bind with the URL as given. resetViewBeforeLoading clears the view
			// first.
			imageLoader.displayImage(data.get(position).ProfilePic,
					holder.ivMessageProfile);

			Log.e("profile image url", "" + data.get(position).ProfilePic);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// MessageTime is taken as epoch milliseconds.
			Date d = new Date(data.get(position).MessageTime);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// Uses the device's default zone and locale, so 14:05 shows as 02:05 PM. This string
			// is shown only for messages under a day old.
			SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
			String test = sdf1.format(c.getTime());
			getTimeDifferece(d, holder.tvMessageTime, test);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	/**
	 * Sets up the process-wide ImageLoader singleton with a placeholder for empty or failed URIs,
	 * a disc cache, exact scaling, RGB_565 bitmaps, EXIF rotation, a 300 ms fade-in and a weak
	 * memory cache.
	 */
	private void initImageLoader() {
		try {
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.iv_feed_image_background)
					.showImageOnFail(R.drawable.iv_feed_image_background)
					.resetViewBeforeLoading(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					mContext).defaultDisplayImageOptions(opt).memoryCache(
					new WeakMemoryCache());
			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fetched again outside the try, so imageLoader is set even if building the configuration
		// threw.
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Counts whole 24-hour periods, not calendar days. A gap of 36 h shows Yesterday, 50 h shows
	 * day/month/year, and under 24 h or a date in the future shows the passed-in time.
	 */
	public void getTimeDifferece(Date date, TextView tvTime, String time) {
		Date d1 = date;
		Date d2 = new Date();
		String datestr = null;

		try {

			long diff = d2.getTime() - d1.getTime();

			long diffSeconds = diff / 1000 % 60;

			long diffMinutes = diff / (60 * 1000) % 60;

			long diffHours = diff / (60 * 60 * 1000) % 24;

			long diffDays = diff / (24 * 60 * 60 * 1000);

			if (diffDays > 1) {
				Calendar cal1 = Calendar.getInstance();

				cal1.setTime(d1);

				datestr += cal1.get(Calendar.DAY_OF_MONTH);
				datestr += monthname[cal1.get(Calendar.MONTH)];
				datestr += cal1.get(Calendar.YEAR);
				datestr += cal1.get(Calendar.HOUR);
				datestr += cal1.get(Calendar.MINUTE);
				cal1.get(Calendar.AM_PM);

				// Calendar.MONTH counts from 0, hence +1.
				datestr = "" + cal1.get(Calendar.DAY_OF_MONTH) + "/"
						+ (cal1.get(Calendar.MONTH) + 1) + "/" + cal1.get(Calendar.YEAR);
				tvTime.setText(datestr);

			} else if (diffDays == 1) {
				tvTime.setText("Yesterday");
			} else {
				tvTime.setText(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call adds a Timer firing immediately and then every 15 000 ms; t and task keep only the
	 * newest. The request is posted to the UI thread from the timer thread; once the screen is
	 * finishing the timer stops.
	 */
	public void startTimer(final String other_user_id,
			final ImageView ivOnline, final int position) {

		// Each Timer keeps its own thread until it is cancelled. getView cancels it through the
		// row's holder, not through t.
		t = new Timer();
		final Timer timer = t;
		task = new TimerTask() {

			@Override
			public void run() {
				if (mContext.isFinishing()) {
					timer.cancel();
					return;
				}
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (time >= 0) {
							time++;
							Log.e("time", "" + time);
							lastUpdateTime(other_user_id, ivOnline, position);
						}
					}
				});
			}
		};
		// A delay of 0 sends the first request at once. With fixed-rate scheduling, late ticks
		// fire back to back to catch up.
		t.scheduleAtFixedRate(task, 0, 15000);
	}

	/**
	 * Posts user_id with a 60 s timeout using a new client per call. The reply paints only the
	 * marker view passed in.
	 */
	public void lastUpdateTime(String other_user_id, ImageView iv_online,
			int position) {
		RequestParams params = new RequestParams();
		params.put("user_id", other_user_id);

		Log.e("request params", "" + params.toString());

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		client.post("https://chat-api.example/chat/index.php/webservice/last_update_user", params,
				new LastUpdateTimeResponseHandler(iv_online, other_user_id,
						position));
	}

	/**
	 * Holds one request's marker view, user id and position; only iv_online is used when the reply
	 * arrives.
	 */
	public class LastUpdateTimeResponseHandler extends AsyncHttpResponseHandler {

		ImageView iv_online;
		String other_user_id;
		int position;

		LastUpdateTimeResponseHandler(ImageView iv_online,
				String other_user_id, int position) {
			this.iv_online = iv_online;
			this.other_user_id = other_user_id;
			this.position = position;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);

			Log.e("progress", "" + bytesWritten);
		}

		@Override
		public void onSuccess(int i, Header[] header, byte[] responseBody) {
			// Decoded with the platform default charset.
			String response = new String(responseBody);

			Log.e("lastUpdate user", "" + response);

			// A reply that is not UpdateTimeInfo JSON makes Gson throw here. A status_code other
			// than 1 leaves the marker unchanged.
			updateTimeInfo = new Gson().fromJson(response,
					UpdateTimeInfo.class);
			if (updateTimeInfo.status_code == 1) {
				// Each entry repaints the same view, so the last entry decides the result.
				for (int i1 = 0; i1 < updateTimeInfo.infoList.size(); i1++) {

					if (System.currentTimeMillis()
							- updateTimeInfo.infoList.get(i1).last_update < 30000) {
						iv_online
								.setBackgroundResource(R.drawable.iv_online);
					} else {
						iv_online
								.setBackgroundResource(R.drawable.iv_offline);
					}
				}
			}
		}

		/**
		 * A failed request leaves the marker as it was until the next tick.
		 */
		@Override
		public void onFailure(int i, Header[] header, byte[] errorResponse,
				Throwable e) {
		}
	}

	public class ViewHolder {
		ImageView ivMessageProfile;
		TextView tvUnread;
		TextView tvMessageTime;
		TextView tvUsername;
		ImageView iv_online;
		EmojiconTextView tvMessage;
		/**
		 * The poll started by this row's latest bind of another user's item. It stays set, already
		 * cancelled, after the row goes on to show the signed-in user's item.
		 */
		Timer timer;
	}

}
