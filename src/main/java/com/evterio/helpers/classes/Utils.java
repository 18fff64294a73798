/*
 * Static helpers for screens: they fill and toggle views, coordinate touch handling between a
 * ViewPager and a ScrollView, launch activities, group measurements by date, format dates and run
 * AsyncTasks. The class has no static fields, and each method acts only on the views, contexts or
 * lists passed in. The grouping path sorts measurements newest first with LogDateComparator, then
 * buckets them by date string in that order. Several view helpers catch and print any exception,
 * so a missing or wrongly typed view leaves the screen unchanged instead of crashing.
 */
package com.evterio.helpers.classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.LogGroupItemModel;
import com.evterio.helpermodels.SettingsModel;
import com.evterio.ormmodels.MeasureModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

	/**
	 * Sets the text view data.
	 * 
	 * @param tv
	 *            the tv
	 * @param data
	 *            the data
	 */
	public static void setTextViewData(TextView tv, Object data) {
		// A null view or null data leaves the current text untouched; otherwise any object is
		// shown through String.valueOf, so an Integer 7 shows "7".
		if (tv != null && data != null) {
			tv.setText(String.valueOf(data));
		}
	}

	/**
	 * Installs a touch listener on the pager that decides, per gesture, which of the two scrolling
	 * containers may intercept touches, so a horizontal swipe pages and a vertical one scrolls.
	 */
	public static void setViewPagerSmoothScroll(final ViewPager viewPager,
			final ScrollView scrollView) {
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Minimum movement in raw screen pixels before a direction is chosen; smaller moves
			// change nothing.
			int dragthreshold = 30;
			int downX;
			int downY;

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Raw screen coordinates of the gesture start; every later move is measured
					// against these.
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					int distanceX = Math.abs((int) event.getRawX() - downX);
					int distanceY = Math.abs((int) event.getRawY() - downY);

					// Work out if the user is trying to drag horizontally or
					// vertically
					if (distanceY > distanceX && distanceY > dragthreshold) {
						// Vertical wins: for example 40 px down and 10 px across passes the 30 px
						// threshold, so the pager's parent chain may intercept again while the
						// scroll view's parent chain is told not to.
						viewPager.getParent().requestDisallowInterceptTouchEvent(false);
						scrollView.getParent().requestDisallowInterceptTouchEvent(true);
					} else if (distanceX > distanceY && distanceX > dragthreshold) {
						// Horizontal wins: the pager's parent chain, which can include the scroll
						// view, is blocked from stealing the swipe.
						viewPager.getParent().requestDisallowInterceptTouchEvent(true);
						scrollView.getParent().requestDisallowInterceptTouchEvent(false);
					}

					// Equal distances, or moves within the threshold, leave the previous intercept
					// settings as they are.
					break;
				}

				case MotionEvent.ACTION_UP: {
					// Stop the intercepting of events
					scrollView.getParent().requestDisallowInterceptTouchEvent(false);
					viewPager.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				}

				// Returning false lets the pager still process every event itself; the listener
				// only adjusts interception.
				return false;
			}
		});
	}

	public static Integer stringToInt(String string) {
		// Throws NumberFormatException for null, empty or non-numeric text and for values outside
		// the int range; the result is autoboxed.
		return Integer.parseInt(string);
	}

	public static String intToString(int intValue) {
		return String.valueOf(intValue);
	}

	public static void startActivity(Activity act, Class<?> klass) {
		// Explicit intent for the target class, started from the given activity with no extras.
		Intent logIntent = new Intent(act, klass);
		act.startActivity(logIntent);
	}

	public static void startActivityAnim(Activity act, Class<?> klass) {
		Intent logIntent = new Intent(act, klass);
		act.startActivity(logIntent);
	}

	/**
	 * Sorts the caller's list in place, newest start time first, then returns one group per
	 * distinct getDate() value, each holding its measurements in that sorted order.
	 */
	public static List<LogGroupItemModel> getGroupedMeasureByDate2(List<MeasureModel> allMeasureData) {

		// The sort fixes both the order of groups and the order inside them, because the map below
		// keeps insertion order.
		Collections.sort(allMeasureData, new LogDateComparator());

		// LinkedHashMap keeps keys in first-seen order; for example, sorted dates A, A, B, A give
		// group A with three items listed before group B with one.
		Map<String, ArrayList<MeasureModel>> map = new LinkedHashMap<String, ArrayList<MeasureModel>>();
		for (MeasureModel cal : allMeasureData) {
			String key = cal.getDate();
			if (map.get(key) == null) {
				map.put(key, new ArrayList<MeasureModel>());
			}
			map.get(key).add(cal);
		}

		List<LogGroupItemModel> groupedMeasure = new ArrayList<LogGroupItemModel>();

		String[] mKeys = map.keySet().toArray(new String[map.size()]);

		for (int j = 0; j < map.size(); j++) {
			List<MeasureModel> groupX = map.get(mKeys[j]);
			LogGroupItemModel groupItem = new LogGroupItemModel();
			groupItem.setDate(mKeys[j]);
			groupItem.setLogItems(groupX);
			groupedMeasure.add(groupItem);
		}
		return groupedMeasure;
	}

	/**
	 * Reverses the natural order of start date-times, so the later of two items sorts first.
	 */
	public static class LogDateComparator implements Comparator<MeasureModel> {
		@Override
		public int compare(MeasureModel c1, MeasureModel c2) {
			return c2.getStartDateTime().compareTo(c1.getStartDateTime());
		}
	}

	/**
	 * Turns a date-time of the form year-month-day, optionally followed by T and a time, into "day
	 * MONTH year"; null, empty or unparsable input returns an empty string.
	 */
	public static String getMontTextDayNumDate(Context c, String dateTime) {
		String[] months = ISO8601DateTimeLogic.getMonths(c);
		String date = "";
		if (dateTime != null && !dateTime.equalsIgnoreCase("")) {
			try {
				// Only the part before the first T is used, split on hyphens into year, month and
				// day; a day part "05" becomes 5, so leading zeros are dropped.
				String[] dateSplit = dateTime.split("T")[0].split("-");
				int day = Integer.valueOf(dateSplit[2]);
				int month = Integer.valueOf(dateSplit[1]);
				// The numeric month indexes the array from getMonths directly, so that array's
				// layout must match month numbers; an out-of-range index lands in the catch and
				// yields an empty string.
				String monthText = months[month].toUpperCase();
				date = String.valueOf(day) + " " + monthText + " " + dateSplit[0];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return date;
	}

	public static float convertDpToPx(Context c, int dp) {
		Resources r = c.getResources();
		// Scales by the display density: at density 2.0, 10 dp gives 20.0 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Shows the layout with id empty_list_layout, fading it in, when the count is zero and hides
	 * it otherwise; a missing view or one that is not a RelativeLayout is caught and printed.
	 */
	public static void setEmptyListText(View activity, int itemsCount) {
		try {

			RelativeLayout emptyList = (RelativeLayout) activity.findViewById(R.id.empty_list_layout);
			if (itemsCount == 0) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(activity.getContext(), R.anim.fadein);
				// setAnimation attaches the fade so it plays when the view is next drawn, which
				// happens as it becomes visible.
				emptyList.setAnimation(fadeInAnimation);
				emptyList.setVisibility(View.VISIBLE);
			} else {
				emptyList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same visibility rule as setEmptyListText, applied to the same layout id.
	 */
	public static void setEmptyLogListText(View activity, int itemsCount) {
		try {

			RelativeLayout emptyList = (RelativeLayout) activity.findViewById(R.id.empty_list_layout);
			if (itemsCount == 0) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(activity.getContext(), R.anim.fadein);
				emptyList.setAnimation(fadeInAnimation);
				emptyList.setVisibility(View.VISIBLE);
			} else {
				emptyList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show hide progress bar. A value of Const.HIDE (301) hides it, anything else shows it.
	 * 
	 * @param view
	 *            the view that holds the progress bar
	 * @param showHide
	 *            the show hide
	 */
	public static void showHideProgressBar(View view, int showHide) {
		try {
			// Only an exact match with Const.HIDE hides the bar; every other value, View.GONE
			// included, shows it.
			if (Const.HIDE == showHide) {
				((ProgressBar) view.findViewById(R.id.progress_bar_loading))
						.setVisibility(View.GONE);
			} else {
				((ProgressBar) view.findViewById(R.id.progress_bar_loading))
						.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Show hide progress bar. A value of Const.HIDE (301) hides it, anything else shows it.
	 * 
	 * @param progressBar
	 *            the progress bar
	 * @param showHide
	 *            the show hide
	 */
	public static void showHideProgressBar(ProgressBar progressBar,
			int showHide) {
		try {
			if (Const.HIDE == showHide) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same rule as the other overloads, looking the bar up by id in the activity's content; a
	 * missing bar is caught and printed.
	 */
	public static void showHideProgressBar(Activity activity, int showHide) {

		try {
			if (Const.HIDE == showHide) {
				((ProgressBar) activity.findViewById(R.id.progress_bar_loading))
						.setVisibility(View.GONE);
			} else {
				((ProgressBar) activity.findViewById(R.id.progress_bar_loading))
						.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike showHideProgressBar, the value goes straight to setVisibility, so it must be
	 * View.VISIBLE, INVISIBLE or GONE; nothing is caught here.
	 */
	public static void showHideLayout(View v, int relativeLayoutId, int showHide) {

		((RelativeLayout) v.findViewById(relativeLayoutId))
				.setVisibility(showHide);
	}

	public static String setText(String text) {
		// Upper-cases with the device's default locale, so results can differ by language; null
		// text throws.
		return text.toUpperCase(Locale.getDefault());
	}

	public static void setOddRowBg(int position, View v) {
		// Positions 0, 2 and 4 get the white background and 1, 3 and 5 the gray one, which
		// alternates row colors.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.color.white_bg);
		} else {
			v.setBackgroundResource(R.color.gray_row);
		}

	}

	/**
	 * Sets the filter edit text.
	 *
	 * @param <T>
	 *            the generic type
	 * @param editSearch
	 *            the edit search
	 * @param adapter
	 *            the adapter
	 */
	public static <T> void setFilterEditText(EditText editSearch, final ArrayAdapter<T> adapter) {
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke reruns the adapter's filter on the full current text; the filter
				// runs asynchronously and updates the adapter when done.
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Replaces the action bar's home icon and title with the custom_actionbar_layout view,
	 * stretched to fill the bar, and returns that view so callers can find and wire its children.
	 */
	public static View setCustomActionbar(Context c, ActionBar actionBar) {
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// Inflated without a parent, so the layout params passed to setCustomView are what size
		// it.
		View customNav = LayoutInflater.from(c).inflate(R.layout.custom_actionbar_layout, null);
		actionBar.setCustomView(customNav, lp1);
		return customNav;
	}

	/**
	 * Reports whether the installed package is marked debuggable; if the package lookup fails, the
	 * result is false.
	 */
	public static boolean isDebugMode(Context context) {

		boolean debug = false;
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			int flags = packageInfo.applicationInfo.flags;
			// Tests the single FLAG_DEBUGGABLE bit and ignores the other application flags.
			if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				debug = true;
			} else {
				debug = false;
			}
		}
		return debug;

	}

	/**
	 * From API 11 the thread pool executor lets tasks run in parallel instead of one after another
	 * on the default serial executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(
			AsyncTask<T, ?, ?> asyncTask, T... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			// Below API 11 the plain execute() call is used.
			asyncTask.execute(params);
		}
	}

	/**
	 * Checks if is honey comb version.
	 * 
	 * @return true, if OS is Honeycomb and newer
	 */
	public static boolean isHoneyCombVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Sets the switch view.
	 *
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 * @param v
	 *            the v
	 * @param leftItem
	 *            the left item
	 * @param rightItem
	 *            the right item
	 */
	public static void setSwitchView(Context context, SettingsModel item, View v, String leftItem, String rightItem) {
		// Highlights in blue whichever of the two labels matches the item's summary, ignoring
		// case, and grays the other; a summary matching neither label grays both.
		int blueColor = context.getResources().getColor(R.color.blue_new);
		int grayColor = context.getResources().getColor(R.color.gray_text);

		TextView title = (TextView) v.findViewById(R.id.settings_title);
		title.setText(item.getTitle());
		TextView tvLeftItem = (TextView) v.findViewById(R.id.settings_left_item);
		tvLeftItem.setText(leftItem);
		TextView tvRightItem = (TextView) v.findViewById(R.id.settings_right_item);
		tvRightItem.setText(rightItem);
		String genderValue = item.getSummary();

		// getSummary() must be non-null here; if both labels are equal ignoring case, the left
		// branch wins.
		if (genderValue.equalsIgnoreCase(leftItem)) {
			tvLeftItem.setTextColor(blueColor);
			tvRightItem.setTextColor(grayColor);
		} else if (genderValue.equalsIgnoreCase(rightItem)) {
			tvRightItem.setTextColor(blueColor);
			tvLeftItem.setTextColor(grayColor);
		} else {
			tvLeftItem.setTextColor(grayColor);
			tvRightItem.setTextColor(grayColor);
		}
	}
}
