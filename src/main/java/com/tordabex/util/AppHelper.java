/*
 * Singleton of app-wide helpers that read the application and its current connection: the order
 * status filter, the UI locale from saved settings, date-range strings for report periods, a
 * same-day check on a stored timestamp, and status colors parsed from JSON. getInstance must run
 * before the instance methods, because it caches the application context that the locale,
 * date-range and same-day code read. The static color methods do not need it.
 */
package com.tordabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import com.tordabex.MainApp;
import com.tordabex.ParentActivity;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.preferences.PreferenceController;

import timber.log.Timber;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppHelper {
	private static AppHelper instance;

	/**
	 * Taken from MainApp on the first getInstance call and reused after that.
	 */
	private static Context appContext;

	private AppHelper() {
		super();
	}

	/**
	 * The context is checked separately from the instance, so a call made while the context is
	 * still null fills it in.
	 */
	public static AppHelper getInstance() {
		if (appContext == null) appContext = MainApp.getInstance().getAppBaseContext();
		if (instance == null) instance = new AppHelper();
		return instance;
	}

	public String getCurrentFilter() {
		// The pending status filter wins only when it is non-blank and the dashboard tag is the orders
		// fragment; otherwise the connection's orderStatuses, else "".
		return MainApp.getInstance().getPendingStatusFilter() != null
				&& MainApp.getInstance().getPendingStatusFilter().trim().length() > 0
				&& ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("ordersFragment")
				? MainApp.getInstance().getPendingStatusFilter()
				: MainApp.getInstance().getCurrentConnection() != null ? MainApp
				.getInstance().getCurrentConnection().orderStatuses
				: "";
	}

	/**
	 * Picks the UI locale and pushes it into the application resources. The saved "Lang" value is
	 * seeded to "auto_select" on first run, and auto_select resolves to the system locale's
	 * language. A value with an underscore becomes language plus region, e.g. "pt_BR" gives
	 * Locale("pt", "BR").
	 */
	public void applyLanguage() {
		SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		String defaultLang;
		// Falls back to "en" when the system locale is null or reading it throws.
		try {
			defaultLang =
					Resources.getSystem().getConfiguration().locale != null ? Resources.getSystem().getConfiguration().locale.getLanguage() : "en";
		} catch (Exception e) {
			defaultLang = "en";
		}
		Timber.i("defaultLang: " + defaultLang);
		String savedLang = defSharedPreferences.getString("Lang", "");
		if (savedLang.equals("")) {
			SharedPreferences.Editor editor = defSharedPreferences.edit();
			editor.putString("Lang", "auto_select");
			// commit writes synchronously, so the seeded value is stored before the method goes
			// on.
			editor.commit();
			savedLang = "auto_select";
		}
		if (savedLang.equals("auto_select"))
			savedLang = defaultLang;
		Locale locale = new Locale(savedLang);
		if (savedLang.contains("_")) {
			String[] langRegionParts = savedLang.split("_");
			if (langRegionParts[0] != null && langRegionParts[1] != null) {
				locale = new Locale(langRegionParts[0], langRegionParts[1]);
			}
		}
		// Changes the locale on the application context's Resources, so later string lookups
		// through it use the chosen language.
		Resources res = appContext.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, dm);
	}

	/**
	 * Turns a period name into from and to date strings in dateFormat, keyed date_from and
	 * date_to; an unknown name gives two empty strings. Dates come from the current time and, for
	 * week periods, from the WeekStarts preference.
	 */
	public HashMap<String, String> getDateRange(String status, DateFormat mDateFormat) {
		String fromDateStr, toDateStr;
		DateFormat dateFormat;
		// Without a format, MM/dd/yyyy is used.
		if (mDateFormat == null) {
			dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		} else {
			dateFormat = mDateFormat;
		}
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// WeekStarts holds a Calendar day number from 1 (Sunday) to 7 (Saturday). The default -1,
		// an empty value or anything out of range keeps the locale's own first day of the week.
		String weekStartsValue = sharedPreferences.getString("WeekStarts", "-1");
		if (weekStartsValue == null || weekStartsValue.equals("")) {
			weekStartsValue = "-1";
		}
		int firstDay = ResponseParser.parseInt(weekStartsValue);
		if (firstDay > 0 && firstDay <= 7) {
			try {
				calendar.setFirstDayOfWeek(firstDay);
			} catch (Exception ignored) {

			}
		}

		// Both ends start at today, so periods that end today only move fromDateStr.
		toDateStr = fromDateStr = dateFormat.format(date);
		if (status.equals("today")) {
			// both dates stay the current date
		} else if (status.equals("yesterday")) {
			calendar.add(Calendar.DATE, -1);
			toDateStr = fromDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("3_days")) {
			// Going back 2 days gives three days counting today, e.g. on the 10th, from is the 8th
			// and to is the 10th.
			calendar.add(Calendar.DATE, -2);
			fromDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("7_days")) {
			// Going back 6 days gives seven days including today.
			calendar.add(Calendar.DATE, -6);
			fromDateStr = dateFormat.format(calendar.getTime());

		} else if (status.equals("this_week")) {
			// Moves to the first day of the current week and then 6 days on. E.g. with Monday
			// first and today Thursday the 10th, from is Monday the 7th and to is Sunday the 13th.
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			fromDateStr = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, 6);
			toDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("prev_week")) {
			// Steps back to this week's start, then one more week. E.g. with Monday (2) first and
			// today Thursday the 17th (5), (5-2+7)%7=3 plus 7 goes back 10 days to Monday the 7th,
			// and to is Sunday the 13th.
			calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7) - 7);
			fromDateStr = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.DATE, 6);
			toDateStr = dateFormat.format(calendar.getTime());

		} else if (status.equals("this_month")) {
			// From the 1st, adding the month length minus one lands on the last day, e.g. February
			// 2024 gives the 1st to the 29th.
			calendar.set(Calendar.DATE, 1);
			fromDateStr = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			toDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("prev_month")) {
			// The day before the 1st of this month is the last day of the previous month. Going
			// back that month's length minus one reaches its first day.
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			toDateStr = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, -(calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));
			fromDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("this_quarter")) {

			final int startMonth;
			final int endMonth;

			// Maps the current month to its calendar quarter; the default branch only covers
			// values outside January to December.
			switch (calendar.get(Calendar.MONTH)) {
				case Calendar.JANUARY:
				case Calendar.FEBRUARY:
				case Calendar.MARCH:
					startMonth = Calendar.JANUARY;
					endMonth = Calendar.MARCH;
					break;
				case Calendar.APRIL:
				case Calendar.MAY:
				case Calendar.JUNE:
					startMonth = Calendar.APRIL;
					endMonth = Calendar.JUNE;
					break;
				case Calendar.JULY:
				case Calendar.AUGUST:
				case Calendar.SEPTEMBER:
					startMonth = Calendar.JULY;
					endMonth = Calendar.SEPTEMBER;
					break;
				case Calendar.OCTOBER:
				case Calendar.NOVEMBER:
				case Calendar.DECEMBER:
					startMonth = Calendar.OCTOBER;
					endMonth = Calendar.DECEMBER;
					break;

				default:
					startMonth = Calendar.JANUARY;
					endMonth = Calendar.MARCH;
			}

			// The day is reset to 1 at each month change, so the end month is entered at its first
			// day and its length minus one is added, e.g. June gives the 30th.
			calendar.set(Calendar.MONTH, startMonth);
			calendar.set(Calendar.DATE, 1);
			fromDateStr = dateFormat.format(calendar.getTime());

			calendar.set(Calendar.MONTH, endMonth);
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			toDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("prev_quarter")) {

			final int startMonth;
			final int endMonth;

			switch (calendar.get(Calendar.MONTH)) {
				case Calendar.JANUARY:
				case Calendar.FEBRUARY:
				case Calendar.MARCH:
					startMonth = Calendar.OCTOBER;
					endMonth = Calendar.DECEMBER;
					// In the first quarter, the previous quarter is October to December of last
					// year, so the year moves back one first.
					calendar.add(Calendar.YEAR, -1);
					break;
				case Calendar.APRIL:
				case Calendar.MAY:
				case Calendar.JUNE:
					startMonth = Calendar.JANUARY;
					endMonth = Calendar.MARCH;
					break;
				case Calendar.JULY:
				case Calendar.AUGUST:
				case Calendar.SEPTEMBER:
					startMonth = Calendar.APRIL;
					endMonth = Calendar.JUNE;
					break;
				case Calendar.OCTOBER:
				case Calendar.NOVEMBER:
				case Calendar.DECEMBER:
					startMonth = Calendar.JULY;
					endMonth = Calendar.SEPTEMBER;
					break;

				default:
					startMonth = Calendar.JANUARY;
					endMonth = Calendar.MARCH;
			}

			calendar.set(Calendar.MONTH, startMonth);
			calendar.set(Calendar.DATE, 1);
			fromDateStr = dateFormat.format(calendar.getTime());

			calendar.set(Calendar.MONTH, endMonth);
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			toDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("this_year")) {
			// From January 1 of this year; to is January 1 of next year minus one day, which is
			// December 31.
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			fromDateStr = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			toDateStr = dateFormat.format(calendar.getTime());
		} else if (status.equals("last_year")) {
			// The same steps as this_year, shifted one year back.
			calendar.add(Calendar.YEAR, -1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			fromDateStr = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			toDateStr = dateFormat.format(calendar.getTime());
		} else {
			// any other period (e.g. full period) has no date bounds
			toDateStr = fromDateStr = "";
		}

		// Both keys are always present, possibly with empty values.
		HashMap<String, String> dateRange = new HashMap<>();
		dateRange.put("date_from", fromDateStr);
		dateRange.put("date_to", toDateStr);

		return dateRange;
	}

	/**
	 * Maps a filter id from 0 to 10 to a period name for getDateRange, and any other id falls back
	 * to today. Id 10, full_period, has no branch in getDateRange, so it yields empty from and to.
	 */
	public HashMap<String, String> getDateRangeById(int filterId, DateFormat mDateFormat) {

		final String filterName;
		DateFormat dateFormat;
		if (mDateFormat == null) {
			dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		} else {
			dateFormat = mDateFormat;
		}

		switch (filterId) {
			case 0:  //Today
				filterName = "today";
				break;
			case 1:  //Yesterday
				filterName = "yesterday";
				break;
			case 2:  //This Week
				filterName = "this_week";
				break;
			case 3:  //Last Week
				filterName = "prev_week";
				break;
			case 4:  //This Month
				filterName = "this_month";
				break;
			case 5: //Last Month
				filterName = "prev_month";
				break;
			case 6: //This Quarter
				filterName = "this_quarter";
				break;
			case 7: //Previous Quarter
				filterName = "prev_quarter";
				break;
			case 8: //This Year
				filterName = "this_year";
				break;
			case 9: //Last Year
				filterName = "last_year";
				break;
			case 10:  //Full Period
				filterName = "full_period";
				break;
			default: //Today
				filterName = "today";
				break;
		}

		return getDateRange(filterName, dateFormat);
	}

	/**
	 * True when the timestamp stored under date_key falls on the current calendar day in the
	 * default time zone. Both dates are compared as MM/dd/yyyy strings, so the time of day is
	 * ignored.
	 */
	public boolean isDateSavedToday(String date_key) {
		Date today = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		PreferenceController preferenceController = new PreferenceController(appContext);
		Long getDate = preferenceController.getLong(date_key);
		Date lastVisitDate = new Date(getDate);
		String todayDateStr = dateFormat.format(today);
		String lastVisitDateStr = dateFormat.format(lastVisitDate);
		return lastVisitDateStr.compareTo(todayDateStr) == 0;
	}

	/**
	 * Uses the current connection's colors; a null connection leaves only the global colors.
	 */
	public static int getColor(String key, int defaultVal) {
		return getColorFromConnection(key, defaultVal, MainApp.getInstance().getCurrentConnection());
	}

	/**
	 * The connection's statusColors, when non-empty, replaces the global color JSON. A missing key,
	 * or an unparsable color, returns defaultVal; an empty value becomes black.
	 */
	public static int getColorFromConnection(String key, int defaultVal, ConnectionConfig connectionConfig) {
		String orderStatusColors = MainApp.orderStatusColors;
		// statusColors must not be null on a non-null connection, or isEmpty throws.
		if (connectionConfig != null && !connectionConfig.statusColors.isEmpty()) {
			orderStatusColors = connectionConfig.statusColors;
		}
		// The TypeToken subclass carries the Map<String, String> type, so Gson builds a
		// string-to-string map.
		Type stringStringMap = new StringMapType().getType();
		Map<String, String> colorMap = (Map<String, String>) new Gson().fromJson(
				orderStatusColors,
				stringStringMap
		);
		int color = defaultVal;
		// E.g. with {"pending":"#FF0000"}, key pending gives red and key closed gives defaultVal.
		if (key != null && colorMap != null && !colorMap.isEmpty() && colorMap.containsKey(key)) {
			String colorStr = colorMap.get(key);
			if (colorStr == null || colorStr.equals("")) {
				colorStr = "#000000";
			}
			try {
				// Color.parseColor throws IllegalArgumentException on text it cannot read, and the
				// catch keeps defaultVal.
				color = Color.parseColor(colorStr);
			} catch (Exception ignore) {
			}
		}
		return color;
	}

	public static String getGroupIdKey(ConnectionConfig connectionConfig) {
		return "group_id";
	}
}
