/*
 * The constructor inflates the layout and wires the month title, the day taps and the buttons. It
 * then opens the calendar on the requested month and shows the window at once. Day taps are only
 * passed on, with the KCalendar, to the listener set afterwards; with none set they do nothing.
 */
package com.example.zbclient.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zbclient.R;

import java.util.Calendar;

/**
 * 日历弹出框：显示在 anchor 下方，打开时所在月份为 date（yyyy-MM-dd，空则为本月）并标出该日。
 * Taps on days go to the listener, which decides what they mean (select, or page to the
 * neighbouring month); the arrows page the months and 确定 closes the window.
 */
public class CalendarPopWindow extends PopupWindow {

	public interface onCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat, KCalendar calendar);
	}

	private final KCalendar mCalendar;
	private onCalendarClickListener mListener;

	public CalendarPopWindow(Context context, View anchor, String date) {
		// The last argument makes the window focusable; it spans the full width and wraps its
		// height.
		super(LayoutInflater.from(context).inflate(R.layout.popupwindow_calendar, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		final TextView tvMonth = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
		mCalendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		mCalendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				tvMonth.setText(year + "年" + month + "月");
			}
		});
		// Only a well-formed date is used: characters 0 to 3 give the year and 5 to 6 the 1-based
		// month, and that day also gets the focused background. Anything else, null included,
		// opens the current month.
		if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			mCalendar.showCalendar(Integer.parseInt(date.substring(0, 4)),
					Integer.parseInt(date.substring(5, 7)));
			mCalendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		} else {
			Calendar today = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so 1 is added to match the 1-based month used above.
			mCalendar.showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
		}
		mCalendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				if (mListener != null) {
					mListener.onCalendarClick(row, col, dateFormat, mCalendar);
				}
			}
		});
		view.findViewById(R.id.popupwindow_calendar_last_month).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCalendar.lastMonth();
					}
				});
		view.findViewById(R.id.popupwindow_calendar_next_month).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCalendar.nextMonth();
					}
				});
		view.findViewById(R.id.popupwindow_calendar_bt_enter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// a background lets a touch outside close the window
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// The window is shown last, after every listener and the background are set.
		showAsDropDown(anchor);
	}

	/**
	 * Can be set after construction even though the window is already showing, because taps read
	 * this field only when they happen.
	 */
	public void setOnCalendarClickListener(onCalendarClickListener listener) {
		mListener = listener;
	}
}
