/*
 * Holds app-wide settings in a private SharedPreferences file behind a static single instance.
 * initialize must run with a Context before getInstance is used, because getInstance returns null
 * until then. Each setter writes with apply, so the change is saved asynchronously.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;

class GlobalPreferences {
	public static void initialize(Context context) {
		GlobalPreferences.instance = new GlobalPreferences(context);
	}

	public static GlobalPreferences getInstance() {
		return instance;
	}

	public int getSummaryOptions() {
		// Summary options default to 5 when none have been stored.
		return preferences.getInt(SUMMARY_OPTIONS, 5);
	}

	public String getMostRecentGroupCurrency() {
		CurrencyCenter c = CurrencyCenter.getInstance();
		String localCurrency = c.getLocalCurrencyCode();
		// A stored code wins; without one, the local currency code is used, or EUR when that is
		// null.
		String defaultCurrency = localCurrency != null ? localCurrency : "EUR";

		return preferences.getString(MOST_RECENT_GROUP_CURRENCY, defaultCurrency);
	}

	public void setMostRecentGroupCurrency(String code) {
		preferences.edit().putString(MOST_RECENT_GROUP_CURRENCY, code).apply();
	}

	public void setSummaryOptions(int code) {
		preferences.edit().putInt(SUMMARY_OPTIONS, code).apply();
	}

	private GlobalPreferences(Context context) {
		preferences = context.getSharedPreferences(
			"syritra.telvitor.com.syritra.global",
			Context.MODE_PRIVATE);

		if (preferences == null && Analytics.isDebugEnabled()) {
			Analytics.log(
				"GlobalPreferences",
				"Could not retrieve SharedPreferences"
			);
		}
	}

	private final SharedPreferences preferences;

	private static GlobalPreferences instance;

	private static final String SUMMARY_OPTIONS = "summary_options";
	private static final String MOST_RECENT_GROUP_CURRENCY = "most_recent_group_currency";


}
