/*
 * Stores fetched push messages in an SQLite database. The push server's cookie and the time it was
 * saved are kept in shared preferences named "xpush". saveMessage fills every column of one row
 * and stamps it with the current time. The cookie and its time are always written together.
 */
package com.welmerex.xpush.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Push messages (the content fetched for a push) in the table "message", and the push
 * server's session cookie with the time it was saved.
 */
public class MessageStore extends SQLiteOpenHelper {
	public static final String DB_NAME = "xpush.db";
	private final SharedPreferences prefs;

	public MessageStore(Context context) {
		// Schema version 1: onCreate builds the table when the database file is first made, and
		// onUpgrade does nothing.
		super(context, DB_NAME, null, 1);
		prefs = context.getSharedPreferences("xpush", Context.MODE_PRIVATE);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT,"
				+ " content TEXT, title TEXT, cookie TEXT, appname TEXT, pushid INTEGER,"
				+ " channel TEXT, configurl TEXT, pushidentifier TEXT, extra1 TEXT,"
				+ " extra2 TEXT, extra3 TEXT, time INTEGER)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new message's id, or -1 when it could not be stored.
	 */
	public int saveMessage(String appId, String content, String title, String cookie,
			String appName, long pushId, String channel, String configUrl,
			String pushIdentifier, String extra1, String extra2, String extra3) {
		ContentValues v = new ContentValues();
		v.put("appid", appId);
		v.put("content", content);
		v.put("title", title);
		v.put("cookie", cookie);
		v.put("appname", appName);
		v.put("pushid", pushId);
		v.put("channel", channel);
		v.put("configurl", configUrl);
		v.put("pushidentifier", pushIdentifier);
		v.put("extra1", extra1);
		v.put("extra2", extra2);
		v.put("extra3", extra3);
		// Milliseconds since the epoch at the moment of saving.
		v.put("time", System.currentTimeMillis());
		try {
			// insert itself reports -1 on failure, and an exception while opening the database
			// also gives -1. The row id is cast to int.
			return (int) getWritableDatabase().insert("message", null, v);
		} catch (Exception e) {
			return -1;
		}
	}

	public String getCookie() {
		// An empty string when no cookie has been saved.
		return prefs.getString("cookie", "");
	}

	public String getCookieTime() {
		// The time is kept as text; "0" when none has been saved.
		return prefs.getString("cookieTime", "0");
	}

	public void saveCookie(String cookie, long time) {
		// commit writes synchronously, so both values are stored before this returns.
		prefs.edit().putString("cookie", cookie)
				.putString("cookieTime", Long.toString(time)).commit();
	}
}
