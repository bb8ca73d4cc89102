package com.example.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.object.NotificationInfo;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selvedex.secretchat.LoginActivity;
import com.selvedex.secretchat.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the chat system notification. A single unread message gets a custom layout and several
 * get an inbox list. Every post uses id 3584, so each replaces the previous one.
 */
public class CustomNotification {

	RemoteViews simpleContentView;
	Context context;
	DBAdapter dba;
	Notification notification;
	NotificationInfo notificationInfo;
	String MyUserId, message_type;
	ImageLoader imageLoader;
	DisplayImageOptions opt;
	HashMap<String, String> map;
	NotificationPreference preference;


	public CustomNotification(Context context, NotificationInfo notificationInfo){
		this.context=context;
		this.notificationInfo=notificationInfo;
		preference=new NotificationPreference(context);
		initImageLoader();
	}


	public void GenerateCustomNotification()
	{

		map=new HashMap<>();

		simpleContentView = new RemoteViews(context.getPackageName(), R.layout.activity_notification_layout);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);


		dba=new DBAdapter(context);
		dba.open();

		MyUserId = Utils.getFromUserDefaults(context, "param_valid_userid");

		// This counts unread messages for the logged-in user; with 0 nothing is posted.
		int TotalMSG = dba.Get_TotalNotification_Unread(MyUserId);
		dba.close();

		if(TotalMSG==1)
			SingleNotification(notificationManager);

