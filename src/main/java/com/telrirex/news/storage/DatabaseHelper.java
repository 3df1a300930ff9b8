/*
 * Opens the SQLite database through OrmLite and builds the tables for four entity classes when it
 * is first created. When the stored version differs, it drops those tables and rebuilds them, so
 * all saved rows are lost. SQL errors are logged and rethrown unchecked.
 */
package com.telrirex.news.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.stories.dto.NewsDetailItem;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.video.dto.VideoItem;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this value makes existing installs run onUpgrade, which empties all four tables.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "weltavia.db";

	public DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db,
			final ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, NewsDetailItem.class);
			TableUtils.createTable(connectionSource, VideoItem.class);
			TableUtils.createTable(connectionSource, NewsItem.class);
			TableUtils.createTable(connectionSource, SuggestedTopic.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db,
			final ConnectionSource connectionSource,
			final int oldVersion,
			final int newVersion) {
		try {

			// The true flag makes dropTable ignore errors, so an upgrade still runs when one of
			// these tables is missing.
			TableUtils.dropTable(connectionSource, NewsDetailItem.class, true);
			TableUtils.dropTable(connectionSource, VideoItem.class, true);
			TableUtils.dropTable(connectionSource, NewsItem.class, true);
			TableUtils.dropTable(connectionSource, SuggestedTopic.class, true);
			// Rebuilding through onCreate keeps one table list for both paths, but a new entity
			// must also be added to the drop list above.
			onCreate(db, connectionSource);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		super.close();
	}
}
