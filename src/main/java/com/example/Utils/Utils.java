/*
 * Gathers static helpers for string and boolean values in the app's private SharedPreferences
 * file, for repeating 15-second alarms that broadcast to four receivers, for a date comparison and
 * for an email check. Each start method schedules one receiver's alarm, and its cacel counterpart
 * removes that same alarm because both build an equal PendingIntent.
 */
package com.example.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.service.AddGroupMessageReceiver;
import com.example.service.AddMessageReceiver;
import com.example.service.ChatDataInsertReceiver;
import com.example.service.LastUpdateTimeReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class Utils {

    private static final long INTERVAL = 15000;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static String getFromUserDefaults(Context context, String key) {
        // A missing key gives "" rather than null, so callers can compare with equals without a
        // null check.
        return prefs(context).getString(key, "");
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored before the method returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void saveBooleanToUserDefaults(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    // Each receiver gets a broadcast at once, then every 15 seconds.
    private static PendingIntent alarmIntent(Context context, Class<?> receiver) {
        // Request code 0 with an explicit intent to the receiver class: intents for different
        // receivers differ by component, so each receiver has its own PendingIntent, and the
        // cancel path recreates an equal one that AlarmManager matches.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void startAlarm(Context context, Class<?> receiver) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when asleep; setting again with an equal PendingIntent
        // replaces the earlier alarm instead of adding a second.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), INTERVAL, alarmIntent(context, receiver));
    }

    private static void cancelAlarm(Context context, Class<?> receiver) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context, receiver));
    }

    public static void startAddMessageService(Context context) {
        startAlarm(context, AddMessageReceiver.class);
    }

    public static void startGroupMessageService(Context context) {
        startAlarm(context, AddGroupMessageReceiver.class);
    }

    public static void startUpdateDBService(Context context) {
        startAlarm(context, ChatDataInsertReceiver.class);
    }

    public static void startLastUpdateService(Context context) {
        startAlarm(context, LastUpdateTimeReceiver.class);
    }

    public static void cacelAddMessageService(Context context) {
        cancelAlarm(context, AddMessageReceiver.class);
    }

    public static void cacelGroupMessageService(Context context) {
        cancelAlarm(context, AddGroupMessageReceiver.class);
    }

    public static void cacelUpdateDbService(Context context) {
        cancelAlarm(context, ChatDataInsertReceiver.class);
    }

    public static void cacelLastUpdateService(Context context) {
        cancelAlarm(context, LastUpdateTimeReceiver.class);
    }

    /**
     * True when the date dob is on or before limit, both yyyy-MM-dd; months and days may be
     * unpadded ("2007-1-5"). A date that does not parse gives false.
     */
    public static boolean CompareDate(String dob, String limit) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects impossible dates such as "2007-2-30" instead of rolling them
        // over, so they take the false path.
        format.setLenient(false);
        try {
            // Equal dates are not after one another, so dob "2000-05-01" with the same limit gives
            // true.
            return !format.parse(dob).after(format.parse(limit));
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isValidEmailAddress(String email) {
        return EMAIL.matcher(email).matches();
    }
}
