/*
 * Shared static helpers for the app's screens: preference getters and setters for auto-play, voice
 * and text size, keyed by the constants declared here, plus screen-size detection, intents for
 * mail, sharing and store pages, an HTML template filler and Flurry logging. The static methods
 * work only from the Activity, Context or SharedPreferences passed in and keep nothing between
 * calls. prepareHtml uses getMarketLink for its pro-version link. prepareHtml, getMarketLink,
 * lanchDevPageOnMarket, createShareIntent and log all read the market name from the same string
 * resource.
 */
package com.galdelin.apps.learn;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelin.apps.learn.helper.ScreenHelper;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/*
 * This class is use to store all variables / methods that will be used globally.
 */
public class LearnApp extends Application {

	/**
	 * For a debugging session
	 */
	public static final Boolean DEBUG_MODE = false;

	private static final String TAG = "LearnApp";

	// Important Note
	public static final int DATABASE_VERSION = 6; // Every time you make a
													// change in the database,
													// you need to increase the
													// database version
	public static final String DATABASE_NAME = "learnapp.sqlite";

	// for passing variable between activities
	// keyActionMode
	public static final String KEY_ACTION_MODE = "keyActionMode";
	/**
	 * Values sent under KEY_ACTION_MODE in intent extras and to the fragment factories;
	 * MainFragmentActivity sends ACTION_SEARCH and ACTION_FAVORITE this way.
	 */
	public static String ACTION_NORMAL = "actionNormal";
	public static String ACTION_SEARCH = "actionSearch";
	public static String ACTION_FAVORITE = "actionFavorite";
	public static String ACTION_SORTING = "actionSorting";
	// for passing variable between activities
	public static final String KEY_CATEGORY = "keyCategory";
	public static final int DEFAULT_CATEGORY = 1;
	public static final String KEY_TERM = "keyTerm";
	public static final String KEY_TYPE_OF_VOICE = "keyTypeOfVoice";
	
	/**
	 * Stores the real text size, not the slider progress; getCurrentFontSize and
	 * setCurrentFontSize convert between the two.
	 */
	public static final String KEY_TEXT_SIZE = "keyTextSize";
	
	public static final String KEY_CURRENT_PLAY_INDEX = "keyCurrentPlayAtIndex";
	public static final String KEY_AUTO_PLAY = "keyAutoPlay";
	public static final Boolean DEFAULT_AUTO_PLAY = true;

	public static final String KEY_MALE = "male";
	public static final String KEY_FEMALE = "female";

	public static enum VoiceOver {
		MALE, FEMALE
	}

	/**
	 * Used when no size is stored; it lies below the 16 to 24 range that getCurrentFontSize maps
	 * onto progress 0 to 100.
	 */
	public static final int DEFAULT_TEXT_SIZE = 14;
	public static final int TEXT_SIZE_START_LANGE = 16;
	public static final int TEXT_SIZE_END_LANGE = 24;

	public static enum Version {
		LITE, PRO
	};

	// For a debugging session
	public static final Boolean DEBUG = false;

	public String hello = "Hello";

	/**
	 * Logs only when DEBUG is true; the "" + o concatenation turns a null argument into the text
	 * "null".
	 */
	public static void dump(Object o) {
		if (DEBUG) {
			Log.i(TAG, "" + o);
		}
	}

	/**
	 * The typeface is loaded from assets again on every call.
	 */
	public static void setHeaderStyle(Activity activity, TextView textViewAppName, int fontSize) {
		Typeface fontFace = Typeface.createFromAsset(activity.getAssets(), "fonts/museo.ttf");
		textViewAppName.setTextSize(fontSize);
		textViewAppName.setTextColor(Color.WHITE);
		textViewAppName.setTypeface(fontFace);
	}

	public static Boolean getCurrentAutoPlay(SharedPreferences pref) {
		return pref.getBoolean(KEY_AUTO_PLAY, DEFAULT_AUTO_PLAY);
	}

	public static void setCurrentAutoPlay(SharedPreferences pref, Boolean status) {
		// commit() writes the preference synchronously before returning.
		pref.edit().putBoolean(KEY_AUTO_PLAY, status).commit();
	}

	public static String getCurrentVoiceOver(Context context, SharedPreferences pref) {
		// Falls back to the voiceover_default string resource when no voice has been stored.
		return pref.getString(KEY_TYPE_OF_VOICE, context.getString(R.string.voiceover_default));
	}

