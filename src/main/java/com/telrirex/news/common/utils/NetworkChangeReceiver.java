/*
 * Runs when a broadcast arrives: starts FeedCachingService if the network is up, offline caching
 * is on and cached data is queued, and otherwise stops that service.
 */
package com.telrirex.news.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrirex.news.common.ui.FeedCachingService;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The checks run left to right, so preferences are read only when the network is
		// available.
		if (Network.isAvailable(context) && PreferenceHelper.getInstance(context).isOfflineCachingEnable() && PreferenceHelper.getInstance(context).isCachingDataInQueue()) {
				Intent cachingServiceIntent = new Intent(context, FeedCachingService.class);
				context.startService(cachingServiceIntent);
		} else {
			context.stopService(new Intent(context, FeedCachingService.class));
		}
	}
}
