/*
 * Wraps FirebaseAnalytics: each event carries its text under a single "value" parameter, and
 * screens are reported by name with no screen class override.
 */
package com.torvodex.movie.audiofilters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsClass
{
	private FirebaseAnalytics firebaseAnalytics;


	public AnalyticsClass(Context context)
	{
		firebaseAnalytics= FirebaseAnalytics.getInstance(context);
	}

	public  void sendEventAnalytics(String event,String value)
	{
		Bundle params = new Bundle();
		params.putString("value", value);
		firebaseAnalytics.logEvent(event, params);
	}

	public  void sendScreenAnalytics(Activity activity, String screenTag)
	{
		firebaseAnalytics.setCurrentScreen(activity,screenTag, null);
	}
}