	public static void setVoiceOver(SharedPreferences pref, String type) {
		// Only "male" or "female", in any letter case, are stored, and they are stored as given;
		// any other value is ignored and the previous setting stays.
		if (type.equalsIgnoreCase("male") || type.equalsIgnoreCase("female")) {
			pref.edit().putString(KEY_TYPE_OF_VOICE, type).commit();
		}
	}
	
	//
	// CURRENT REAL FONT SIZE
	//
	public static int getCurrentRealFontSize(SharedPreferences pref) {
		// Returns the stored size itself, unlike getCurrentFontSize, which converts it to
		// progress.
		int current = pref.getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
		return current;
	}
	
	//
	//CURRENT FONT SIZE
	//
	public static int getCurrentFontSize(SharedPreferences pref) {
		int current = pref.getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
		// Maps sizes 16 to 24 onto progress 0 to 100 with integer division: a stored size of 20
		// gives 100 * 4 / 8 = 50.
		int progress = 100  * (current - TEXT_SIZE_START_LANGE) / (TEXT_SIZE_END_LANGE - TEXT_SIZE_START_LANGE);
		return progress;
	}

	public static void setCurrentFontSize(SharedPreferences pref, int progress) {
		// Inverse of getCurrentFontSize, truncating: progress 30 gives 30 * 8 / 100 = 2, so size
		// 18 is stored, and that reads back as progress 25.
		int realSize = (progress  * (TEXT_SIZE_END_LANGE - TEXT_SIZE_START_LANGE) / 100) + TEXT_SIZE_START_LANGE;
		dump("realSize: " + realSize);
		pref.edit().putInt(KEY_TEXT_SIZE, realSize).commit();
	}

	// Check if the app runs on a large screen or tablet
	public static Boolean isLargeScreenSize(Activity activity) {
		// First set the metrics
		// Go to the helper class for determind the screen size
		ScreenHelper.setMetrics(activity);
		// Large and XLarge both count as a large screen, compared case-insensitively; any other
		// reported size gives false.
		if ((ScreenHelper.getScreenSize().equalsIgnoreCase("XLarge"))
				|| (ScreenHelper.getScreenSize().equalsIgnoreCase("Large"))
				) {
			return true;
		} else {
			return false;
		}
	}

	// For sending email
	public static void sendEmail(Activity activity, String to, String subject, String text) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// The rfc822 type limits the chooser to apps that handle mail.
		i.setType("message/rfc822");

