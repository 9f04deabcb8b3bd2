/*
 * Singleton that grants a promotion flag when the current time falls inside a configured window.
 * CheckPromoPeriod stores the preferences in a static field and returns early when
 * TaldaviaUnlockTools.isTaldaviaUnlockable is false. Otherwise it parses both bounds and sets the
 * flag inside the window, showing a toast only the first time. hasPromo reads that flag.
 */
package com.taldavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppPromoManager {
	public final static String KEY_PROMO = "";
	public final static String KEY_PROMO_TOAST = "";
	
	/**
	 * Static and assigned on each CheckPromoPeriod call; hasPromo reports false until then.
	 */
	public static SharedPreferences preferences;

	static AppPromoManager instance = new AppPromoManager();
	String endDateString = "10 17 19:00:00 GMT+02:00 2015";
	String startDateString = "05 12 00:00:00 GMT+02:00 2015";

	private AppPromoManager() {
	}

	public static AppPromoManager getInstance() {
		return instance;
	}

	public void CheckPromoPeriod(Activity a, String startDateString, String endDateString) {
		// The new bounds replace the stored strings, so later one-argument calls reuse them.
		this.startDateString = startDateString;
		this.endDateString = endDateString;
		CheckPromoPeriod(a);
	}

	public void CheckPromoPeriod(Activity a) {
		preferences = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
	
		// preferences is assigned before this check, so hasPromo can read the stored flag even on
		// an early return.
		if (!TaldaviaUnlockTools.isTaldaviaUnlockable(a))
			return;

		SimpleDateFormat sdf = new SimpleDateFormat("MM dd HH:mm:ss z yyyy");
		try {
			Date startDate = sdf.parse(startDateString);
			Date endDate = sdf.parse(endDateString);

			TimeZone tz = TimeZone.getTimeZone("GMT+02:00");

			Calendar c = Calendar.getInstance(tz);

			// getTime yields epoch milliseconds, so the comparison is between absolute instants,
			// with each bound's zone taken from its z field.
			long time = c.getTime().getTime();

			// Both bounds are inclusive.
			if (time >= startDate.getTime() && time <= endDate.getTime()) {
				if (!preferences.getBoolean("", false)) {
					// Duration 1 is Toast.LENGTH_LONG; the toast appears only while the flag is
					// still false.
					Toast.makeText(a, "You have now the Pro version, thanks to App of the Day", 1).show();
					preferences.edit().putBoolean("", true).commit();
				}
				
				preferences.edit().putBoolean("", true).commit();
			}
		} catch (ParseException e) {
			// A bound that does not match the pattern leaves the flag unchanged.
			e.printStackTrace();
		}

	}	

	public boolean hasPromo() {
		return (preferences != null ? preferences.getBoolean("", false) : false); 
	}
}
