package com.example.zbclient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：一行星期标题加 6 行 7 列日期，前后月份的日期以灰色显示。
 * A tap on a cell reports its row, column and "yyyy-MM-dd" date; dates given a background with
 * setCalendarDayBgColor keep it while the months are paged.
 */
public class KCalendar extends LinearLayout {

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/** Told whenever another month is shown. */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;

	private final TextView[][] mCells = new TextView[ROWS][7];
	private final String[][] mDates = new String[ROWS][7];
	private final Map<String, Integer> mDayBg = new HashMap<String, Integer>();
	private int mYear;
	private int mMonth; // 1-12
	private OnCalendarClickListener mClickListener;
	private OnCalendarDateChangedListener mDateChangedListener;

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout week = new LinearLayout(context);
		for (String w : WEEK) {
			TextView tv = newCell(context);
			tv.setText(w);
			week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);
		int cellHeight = (int) (36 * context.getResources().getDisplayMetrics().density);
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				final int fr = r;
				final int fc = c;
				TextView tv = newCell(context);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.onCalendarClick(fr, fc, mDates[fr][fc]);
						}
					}
				});
				mCells[r][c] = tv;
				row.addView(tv, new LayoutParams(0, cellHeight, 1));
			}
			addView(row);
		}
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private static TextView newCell(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		return tv;
	}

	/** Shows the given month (1-12). */
	public void showCalendar(int year, int month) {
		mYear = year;
		mMonth = month;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// back to the Sunday on or before the 1st
		cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < 7; c++) {
				String date = String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
				mDates[r][c] = date;
				TextView tv = mCells[r][c];
				tv.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				boolean inMonth = cal.get(Calendar.MONTH) + 1 == month;
				tv.setTextColor(inMonth ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xBD, 0xBD, 0xBD));
				Integer bg = mDayBg.get(date);
				tv.setBackgroundResource(bg == null ? 0 : bg);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		if (mDateChangedListener != null) {
			mDateChangedListener.onCalendarDateChanged(mYear, mMonth);
		}
	}

	/** @return the month shown, 1-12 */
	public int getCalendarMonth() {
		return mMonth;
	}

	public void lastMonth() {
		if (mMonth == 1) {
			showCalendar(mYear - 1, 12);
		} else {
			showCalendar(mYear, mMonth - 1);
		}
	}

	public void nextMonth() {
		if (mMonth == 12) {
			showCalendar(mYear + 1, 1);
		} else {
			showCalendar(mYear, mMonth + 1);
		}
	}

	/** Gives the day "yyyy-MM-dd" a background drawable. */
	public void setCalendarDayBgColor(String date, int resId) {
		mDayBg.put(date, resId);
		showCalendar(mYear, mMonth);
	}

	public void removeAllBgColor() {
		mDayBg.clear();
		showCalendar(mYear, mMonth);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		mClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		mDateChangedListener = listener;
	}
}
