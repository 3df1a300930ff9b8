/*
 * Wraps the app's private SharedPreferences file, named after the package, in a lazily created
 * singleton. Each setter writes through one shared Editor and calls apply(), which writes
 * asynchronously; each getter reads straight from the preferences with a fixed default, mostly ""
 * or false. Some names share stored keys: the two email getters read one entry, and the two
 * access-token getters read another. Visited news ids are kept as one comma-separated string
 * trimmed when it grows long.
 */
package com.telrirex.news.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	private SharedPreferences mPrefs;

	/**
	 * One Editor serves every setter; since each setter ends with apply(), no edit is left pending
	 * between calls.
	 */
	private SharedPreferences.Editor mEditor;

	private static PreferenceHelper sInstance;

	/**
	 * Receives the application context from getInstance, so the singleton does not keep an
	 * Activity alive.
	 */
	private PreferenceHelper(Context ctx) {
		mPrefs = ctx.getApplicationContext().getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	/**
	 * These strings are the stored key names; changing one, including the space in
	 * UN_SUBSCRIBE_BY_USER, orphans values already saved. USER_EMAIL_ID and EMAIL_ID are both
	 * "emailId", so login info and user info overwrite each other's email.
	 */
	private interface PreferenceKeys {
		String VISITED_NEWS_ARTICLES = "visitedNewsArticles";
		String USER_NAME = "userName";
		String USER_EMAIL_ID = "emailId";
		String USER_IMAGE_URL = "imageUrl";
		String CATEGORY_TITLE = "categoryTitle";
		String SUB_CATEGORY_TITLE = "subCategoryTitle";
		String GCM_REG_ID = "gcm_reg_id";
		String DoD_FROM_TIME_HOUR = "dod_from_time_hour";
		String DoD_TO_TIME_HOUR = "dod_to_time_hour";
		String FROM_TIME_HOUR = "from_hour";
		String FROM_TIME_MINUTE = "from_minute";
		String TO_TIME_HOUR = "to_hour";
		String VIEWED_TOPIC = "viewedTopic";
		String ACCESS_TOKEN = "access_token";
		String EMAIL_ID = "emailId";
		String TO_TIME_MINUTE = "to_minute";
		String GCM_ENABLED = "gcm_enable";
		String GCM_DO_NOT_DISTURB_ENABLED = "do_not_distub";
		String GCM_ID = "gcm_id";
		String UN_SUBSCRIBE_BY_USER = "un _subscribe_by_user";
		String APP_VERSION = "app_version";
		String APP_FIRST_LAUNCH = "app_first_launch";
		String CACHING_DATA_IN_QUEUE = "CACHING_QUEUE_DATA";
		String CACHING_TIME = "caching_time";
		String MY_FEED_POSITION = "position";
		String GOOGLE_PLUS_ACCESS_TOKE = "google_plus_token";
		String READ_OFFLINE_CATEGORY = "read_offline_category";
		String SELECTED_SECTIONS = "selected_sections";
		String HOME_CUSTOM_SECTIONS = "home_custom_sections";
		String NIGHT_MODE_ENABLE = "night_mode_enable";
		String OFFLINE_CATEGORY_ENABLE = "offline_category_enable";
	}
	/**
	 * Only the first call's context is used; later calls return the same instance.
	 */
	public static PreferenceHelper getInstance(Context ctx){
		if(sInstance==null){
			sInstance = new PreferenceHelper(ctx.getApplicationContext());
		}
		return sInstance;
	}

	public void setCustomSections(String sectionList) {
		mEditor.putString(PreferenceKeys.HOME_CUSTOM_SECTIONS, sectionList).apply();
	}

	public String getCustomSections() {
		return mPrefs.getString(PreferenceKeys.HOME_CUSTOM_SECTIONS, Constants.EMPTY_STRING);
	}

	public void setOfflineCategoryItem(String categoryTitles) {
		mEditor.putString(PreferenceKeys.READ_OFFLINE_CATEGORY, categoryTitles).apply();
	}

	public String getOfflineCategoryItem() {
		return mPrefs.getString(PreferenceKeys.READ_OFFLINE_CATEGORY, Constants.EMPTY_STRING);
	}

	public void setNightModeEnable(boolean isNightMode) {
		mEditor.putBoolean(PreferenceKeys.NIGHT_MODE_ENABLE, isNightMode).apply();
	}

	public boolean isNightModeEnable() {
		return mPrefs.getBoolean(PreferenceKeys.NIGHT_MODE_ENABLE, false);
	}
	
	public void setSelectedCustomSections(String sectionList) {
		mEditor.putString(PreferenceKeys.SELECTED_SECTIONS, sectionList).apply();
	}

	public void setOfflineCachingEnable(boolean isEnable){
		mEditor.putBoolean(PreferenceKeys.OFFLINE_CATEGORY_ENABLE, isEnable).apply();
	}
	
	public boolean isOfflineCachingEnable(){
		return mPrefs.getBoolean(PreferenceKeys.OFFLINE_CATEGORY_ENABLE, false);
	}
	
	public String getSelectedCustomSections() {
		return mPrefs.getString(PreferenceKeys.SELECTED_SECTIONS, Constants.EMPTY_STRING);
	}
	
	public void  setCachingDataInQueue(boolean isInqueue){
		mEditor.putBoolean(PreferenceKeys.CACHING_DATA_IN_QUEUE, isInqueue).apply();
	}
	
	public boolean  isCachingDataInQueue(){
		return mPrefs.getBoolean(PreferenceKeys.CACHING_DATA_IN_QUEUE, false);
	}
	
	public void setCachingTime(long time){
		mEditor.putLong(PreferenceKeys.CACHING_TIME, time).apply();
	}
	
	public long getCachingTime(){
		return mPrefs.getLong(PreferenceKeys.CACHING_TIME, 0);
	}
	
	public void setViewedTopic(String topicId) {
		mEditor.putString(PreferenceKeys.VIEWED_TOPIC, topicId).apply();
	}

	public String getViewedTopic() {
		return mPrefs.getString(PreferenceKeys.VIEWED_TOPIC, Constants.EMPTY_STRING);
	}

	/**
	 * Token, email and image URL are written in one apply.
	 */
	public void saveLoginUserInfo(String accessToken, String emailId, String imageUrl) {
		mEditor.putString(PreferenceKeys.ACCESS_TOKEN, accessToken).putString(PreferenceKeys.EMAIL_ID, emailId).putString(PreferenceKeys.USER_IMAGE_URL, imageUrl).apply();
	}

	public String getLoginUserAccessToken() {
		return mPrefs.getString(PreferenceKeys.ACCESS_TOKEN, Constants.EMPTY_STRING);
	}

	public String getLoginUserEmailId() {
		return mPrefs.getString(PreferenceKeys.EMAIL_ID, Constants.EMPTY_STRING);
	}

	public void setLoginUserAccessToken(String accessToken) {
		mEditor.putString(PreferenceKeys.ACCESS_TOKEN, accessToken).apply();
	}
	
	/**
	 * Sets the three values to "" rather than removing them; getters return "" either way.
	 */
	public void clearLoginUserInfo() {
		mEditor.putString(PreferenceKeys.ACCESS_TOKEN, "").putString(PreferenceKeys.EMAIL_ID, "").putString(PreferenceKeys.USER_IMAGE_URL, "").apply();
	}

	public void setSocialLoginToken(String accessToken) {
		mEditor.putString(PreferenceKeys.GOOGLE_PLUS_ACCESS_TOKE, accessToken).apply();
	}

	public String getSocialLoginToken() {
		return mPrefs.getString(PreferenceKeys.GOOGLE_PLUS_ACCESS_TOKE, Constants.EMPTY_STRING);
	}

	/**
	 * Same "emailId" entry as getLoginUserEmailId, written by both saveLoginUserInfo and
	 * setUserInfo.
	 */
	public String getUserEmailId() {
		return mPrefs.getString(PreferenceKeys.USER_EMAIL_ID, Constants.EMPTY_STRING);
	}

	/**
	 * Reads the same key as getLoginUserAccessToken.
	 */
	public String getUserAccessToken() {
		return mPrefs.getString(PreferenceKeys.ACCESS_TOKEN, Constants.EMPTY_STRING);
	}

	public String getUserProfilePic() {
		return mPrefs.getString(PreferenceKeys.USER_IMAGE_URL, Constants.EMPTY_STRING);
	}

	public void setCategoryTitle(String categoryTitle) {
		mEditor.putString(PreferenceKeys.CATEGORY_TITLE, categoryTitle).apply();
	}

	public String getCategoryTitle() {
		return mPrefs.getString(PreferenceKeys.CATEGORY_TITLE, Constants.EMPTY_STRING);
	}

	public void setSubcategoryTitle(String title) {
		mEditor.putString(PreferenceKeys.SUB_CATEGORY_TITLE, title).apply();
	}

	public String getSubCategoryTitle() {
		return mPrefs.getString(PreferenceKeys.SUB_CATEGORY_TITLE, Constants.EMPTY_STRING);
	}

	public void setGcmRegistrationId(String regId) {
		mEditor.putString(PreferenceKeys.GCM_REG_ID, regId).apply();
	}

	public void setUserInfo(String name, String emailId, String image) {
		mEditor.putString(PreferenceKeys.USER_NAME, name).putString(PreferenceKeys.USER_EMAIL_ID, emailId).putString(PreferenceKeys.USER_IMAGE_URL, image).apply();
	}

	public String getGcmRegistrationId() {
		return mPrefs.getString(PreferenceKeys.GCM_REG_ID, Constants.EMPTY_STRING);
	}

	public void setGcmId(String token) {
		mEditor.putString(PreferenceKeys.GCM_ID, token).apply();
	}

	public String getGcmId() {
		return mPrefs.getString(PreferenceKeys.GCM_ID, Constants.EMPTY_STRING);
	}

	public void setGcmEnabled(boolean isEnabled) {
		mEditor.putBoolean(PreferenceKeys.GCM_ENABLED, isEnabled).apply();
	}

	public boolean isGcmEnabled() {
		// Defaults to true, so notifications count as enabled until set false.
		return mPrefs.getBoolean(PreferenceKeys.GCM_ENABLED, true);
	}

	public void setDoNotDisturbEnabled(boolean isDoNotDisturb) {
		mEditor.putBoolean(PreferenceKeys.GCM_DO_NOT_DISTURB_ENABLED, isDoNotDisturb).apply();
	}

	public boolean isDoNotDisturbEnabled() {
		return mPrefs.getBoolean(PreferenceKeys.GCM_DO_NOT_DISTURB_ENABLED, false);
	}

	public void setAppVersion(int appVersion) {
		mEditor.putInt(PreferenceKeys.APP_VERSION, appVersion).apply();
	}

	public void setMyFeedItemPosition(int itemPosition) {
		mEditor.putInt(PreferenceKeys.MY_FEED_POSITION, itemPosition).apply();
	}

	public int getMyFeedItemPosition() {
		return mPrefs.getInt(PreferenceKeys.MY_FEED_POSITION, 0);
	}

	public int getAppVersion() {
		return mPrefs.getInt(PreferenceKeys.APP_VERSION, 0);
	}
	
	/**
	 * Removes the registration id plus the six window-timing keys cleared by clearDoDInfo; GCM_ID
	 * and GCM_ENABLED are kept.
	 */
	public void clearPushData(){
		mEditor.remove(PreferenceKeys.GCM_REG_ID).
				remove(PreferenceKeys.DoD_FROM_TIME_HOUR).
				remove(PreferenceKeys.DoD_TO_TIME_HOUR).
				remove(PreferenceKeys.FROM_TIME_HOUR).
				remove(PreferenceKeys.FROM_TIME_MINUTE).
				remove(PreferenceKeys.TO_TIME_HOUR).
				remove(PreferenceKeys.TO_TIME_MINUTE).
				apply();
	}
	public void clearDoDInfo(){
		mEditor.remove(PreferenceKeys.DoD_FROM_TIME_HOUR).
				remove(PreferenceKeys.DoD_TO_TIME_HOUR).
				remove(PreferenceKeys.FROM_TIME_HOUR).
				remove(PreferenceKeys.FROM_TIME_MINUTE).
				remove(PreferenceKeys.TO_TIME_HOUR).
				remove(PreferenceKeys.TO_TIME_MINUTE).
				apply();
	}

	public void setDoDFromTime(String time) {
		mEditor.putString(PreferenceKeys.DoD_FROM_TIME_HOUR, time).apply();
	}

	public String getDoDFromTime() {
		// Returns Constants.DoD_DEFAULT_TIME when unset, including after clearDoDInfo.
		return mPrefs.getString(PreferenceKeys.DoD_FROM_TIME_HOUR, Constants.DoD_DEFAULT_TIME);
	}

	public void setDoDToTime(String time) {
		mEditor.putString(PreferenceKeys.DoD_TO_TIME_HOUR, time).apply();
	}

	public String getDoDToTime() {
		return mPrefs.getString(PreferenceKeys.DoD_TO_TIME_HOUR, Constants.DoD_DEFAULT_TIME);

	}

	public void setAllUnsubscribedByUser(boolean isUnsubcribeAll) {
		mEditor.putBoolean(PreferenceKeys.UN_SUBSCRIBE_BY_USER, isUnsubcribeAll).apply();
	}

	public boolean getAllUnsubscribedByUser() {
		return mPrefs.getBoolean(PreferenceKeys.UN_SUBSCRIBE_BY_USER, false);
	}
	public void setFromHour(int hour) {
		mEditor.putInt(PreferenceKeys.FROM_TIME_HOUR, hour).apply();
	}

	public int getFromHour() {
		return mPrefs.getInt(PreferenceKeys.FROM_TIME_HOUR, 0);
	}

	public void setFromMinute(int minute) {
		mEditor.putInt(PreferenceKeys.FROM_TIME_MINUTE, minute).apply();
	}

	public int getFromMinute() {
		return mPrefs.getInt(PreferenceKeys.FROM_TIME_MINUTE, 0);
	}

	public void setToHour(int hour) {
		mEditor.putInt(PreferenceKeys.TO_TIME_HOUR, hour).apply();
	}

	public int getToHour() {
		return mPrefs.getInt(PreferenceKeys.TO_TIME_HOUR, 0);
	}

	public void setToMinute(int minute) {
		mEditor.putInt(PreferenceKeys.TO_TIME_MINUTE, minute).apply();
	}

	public int getToMinute() {
		return mPrefs.getInt(PreferenceKeys.TO_TIME_MINUTE, 0);
	}

	public boolean isApplicationFirstLaunch() {
		// False until setApplicationFirstLaunch stores a value.
		return mPrefs.getBoolean(PreferenceKeys.APP_FIRST_LAUNCH, false);
	}

	public void setApplicationFirstLaunch(boolean isFirstLaunch) {
		mEditor.putBoolean(PreferenceKeys.APP_FIRST_LAUNCH, isFirstLaunch).apply();
	}


	/**
	 * Membership is a substring test on the stored comma-separated text. A null newsId throws when
	 * unboxed by Long.toString.
	 */
	public boolean isVisitedNews(Long newsId) {
		String visitedNewsArticles = mPrefs.getString(PreferenceKeys.VISITED_NEWS_ARTICLES, "");
		if (visitedNewsArticles.contains(Long.toString(newsId)))
			return true;
		else
			return false;
	}

	/**
	 * Appends the id followed by a comma only when its digits are not already present in the
	 * stored text.
	 */
	public void addToVisitedNews(Long newsId) {
		String visitedNewsArticles = mPrefs.getString(PreferenceKeys.VISITED_NEWS_ARTICLES, "");
		if (!visitedNewsArticles.contains(Long.toString(newsId))) {
			// Past 240 characters the string is cut to its first 79, the earliest entries: a
			// 250-character list becomes 79 characters plus the new id and a comma.
			if (visitedNewsArticles.length() > 240) {
				visitedNewsArticles = visitedNewsArticles.substring(0, 79);
			}
			visitedNewsArticles = visitedNewsArticles + Long.toString(newsId) + ",";
			mEditor.putString(PreferenceKeys.VISITED_NEWS_ARTICLES, visitedNewsArticles).apply();
		}
	}
}