		else if(TotalMSG>1){

			// Exceptions while building the inbox are swallowed, and then nothing is shown.
			try {
				MultipleNotification(notificationManager, TotalMSG);
			}
			catch (Exception error){

			}
		}
	}



	/**
	 * Appends this message to the stored history, then lists the entries newest first.
	 */
	public NotificationCompat.InboxStyle SetStylse(int Totalmessages)   {

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		ArrayList<String>notification_details;
		try {

			 notification_details = preference.GetNotificationData();
			// The history keeps at most 10 entries: with 10 stored, the oldest is dropped and the
			// new one added, leaving 10.
			if (notification_details.size() > 9) {
				notification_details.remove(0);
				notification_details.add(notificationInfo.Sid+":"+ notificationInfo.Name + ":" + notificationInfo.Message);
			} else {
				notification_details.add(notificationInfo.Sid+":"+ notificationInfo.Name + ":" + notificationInfo.Message);
			}
			preference.SaveNotification(notification_details);
		for(int i=notification_details.size()-1;i>=0;i--){
			// entries are "sid:name:message"; the message itself may contain ':'
			String []msg=notification_details.get(i).split(":", 3);
				// With a split limit of 3, "7:Name:hi:there" gives name "Name" and message
				// "hi:there". A ':' inside Name would shift text into the message.
				inboxStyle.addLine(msg[1] + " @" + msg[2]);
				}
			// The total comes from the database count, not from the history length.
			inboxStyle.setSummaryText("There are " + Totalmessages + " messages unread");
		}

		catch (Exception e) {
			System.out.println("++++Error+++"+e.getMessage());
		}

		return inboxStyle;

	}





	/**
	 * Records this message in the history too, so a later inbox notification includes it. The post
	 * happens once the profile image loads, or without it when it can't be loaded; on cancel
	 * nothing is shown.
	 */
	public void SingleNotification(NotificationManager notificationManager)
	{
		try {
			ArrayList<String>notification_details = preference.GetNotificationData();
			if (notification_details.size() > 9) {
				notification_details.remove(0);
				notification_details.add(notificationInfo.Sid+":"+ notificationInfo.Name + ":" + notificationInfo.Message);
			} else {
				notification_details.add(notificationInfo.Sid+":"+ notificationInfo.Name + ":" + notificationInfo.Message);
			}
			preference.SaveNotification(notification_details);
		}
		catch (Exception e)
		{

		}
		Intent notificationIntent = new Intent(context, LoginActivity.class);
		notificationIntent.putExtra("m_type", "" + notificationInfo.m_type);
		notificationIntent.putExtra("other_user_id",notificationInfo.Sid);
		notificationIntent.putExtra("profile",notificationInfo.Prfile_pic);
		notificationIntent.putExtra("username",notificationInfo.Name);
		notificationIntent.putExtra("chat_id",notificationInfo.ChatId);
		notificationIntent.putExtra("location","");
		notificationIntent.putExtra("age","");
		notificationIntent.putExtra("gender","");


		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, and its extras become those of the latest post.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new android.support.v7.app.NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notificationicon)
				.setContentTitle("Secret Chat")
				.setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX)
				.build();

		// The custom layout replaces the builder's default content; title and text are set on it.
		notification.contentView = simpleContentView;
		notification.contentView.setTextViewText(com.rey.material.R.id.title,notificationInfo.Name);
		notification.contentView.setTextViewText(R.id.messages,notificationInfo.Message);
		// Text is black from Lollipop on and white before, to fit the light and dark notification
		// backgrounds.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			notification.contentView.setTextColor(com.rey.material.R.id.title, Color.BLACK);
			notification.contentView.setTextColor(R.id.messages,Color.BLACK);
		}
		else {
			notification.contentView.setTextColor(com.rey.material.R.id.title, Color.WHITE);
			notification.contentView.setTextColor(R.id.messages,Color.WHITE);
		}

		String ResizeUrl;
		if(notificationInfo.Prfile_pic.startsWith("http://graph.facebook.com")) {
			String[] URL=notificationInfo.Prfile_pic.split("\\?");
			ResizeUrl=URL[0]+"?width=150&height=150";
		}else{
			ResizeUrl=notificationInfo.Prfile_pic;
		}
		// Loading is asynchronous; the notification is posted from the completion callback.
		imageLoader.loadImage(ResizeUrl, opt,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(3584, notification);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {

						// getCircleBitmap recycles loadedImage; a sender without a picture gives none.
						if (loadedImage != null)
							notification.contentView.setImageViewBitmap(R.id.imagenotileft, getCircleBitmap(loadedImage));
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(3584, notification);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}


	/**
	 * Extras are blank, so a tap opens LoginActivity without a specific chat. SetStylse also
	 * records this message in the history.
	 */
	public void MultipleNotification(NotificationManager notificationManager ,int totalmessage)
	{
		Intent notificationIntent = new Intent(context, LoginActivity.class);
		notificationIntent.putExtra("m_type", "" + notificationInfo.m_type);
		notificationIntent.putExtra("other_user_id","");
		notificationIntent.putExtra("profile","");
		notificationIntent.putExtra("username","");
		notificationIntent.putExtra("chat_id","");
		notificationIntent.putExtra("location","");
		notificationIntent.putExtra("age","");
		notificationIntent.putExtra("gender","");

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new android.support.v7.app.NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notificationicon)
				.setContentTitle("Secret Chat")
				.setContentIntent(pendingIntent)
				.setColor(context.getResources().getColor(R.color.black))
				.setStyle(SetStylse(totalmessage))
				.setPriority(Notification.PRIORITY_MAX)
				.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(3584, notification);



	}

	private void initImageLoader() {
		try {

			opt = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.iv_feed_image_background)
					.cacheInMemory(true)
					.showImageOnFail(R.drawable.iv_feed_image_background)
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			// Of the two memoryCache calls, the builder keeps the later one, WeakMemoryCache.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					context).defaultDisplayImageOptions(opt)
					.threadPriority(Thread.MAX_PRIORITY)
					.memoryCache(new LruMemoryCache(19 * 1024))
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.memoryCache(new WeakMemoryCache());

			ImageLoaderConfiguration config = builder.build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fetching the instance again keeps imageLoader non-null even if setup threw before it was
		// assigned.
		imageLoader = ImageLoader.getInstance();

	}


	/**
	 * Crops the image to an oval that fills its bounds, which is a circle for square input. The
	 * input bitmap is recycled.
	 */
	private Bitmap getCircleBitmap(Bitmap bitmap) {
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		// Only the alpha of this paint matters, because SRC_IN hides the red.
		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas starts transparent so the corners outside the oval stay clear in the
		// ARGB_8888 output.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		// SRC_IN keeps the bitmap's pixels only where the oval was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		bitmap.recycle();

		return output;

	}



}
