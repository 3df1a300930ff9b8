package com.telrirex.news.storage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.WeltaViaApplication;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.stories.dto.NewsDetailItem;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.video.dto.VideoItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteHelper {
	private DatabaseHelper mHelper;

	/* Dao for each table */
	private Dao<NewsDetailItem, Long> mNewsDao;
	private Dao<VideoItem, Long> mVideoDao;
	private Dao<NewsItem, Long> mPhotosDao;
	private Dao<SuggestedTopic, Long> mSuggestedTopicDao;

	/* list of all stored article */
	private List<NewsDetailItem> mNewsList;
	/* list of all stored video */
	private List<VideoItem> mVideoList;
	/* list of all stored photos */
	private List<NewsItem> mPhotosList;
	/* list of all suggested topics */
	private List<SuggestedTopic> mSuggestedTopicList;

	private static FavoriteHelper sFavoriteHelper;
	private static final int MAX_ITEMS = 10;

	/**
	 * Lazily created single instance, guarded by synchronized so concurrent first calls share one
	 * helper.
	 */
	public static synchronized FavoriteHelper getInstance() {
		if (null == sFavoriteHelper) {
			sFavoriteHelper = new FavoriteHelper();
		}
		return sFavoriteHelper;
	}

	private FavoriteHelper() {
	}

	/**
	 * Initialize databse.
	 * 
	 * @param context
	 *            , Activity context.
	 */
	public void initDatabase(final Context context) {

		// The helper and DAOs are built on the database executor, so callers cannot rely on them
		// being ready as soon as this returns.
		WeltaViaApplication.getApplication(context)
				.getDatabaseThreadExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						mHelper = new DatabaseHelper(context);
						try {
							mNewsDao = mHelper.getDao(NewsDetailItem.class);
							mVideoDao = mHelper.getDao(VideoItem.class);
							mPhotosDao = mHelper.getDao(NewsItem.class);
							mSuggestedTopicDao = mHelper
									.getDao(SuggestedTopic.class);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Add newsitem to fav db.
	 * 
	 * @param newsItem
	 *            , article item.
	 * @param context
	 *            , Activity context.
	 */
	public boolean addNewsToFavorite(final NewsDetailItem newsItem,
			final Context context) {
		WeltaViaApplication.getApplication(context)
				.getDatabaseThreadExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						try {
							/* if max limit reached then delete the first item */
							if (getFavoriteNewsList().size() >= MAX_ITEMS) {
								// Evicts the first row that queryForAll returns, which is taken as
								// the oldest entry, so each favourite table holds at most
								// MAX_ITEMS rows: with 10 stored, adding an eleventh deletes one
								// first.
								mNewsDao.deleteById(getFavoriteNewsList()
										.get(0).newsID);
							}

							// Type 1 marks an article; the same value is passed to the analytics
							// event below, and the tables use 1 for articles, 2 for photos and 3
							// for videos.
							newsItem.newsType = Constants.ArticleType.STORY;
							mNewsDao.create(newsItem);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});
		// This runs on the calling thread right after the insert is queued, not after it finishes,
		// so the event is sent and true is returned even when the insert later fails; context must
		// be an Activity or the cast throws.
		sendCleverTapAnalyticsData((Activity) context, newsItem.title,
				Constants.ArticleType.STORY, String.valueOf(newsItem.newsID));
		return true;
	}

	/**
	 * Add video item to fav db.
	 * 
	 * @param videoItem
	 *            , Video item.
	 * @param context
	 *            , Activity context.
	 */
	public boolean addVideoToFavorite(final VideoItem videoItem,
			final Context context) {

		WeltaViaApplication.getApplication(context)
				.getDatabaseThreadExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						try {
							/* if max limit reached then delete the first item */
							if (getFavoriteVideoList().size() >= MAX_ITEMS) {
								mVideoDao.deleteById(getFavoriteVideoList()
										.get(0).newsID);
							}

							// Type 3 marks a video, set before create so it is stored with the
							// row.
							videoItem.newsType = Constants.ArticleType.VIDEO;
							mVideoDao.create(videoItem);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});
		sendCleverTapAnalyticsData((Activity) context, videoItem.title,
				Constants.ArticleType.VIDEO, String.valueOf(videoItem.newsID));
		return true;
	}

	/**
	 * Add Photo item to fav db.
	 * 
	 * @param photoItem
	 *            , Photo item.
	 * @param context
	 *            , Activity context.
	 */
	public boolean addPhotoToFavorite(final NewsItem photoItem,
			final Context context) {
		WeltaViaApplication.getApplication(context)
				.getDatabaseThreadExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						try {
							/* if max limit reached then delete the first item */
							if (getFavoritePhotoList().size() >= MAX_ITEMS) {
								mPhotosDao.deleteById(getFavoritePhotoList()
										.get(0).newsID);
							}

							// Type 2 marks a photo, set before create so it is stored with the
							// row.
							photoItem.newsType = Constants.ArticleType.PHOTO;
							mPhotosDao.create(photoItem);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});
		sendCleverTapAnalyticsData((Activity) context, photoItem.title,
				Constants.ArticleType.PHOTO, String.valueOf(photoItem.newsID));
		return true;
	}

	/**
	 * Add searched topic to db.
	 * 
	 * @param topicItem
	 *            , topic item.
	 * @param context
	 *            , Activity context.
	 */
	public void addSuggetedTopic(final SuggestedTopic topicItem,
			final Context context) {
		// This runs on the calling thread, not the database executor, and fails with a
		// NullPointerException if initDatabase has not yet set the DAO.
		try {
			mSuggestedTopicDao.create(topicItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * check if a newsitem is present in fav db or not.
	 * 
	 * @param newsItem
	 *            , Article item.
	 * @return true if present in fav db else false.
	 */
	public boolean isNewsFavorite(final NewsDetailItem newsItem) {
		try {
			// A null DAO means initialisation has not finished, which is reported as "not a
			// favourite" rather than an error.
			if (null != newsItem && null != mNewsDao) {
				return mNewsDao.idExists(newsItem.newsID);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * check if a videoitem is present in fav db or not.
	 * 
	 * @param videoItem
	 *            , videoitem object.
	 * @return true if present in fav db else false.
	 */
	public boolean isVideoFavorite(final VideoItem videoItem) {
		try {
			if (null != videoItem && null != mVideoDao) {
				return mVideoDao.idExists(videoItem.newsID);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * check if a photoitem is present in fav db or not.
	 * 
	 * @param photoItem
	 *            , photoitem object.
	 * @return true if present in fav db else false.
	 */
	public boolean isPhotoFavorite(final NewsItem photoItem) {
		try {
			if (null != photoItem && null != mPhotosDao) {
				return mPhotosDao.idExists(photoItem.newsID);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * check if a topic is present in db or not.
	 * 
	 * @param topicItem
	 *            , Topic item object.
	 * @return true if present in db else false.
	 */
	public boolean isSuggestedTopicFavorite(final SuggestedTopic topicItem) {
		try {
			if (null != topicItem && null != mSuggestedTopicDao) {
				return mSuggestedTopicDao.idExists(topicItem.topicID);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Remove item from Read Later db.
	 * 
	 * @param newsItem
	 *            , newsitem object.
	 * @param context
	 *            , Application context.
	 */
	public void unFavoriteArticle(final NewsDetailItem newsItem,
			final Context context) {
		unFavoriteNews(newsItem, true);
	}

	/**
	 * Remove item from Read Later db.
	 * 
	 * @param videoItem
	 *            , videoitem object.
	 * @param context
	 *            , Application context.
	 */
	public void unFavoriteVideo(final VideoItem videoItem, final Context context) {
		unFavoriteVideo(videoItem, true);
	}

	/**
	 * Remove item from Read Later db.
	 * 
	 * @param photoItem
	 *            , Photo item object.
	 * @param context
	 *            , Application context.
	 */
	public void unFavoritePhoto(final NewsItem photoItem, final Context context) {
		unFavoritePhoto(photoItem, true);
	}

	/**
	 * Remove item from Read Later db.
	 * 
	 * @param newsItem
	 *            , article obecj.
	 * @param isClearCache
	 *            , boolean to clear cache or not.
	 */
	public void unFavoriteNews(final NewsDetailItem newsItem,
			final boolean isClearCache) {
		// Deletes are run on an AsyncTask rather than the database executor, so their order
		// relative to pending adds is not fixed. The isClearCache flag is not read.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					mNewsDao.deleteById(newsItem.newsID);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
			}
		}.execute();
	}

	/**
	 * Remove item from fav db.
	 * 
	 * @param videoItem
	 *            , videoitem object.
	 * @param isClearCache
	 *            , boolean to clear cache or not.
	 */
	public void unFavoriteVideo(final VideoItem videoItem,
			final boolean isClearCache) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					mVideoDao.deleteById(videoItem.newsID);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
			}
		}.execute();
	}

	/**
	 * Remove item from fav db.
	 * 
	 * @param photoItem
	 *            , photoitem object.
	 * @param isClearCache
	 *            , boolean to clear cache or not.
	 */
	public void unFavoritePhoto(final NewsItem photoItem,
			final boolean isClearCache) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					mPhotosDao.deleteById(photoItem.newsID);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
			}
		}.execute();
	}

	/**
	 * Clear topic table.
	 */
	public void clearSuggestedTopicsTable() {
		try {
			// Empties the topic table at once on the calling thread; mHelper must already be set
			// by initDatabase.
			TableUtils.clearTable(mHelper.getConnectionSource(),
					SuggestedTopic.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove suggested(search) topic from table.
	 * 
	 * @param topicItem
	 *            , Topic item object.
	 * @param isClearCache
	 *            , boolean to clear cache.
	 */
	public void removeSuggestdTopic(final SuggestedTopic topicItem,
			final boolean isClearCache) {
		try {
			mSuggestedTopicDao.deleteById(topicItem.topicID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns saved article list.
	 * 
	 * @return List<NewsDetailItem> saved article list.
	 */
	public List<NewsDetailItem> getFavoriteNewsList() {
		try {
			// The list is replaced by the fresh query result, not cleared, so earlier callers
			// keep their own list as it was; on SQLException the method returns null, which
			// callers such as the add methods do not check.
			if (null == mNewsList) {
				mNewsList = new ArrayList<NewsDetailItem>();
			} else {
				mNewsList = new ArrayList<NewsDetailItem>();
			}
			mNewsList = mNewsDao.queryForAll();
			return mNewsList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns saved video item list.
	 * 
	 * @return List<VideoItem> saved video list.
	 */
	public List<VideoItem> getFavoriteVideoList() {
		try {
			if (null == mVideoList) {
				mVideoList = new ArrayList<VideoItem>();
			} else {
				mVideoList = new ArrayList<VideoItem>();
			}
			mVideoList = mVideoDao.queryForAll();
			return mVideoList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns saved photoitem list.
	 * 
	 * @return List<NewsItem> saved photo list.
	 */
	public List<NewsItem> getFavoritePhotoList() {
		try {
			if (null == mPhotosList) {
				mPhotosList = new ArrayList<NewsItem>();
			} else {
				mPhotosList = new ArrayList<NewsItem>();
			}
			mPhotosList = mPhotosDao.queryForAll();
			return mPhotosList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns saved topic list.
	 * 
	 * @return saved topic list.
	 */
	public List<SuggestedTopic> getSuggetedTopicList() {
		try {
			if (null == mSuggestedTopicList) {
				mSuggestedTopicList = new ArrayList<SuggestedTopic>();
			} else {
				mSuggestedTopicList = new ArrayList<SuggestedTopic>();
			}
			mSuggestedTopicList = mSuggestedTopicDao.queryForAll();
			return mSuggestedTopicList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Send Read Later clever tap event.
	 * 
	 * @param activity
	 *            , context.
	 * @param title
	 *            , item title.
	 * @param type
	 *            , item type.
	 * @param id
	 *            , item id.
	 */
	private void sendCleverTapAnalyticsData(final Activity activity,
			final String title, final int type, final String id) {
		HashMap<String, String> cleverTapEvents = new HashMap<String, String>();
		cleverTapEvents.put("title", title);
		cleverTapEvents.put("newsID", id);
		cleverTapEvents.put("newsType",
				Utility.getNewsType(type));
		CleverTapAnalyticsHelper.trackEvent(activity,
				"readLater", cleverTapEvents);
	}
}
