/*
 * Binds a list of MessageData into list_item_message rows. Each row gets the name and message text
 * with every ^ shown as an apostrophe, a time label, a profile picture from the shared Universal
 * Image Loader instance, and an online marker. The marker is first set from the item's own
 * last_update (under 60 000 ms ago is online). For another user's row, each bind also starts
 * LatsUpdateUserService with that user's id, and the static Msg_Handle repaints the live rows
 * whose marker tag holds a given id. startTimer, lastUpdateTime and LastUpdateTimeResponseHandler
 * form a second path: they poll the server every 15 s and paint one marker view from each reply.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.example.service.LatsUpdateUserService;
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
import com.selvedex.secretchat.OtherUserProfileActivity;
import com.selvedex.secretchat.R;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.apache.http.Header;

public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private Activity mContext;
	/**
	 * Backing list for every row. addAll replaces it and AddItem appends to it, and both then call
	 * notifyDataSetChanged so the list binds again.
	 */
	private ArrayList<MessageData> data = new ArrayList<MessageData>();

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 to 11.
	 */
	String[] monthname = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "July",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	ImageLoader imageLoader;
	AsyncHttpClient client;

	/**
	 * The newest polling Timer and its task. startTimer cancels the previous Timer before it
	 * replaces these.
	 */
	Timer t;
	TimerTask task;
	/**
	 * The last reply parsed by LastUpdateTimeResponseHandler; each reply overwrites it.
	 */
	UpdateTimeInfo updateTimeInfo;

	View.OnClickListener mClickListener;
	public int REQEUEST_OTHER_PROFILE = 15;
	com.example.other.ImageLoader imageLoader1;
	/**
	 * Counts ticks of the polling task. A tick sends its request only while this is >= 0.
	 */
	int time = 0;
	/**
	 * Static and reassigned on every getView call.
	 */
	public static ViewHolder holder;
	/**
	 * Every row inflated and still alive, so Msg_Handle finds the rows of the user it is told of.
	 */
	static Set<ViewHolder> holders = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());
	ConnectionDetector cd;
	/**
	 * Set again on every getView call from a new ConnectionDetector.
	 */
	Boolean isInternetPresent = false;

	/**
	 * Needs an Activity rather than a plain Context, because rows start services and activities
	 * from it and the polling task calls isFinishing and runOnUiThread on it.
	 */
	public MessageListAdapter(Activity c) {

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
		// Row ids are positions, so they change whenever addAll replaces the list.
		return position;
	}

	/**
	 * Clears first, so an exception from addAll (for example on a null argument) is printed and
	 * leaves the list empty; the list binds again either way.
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

	/**
	 * Connectivity is queried afresh on every bind, which means once per row each time rows scroll
	 * into view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		cd = new ConnectionDetector(mContext);
		isInternetPresent = cd.isConnectingToInternet();

		// Compared with the picture view's tag further down, so the same picture is not reloaded.
		String src =  getItem(position).ProfilePic;
		
		// Only a freshly inflated row is added to holders; a recycled row is already in the set.
		if (convertView == null) {

			// With a null parent, the layout's root layout_* attributes are dropped and the
			// ListView supplies default layout params.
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

			convertView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			// The signed-in user's own rows hide the online marker; the user id tag is set in
			// both branches.
			if (data.get(position)
					.getuserid()
					.equals(Utils.getFromUserDefaults(mContext,
							"param_valid_userid"))) {
				holder.iv_online.setVisibility(View.GONE);
				holder.iv_online.setTag(data.get(position).getuserid());
			} else {
				holder.iv_online.setTag(data.get(position).getuserid());
				holder.iv_online.setVisibility(View.VISIBLE);
				// Started again on every bind of another user's row, scrolling included.
				mContext.startService(new Intent(mContext, LatsUpdateUserService.class)
						.putExtra("Other_USer_Id", data.get(position).getuserid()));
			}

			// Username and Message must be non-null. A null throws, the outer catch prints it, and
			// the rest of this row keeps what the recycled view showed before.
			holder.tvUsername
					.setText(data.get(position).Username.replace("^", "'"));
			holder.tvMessage
					.setText(data.get(position).Message.replace("^", "'"));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// MessageTime is taken as epoch milliseconds.
			Date d = new Date(data.get(position).MessageTime);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// Uses the device's default zone and locale, so 14:05 shows as 02:05 PM.
			// getTimeDifferece shows this string only for messages less than a day old.
			SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
			String test = sdf1.format(c.getTime());
			getTimeDifferece(d, holder.tvMessageTime, test);

			// Milliseconds since the item's last_update. For example, 45 000 is under the 60 000
			// limit and shows online, while 75 000 shows offline. A last_update in the future
			// gives a negative value, which also shows online.
			long time = System.currentTimeMillis()
					- data.get(position).last_update;

			System.out.println("==time=>" + time + "++++" + (time < 60000));
			if (time < 60000) {
				holder.iv_online.setBackgroundResource(R.drawable.iv_online);
			} else {
				holder.iv_online.setBackgroundResource(R.drawable.iv_offline);
			}

			// A new listener is set on every bind, so a recycled view opens the profile of the
			// item now at this position. Tapping one's own picture does nothing.
			holder.ivMessageProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!data
							.get(position)
							.getuserid()
							.equals(Utils.getFromUserDefaults(mContext,
									"param_valid_userid"))) {
						Intent intent = new Intent(mContext,
								OtherUserProfileActivity.class);
						intent.putExtra("other_user_id", data.get(position)
								.getuserid());
						intent.putExtra("username", data.get(position).Username);
						intent.putExtra("profile", data.get(position).ProfilePic);
						intent.putExtra("location", data.get(position).Location);
						intent.putExtra("age", data.get(position).Age);
						intent.putExtra("gender", data.get(position).Gender);
						intent.putExtra("message", "");
						intent.putExtra("thirdparty_id",
								data.get(position).thirdparty_id);
						mContext.startActivity(intent);
					}
				}
			});

			// Skip reloading when the view already shows this image
			try {

				// A fresh view has no tag, so newSrc is null and the NullPointerException is
				// swallowed, which lets the image load. Returning here skips only the image load:
				// text, time, marker and listener are already bound above.
				String newSrc = (String) holder.ivMessageProfile.getTag();
				if (newSrc.equals(src)) {
					return convertView;
				}
			} catch (Exception e) {

			}
			
			// Facebook profile pictures are requested at 200x200
			if (data.get(position).ProfilePic
					.startsWith("http://graph.facebook.com")) {
				String[] URL = data.get(position).ProfilePic.split("\\?");
				String ResizeUrl = URL[0] + "?width=200&height" + "=200";

				imageLoader.displayImage(ResizeUrl, holder.ivMessageProfile);
			} else {
				imageLoader.displayImage(data.get(position).ProfilePic,
						holder.ivMessageProfile);
			}

			Log.e("profile image url",
					"" + data.get(position).ProfilePic);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached even when the try block fails, so the next bind of the same picture URL takes
		// the early return above.
		holder.ivMessageProfile.setTag(src);
		return convertView;

	}

	/**
	 * Sets up the process-wide ImageLoader singleton, so every user of getInstance shares these
	 * defaults. They are: a placeholder for empty or failed URIs, a reset before loading, a disc
	 * cache, exact scaling, RGB_565 bitmaps, EXIF rotation, a 300 ms fade-in and a weakly
	 * referenced memory cache.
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
	 * Labels tvTime by whole 24-hour periods since date, not by calendar day. A gap of 36 h gives
	 * diffDays 1 and shows Yesterday. A gap of 50 h gives 2 and shows day/month/year. Anything
	 * under 24 h, or a date in the future, shows the passed-in time string.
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

				// Calendar.MONTH counts from 0, hence the +1.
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
	 * Each call starts another Timer, firing at once and then every 15 000 ms, and stops the one
	 * before; t and task keep only the newest. The work is posted to the UI thread from the timer
	 * thread; once the screen is finishing the timer stops.
	 */
	public void startTimer(final String other_user_id,
			final ImageView ivOnline, final int position) {

		if (t != null) {
			t.cancel();
		}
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
							Log.e("time->", "" + time);
							lastUpdateTime(other_user_id, ivOnline, position);
						}
					}
				});
			}
		};
		// A delay of 0 sends the first request as soon as the timer thread runs. With fixed-rate
		// scheduling, late ticks fire back to back to catch up.
		t.scheduleAtFixedRate(task, 0, 15000);
	}

	/**
	 * Posts user_id to the last_update_user endpoint with a 60 s timeout. The reply goes to a
	 * handler bound to this one marker view, and client is replaced on every call.
	 */
	public void lastUpdateTime(String other_user_id, ImageView iv_online,
			int position) {
		RequestParams params = new RequestParams();
		params.put("user_id", other_user_id);

		Log.e("request params", "" + params.toString());

		client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		client.post("https://chat-api.example/chat/index.php/webservice/last_update_user", params,
				new LastUpdateTimeResponseHandler(iv_online, other_user_id,
						position));
	}

	/**
	 * Holds the marker view, user id and position of one request; only iv_online is used when the
	 * reply arrives.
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

			// A reply that is not UpdateTimeInfo JSON makes Gson throw inside this callback. A
			// status_code other than 1 leaves the marker unchanged.
			updateTimeInfo = new Gson().fromJson(response,
					UpdateTimeInfo.class);
			if (updateTimeInfo.status_code == 1) {
				// Every entry repaints the same view, so the last entry decides the result. Online
				// here means under 30 000 ms, half the limit that getView uses.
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
		 * A failed request leaves the marker as it was; the next tick tries again.
		 */
		@Override
		public void onFailure(int i, Header[] header, byte[] errorResponse,
				Throwable e) {

		}

	}

	/**
	 * Acts only on what 2136, whose obj must be a Long of elapsed milliseconds; under 30 000 means
	 * online. It marks the rows of the user named by the data's Other_USer_Id.
	 */
	public static Handler Msg_Handle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2136) {
				long TIME = (Long) msg.obj;
				System.out.println("_________Time_______" + TIME);

				for (ViewHolder holder : holders) {
					if (!msg.getData().getString("Other_USer_Id", "").equals(holder.iv_online.getTag()))
						continue;
					if (TIME < 30000)
						holder.iv_online
								.setBackgroundResource(R.drawable.iv_online);
					else
						holder.iv_online
								.setBackgroundResource(R.drawable.iv_offline);
				}
			}
		};

	};

	/**
	 * Caches a row's child views. They are found once at inflation and reused whenever the row is
	 * recycled.
	 */
	public class ViewHolder {
		ImageView ivMessageProfile;
		TextView tvUnread;
		TextView tvMessageTime;
		TextView tvUsername;
		ImageView iv_online;
		EmojiconTextView tvMessage;
	}
}
