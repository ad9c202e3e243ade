/*
 * Opens a date picker under anchor, starting on the current month.
 */
package com.example.zbclient.view;

import android.content.Context;
import android.view.View;

import com.example.zbclient.R;

/**
 * 日期选择：打开当月日历，点中本月某日时标出该日并回调 pitchOnDate("yyyy-MM-dd")；
 * 点中前后月份的灰色日期则翻到那个月。
 */
public class CalendarWindows {

	public interface CalendarClickListener {
		void pitchOnDate(String date);
	}

	public static void showWindows(Context context, View anchor, final CalendarClickListener listener) {
		new CalendarPopWindow(context, anchor, null).setOnCalendarClickListener(
				new CalendarPopWindow.onCalendarClickListener() {
					@Override
					public void onCalendarClick(int row, int col, String dateFormat, KCalendar calendar) {
						// Only the month is compared, since the grid shows days only from the
						// months next to the displayed one.
						int month = Integer.parseInt(dateFormat.substring(5, 7));
						if (month == calendar.getCalendarMonth()) {
							// Clearing first leaves only one day marked.
							calendar.removeAllBgColor();
							calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
							listener.pitchOnDate(dateFormat);
						} else if (row < 2) {
							calendar.lastMonth();
						} else {
							calendar.nextMonth();
						}
					}
				});
	}
}