		String[] localConfigRecipients = { to };
		i.putExtra(Intent.EXTRA_EMAIL, localConfigRecipients);

		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, text);

		try {
			// If no app can handle the intent, startActivity throws ActivityNotFoundException,
			// which is caught here and shown as a toast.
			activity.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	public static String getAppVersionName(Activity activity) {
		String versionName = "";
		String appPackageName = activity.getPackageName(); // getPackageName()
															// from Context or
															// Activity object
		try {
			// Flags 0 request basic package info; if the package cannot be found, "0.1" is
			// returned instead.
			versionName = activity.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "0.1";
		}
		return versionName;

	}

	// Reads an html asset and fills in its placeholders
	public static String prepareHtml(Activity activity, String filename) {
		String aBuffer = "";
		try {
			InputStream myInput = activity.getAssets().open(filename);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(myInput, "UTF-8"));
			String aDataRow = "";
			// readLine strips line endings, so the lines are joined with no separator between
			// them.
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			myReader.close();
			myInput.close();
		} catch (IOException e) {
			// After a read failure the method logs it and goes on with whatever text was read,
			// possibly none, so placeholder replacement still runs.
			Log.i("prepareHtml", e.getMessage());
		}
		// Now we need to change the content of the html
		// E.G: [number_version], [mail_support], and so on
		String aVersion = "";
		try {
			// Same lookup and "0.1" fallback as getAppVersionName.
			aVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			aVersion = "0.1";
		}
		String aMarket = activity.getString(R.string.app_market);
		String appName = activity.getString(R.string.app_name);
		String contentForProButton = activity.getString(R.string.dialog_buy_proversion);
		String website = activity.getString(R.string.website);
		String strippedWebsite = website.replace("http://", "");
		String email = activity.getString(R.string.email_support);
		String twitterWebsite = activity.getString(R.string.twitter_website);
		String twitterAdmin = activity.getString(R.string.twitter_account_admin);
		// The pro edition's package is taken to be this package name with "pro" appended, so a.b
		// becomes a.bpro.
		String proVersionPackageName = activity.getPackageName() + "pro";
		// String.replace swaps every occurrence, so a placeholder may appear several times in the
		// asset.
		aBuffer = aBuffer.replace("[number_version]", aVersion);
		String str = "<a href='" + LearnApp.getMarketLink(activity, proVersionPackageName) + "'>"
				+ contentForProButton + "</a>";
		aBuffer = aBuffer.replace("[link_to_pro_version]", str);
		str = "<a href='" + website + "'>" + strippedWebsite + "</a>";
		aBuffer = aBuffer.replace("[link_to_website]", str);
		// Build the support mail link
		String toRecipent = email;
		// capitalize the first character for a better naming
		aMarket = aMarket.substring(0, 1).toUpperCase() + aMarket.substring(1).toLowerCase();
		// Spaces are written as %20 because the text goes into a mailto URI; the app name, version
		// and market are inserted unencoded. The market was capitalized just above, so "AMAZON"
		// becomes "Amazon". That step needs app_market to be non-empty, or substring throws.
		String mailSubject = "Support%20request%20for%20" + appName + "%20version%20" + aVersion + "%20on%20"
				+ aMarket;
		String body = "\n\n\n\n\n\nSent%20from%20" + Build.MODEL;
		String aEmailSupport = "mailto:" + toRecipent + "?subject=" + mailSubject + "&body=" + body;
		str = "<a href='" + aEmailSupport + "'>" + email + "</a>";
		aBuffer = aBuffer.replace("[mail_support]", str);
		// The year comes from the device clock at call time.
		aBuffer = aBuffer.replace("[year]", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));

		// The link text shows the account with an @ prefix, while the href is the plain
		// twitter_website string.
		str = "<a href='" + twitterWebsite + "'>@" + twitterAdmin + "</a>";
		aBuffer = aBuffer.replace("[link_to_twitter_website]", str);
		return aBuffer;
	}

	public static String getMarketLink(Activity activity, String targetPackage) {
		String appPlatform = activity.getString(R.string.app_market);
		String res = "";
		// A null package gives "", so the caller's link has an empty href.
		if (targetPackage != null) {
			if (appPlatform.equalsIgnoreCase("amazon")) {
				res = "amzn://apps/android?p=" + targetPackage;
			} else {
				res = "market://details?id=" + targetPackage;
			}
		}
		return res;
	}

	public static void lanchDevPageOnMarket(Activity activity, String nameDevPage) {
		String appPlatform = activity.getString(R.string.app_market);

		Uri uri = null;
		// A null name launches nothing.
		if (nameDevPage != null) {
			if (appPlatform.equalsIgnoreCase("amazon")) {
				// This branch uses a fixed search URI; nameDevPage only goes into the other
				// branch's query.
				uri = Uri.parse("amzn://apps/android?s=Sample%20Studio");
			} else {
				uri = Uri.parse("market://search?q=pub:\"" + nameDevPage + "\"");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NO_HISTORY keeps the store screen out of the history once the user leaves it;
			// CLEAR_WHEN_TASK_RESET marks it for removal when the task is reset.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setData(uri);
			activity.startActivity(intent);
		}
	}

	public static void createShareIntent(Activity activity) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareSubject = String.format(activity.getString(R.string.share_subject),
				activity.getString(R.string.app_name));
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
		//
		// capitalize the first character for a better naming
		String appMarket = activity.getString(R.string.app_market);
		// Same capitalization as prepareHtml, so app_market must again be non-empty.
		appMarket = appMarket.substring(0, 1).toUpperCase() + appMarket.substring(1).toLowerCase();
		// share_text receives four format arguments in this order: app name, capitalized market,
		// market link, and the twitter account with an @ prefix.
		String shareBody = String.format(activity.getString(R.string.share_text),
				activity.getString(R.string.app_name), appMarket, activity.getString(R.string.app_market_link), "@"
						+ activity.getString(R.string.twitter_account_admin));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	// Logs an event to Flurry, optionally prefixed with app name, edition and market
	public static void log(Context context, String content, Boolean showPrefix) {
		// With the prefix, events read as name (edition) on market::content.
		String aPrefix = context.getString(R.string.app_name) + " (" + context.getString(R.string.app_edition) + ") on "
				+ context.getString(R.string.app_market) + "::";
		if (showPrefix) {
			FlurryAgent.logEvent(aPrefix + content);
		} else {
			FlurryAgent.logEvent(content);
		}
	}

}
