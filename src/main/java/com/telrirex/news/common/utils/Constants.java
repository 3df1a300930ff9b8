/*
 * Holds shared string keys and numeric codes grouped in nested interfaces, so a class can
 * implement an interface and use the names unqualified, as the pager adapter does with
 * NavigationConstants and BundleKeys. A few top-level constants provide defaults such as the empty
 * string and the default time for the do-not-disturb window. Within BundleKeys several names share
 * one value, so they read and write the same Bundle entry.
 */
package com.telrirex.news.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Constants {

	/**
	 * Flavour names as plain strings.
	 */
	public interface Flavours {
		String DNA_APP = "DNA";
		String ENGLISH_APP = "english";
		String MARATHI_APP = "marathi";
		String HINDI_APP = "hindi";
		String BENGALI_APP = "bengali";
	}

	/**
	 * Keys and link prefixes used around story content and external links.
	 */
	public interface KeyConstants {
		String STORY_TEXT = "story_description";
		String STORY_SUMMARY = "news_summary";
		String STORY_TITLE = "story_title";
		String STORY_DATE = "story_date";
		String MARKET_LINK = "market://details";
		String MARATHI_APP = "marathi";
		String GOOGLE_ADS_LINK = "http://googleads.g.doubleclick.net";
	}

	/**
	 * Article type codes; FormType reuses the values 1 to 3, so codes from the two groups must not
	 * be compared with each other.
	 */
	public interface ArticleType {
		int STORY = 1;
		int PHOTO = 2;
		int VIDEO = 3;
	}

	/**
	 * A callback contract rather than a constant group: implementers are told when full-screen
	 * mode starts and ends.
	 */
	public interface ScreenListener {
		void onFullScreen();

		void onExitFullScreen();
	}

	/**
	 * Contribution kinds, spaced by 100.
	 */
	public interface ContributeType {
		int CONTRIBUTE_TEXT = 100;
		int CONTRIBUTE_PHOTO = 200;
		int CONTRIBUTE_VIDEO = 300;
	}

	public interface FormType {
		int TYPE_ONE = 1;
		int TYPE_TWO = 2;
		int TYPE_THREE = 3;
		int TYPE_FOUR = 4;
		int TYPE_FIVE = 5;
		int TYPE_SIX = 6;
	}

	public interface EditTextType {
		String INPUT_TYPE_TEXT = "text";
		String INPUT_TYPE_EMAIL = "email";
		String INPUT_TYPE_NUMBER = "number";
	}

	/**
	 * Shared values: ACTION_TITLE, PHOTO_TITLE and TITLE_KEY are all "title"; URL and NEWS_URL are
	 * both "url"; PHOTO_POSITION, POSITION and ITEM_POSITION are all "position". Putting two of
	 * these into one Bundle overwrites the first.
	 */
	public interface BundleKeys {
		String ACTION_TITLE = "title";
		String ACCESS_TOKEN_GPLUS = "ACCESSGTOKEN";
		String ACCESS_TOKEN_FB = "ACCESSFBTOKEN";
		String IMAGE_URL = "imageUrl";
		String SHORT_NAME = "short_name";
		String SECRET_KEY = "secretKey";
		String ACCESS_TOKEN = "accessToken";
		String TIMESTAMP = "time";
		String APP_DOMAIN = "domain";
		String APP_VERSION = "appVersion";
		String FOLLOW = "follow";
		String TOPIC_ID = "topicID";
		String PHOTO_TITLE = "title";
		String PHOTO_SHARELINK = "shareLink";
		String PHOTO_FEED = "feed";
		String PHOTO_POSITION = "position";
		String URL = "url";
		String IS_LIVE_TV = "is_live";
		String WEB_URL = "web_url";
		String NEWS_URL = "url";
		String POSITION = "position";
		String SECTION_NAME = "sectionName";
		String NEWS_TYPE = "newsType";
		String TITLE_KEY = "title";
		String CONTRIBUTE_STORY = "contribute_story";
		String IDENTIFIER = "identifier";
		String NAVIGATION_POSITION = "navigation_pos";
		String BRIEF_TYPE_URL = "brieftype_url";
		String BRIEF_TYPE_NAME = "brieftype";
		String NEWS_TITLE = "newsTitle";
		String NEWS_ID = "newsId";
		String NEWS_DESCRIPTION = "description";
		String CONTENT_TYPE = "contentType";
		String TOPIC_VIEWED = "topicTitle";
		String TOPICS_DOWNLOAD_SUCESS = "action_topic_download";
		String LOGIN_TYPE = "login_type";
		String LOGIN_ACTION = "action_login_success";
		String ACTION_CAMPAIGN_LOGIN = "action_campaign_login";
		String SEARCH_QUERY = "search_query";
		String SHOW_NOTIFICATION = "show_notification";
		String PARCEL = "parcel";
		String SUB_CATEGORY_TITLE = "sub_category_title";
		String LINK_URL = "link_url";
		String CATEGORY_TITLE = "category_title";
		String FROM_TOPIC_LISTING = "from_topic_list";
		String ITEM_POSITION = "position";
		String CHILD_POSITION = "child_position";
	}

	/**
	 * Tags for finding fragments and dialogs in a FragmentManager.
	 */
	public interface FragmentTag {
		String NEWS_DETAIL = "news_detail";
		String NEWS_DETAIL_PAGER = "news_detail_pager";
		String RATING_APP_DIALOG = "rate_app";
		String TOPIC_DETAIL = "topic_detail";
		String SOCIAL_SHARING_DIALOG = "social_sharing_dialog";
		String CONTRIBUTE_TO_STORY = "contribute_to_story";
	}

	public interface QueryParams {
		String NEWS_ID = "@newsID";
		String PAGE = "@page";
		String SEARCH_STRING = "@searchstring";
		String SUGGESTION_STRING = "@suggestion";
		String SECTIONS_IDS = "@sectionIDS";
	}

	public static final String NEWS_TEMPLATE_FILE_PATH = "file:///android_asset/storyPage.html";
	/**
	 * Default for the string getters in PreferenceHelper, so an unset preference reads as ""
	 * rather than null.
	 */
	public static final String EMPTY_STRING = "";
	// notification configuration key
	public static final String NOTIFICATION_LIST = "/notificationList";
	/**
	 * Returned by PreferenceHelper's do-not-disturb time getters when no time is stored.
	 */
	public static final String DoD_DEFAULT_TIME = "00:00";

	/**
	 * Separate from the private key set inside PreferenceHelper.
	 */
	public interface PreferenceKeys {
		String WEB_VIEW_FONT_SIZE = "font_size";
		String NOTIFICATION_TONE = "notification_tone";
		String PROGRESS_STATUS = "progress";
		String POSITION = "position";
	}

	public interface Dialogs {
		String SPLASH_SCREEN = " splash_dialog";
	}

	/**
	 * Pattern gives day:month:four-digit year, a slash, then 24-hour hours:minutes:seconds. A
	 * single static instance is shared by every caller.
	 */
	public static DateFormat GTM_FORMATER = new SimpleDateFormat("dd:MM:yyyy/HH:mm:ss");

	/**
	 * Values match NavigationItem.layoutId; they must stay distinct because CommonPagerAdapter
	 * uses several of them as case labels in one switch.
	 */
	public interface NavigationConstants {
		int TABS = 1001;
		int SECTION = 1004;
		int STATE = 1005;
		int PHOTO = 1017;
		int VIDEO = 1018;
		int LIVE_TV = 1002;
		int CAMPAIGN = 1025;
		int DAILY_BRIEF = 1003;
		int SOCIAL = 1013;
		int SETTINGS = 1014;
		int TOPICS = 1021;
		int WEB_PAGE_URL = 1015;
		int MY_FEED = 1020;
		int HOME_TAB = 1019;
		int MY_TOPICS = 1022;
		int PERSONALIZATION = 1026;
		int TOPIC_DETAILS = 1023;
		int LATEST_TAB = 1027;
		int TOPIC_NEWS_LISTING = 1104;
		int TOPIC_OVERVIEW = 1124;
	}

	/**
	 * Tags for grouping network requests.
	 */
	public interface VolleRequestTag {
		String NEWS_DEATAIL = "news_detail";
		String TOPIC_LIST = "topic_list";
		String USER_ENTRY_FORM = "user_entry_form";
		String USER_ENTRY_FORM_UPLOAD = "user_entry_form-upload";
		String CAMPAIGN_DETAIL = "campaign_detail";
	}

	/**
	 * Keys used when posting form data.
	 */
	public interface PostParamKeys {
		String ACCESS_KEY = "Access-Key";
		String FORM_DATA = "formdata";
	}
}
