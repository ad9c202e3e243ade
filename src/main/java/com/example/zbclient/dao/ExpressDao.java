/*
 * Reads and writes courier rows in the EXPRESS table of the SQLite database from
 * DBHelper.SQLiteDBHelper. Each method fetches the writable database again and stores it in the db
 * field. No method closes the database; only cursors are closed. Rows are keyed by express_id:
 * addDataList checks selectData before inserting, and updateData, deleteById and selectDataById
 * match on the id. updateExpressUse matches by name. Queries turn named columns into ExpressInfo
 * objects, and getMaxTime returns the largest modify_time.
 */
package com.example.zbclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.db.DBHelper;
import com.example.zbclient.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class ExpressDao {

	/**
	 * Every method reassigns this, so it only holds the handle from the most recent call.
	 */
	private SQLiteDatabase db = null;

	/**
	 * 向数据库写入
	 */
	public boolean addDataList(String dbTable, ExpressInfo exInfo) {
		// Stays false when the id already exists, the insert fails or an exception is caught.
		boolean flag = false;
		try {
			db = DBHelper.SQLiteDBHelper.getWritableDatabase();
			db.beginTransaction();
			// The check always reads EXPRESS, whatever dbTable is. selectData returns -1 on its
			// own error, and that also leads to an insert attempt.
			int i = selectData(exInfo.getId());
			if (i <= 0) {
				ContentValues cv = new ContentValues();
				cv.put("express_id", exInfo.getId());
				cv.put("express_name", exInfo.getName());
				cv.put("express_code", exInfo.getCode());
				cv.put("express_url", exInfo.getUrl());
				cv.put("express_use", exInfo.getUse());
				cv.put("express_gcode", exInfo.getGCode());
				cv.put("modify_time", exInfo.getModifyTime());
				// insert returns the new row id, or -1 on failure, so a positive value means a row
				// was written.
				if (db.insert(dbTable, null, cv) > 0)
					flag = true;
			}
			// Marks the transaction successful even when nothing was inserted; endTransaction in
			// finally then commits it.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return flag;
	}

	/**
	 * 更新快递的使用次数
	 */
	public boolean updateExpressUse(ExpressInfo exInfo, int use) {
		boolean flag = false;
		// The count is joined into the SQL as a quoted literal while the name is bound; use 5
		// gives express_use = '5'.
		String sql = "update EXPRESS set express_use = '" + use + "' where express_name = ?";
		try {
			db = DBHelper.SQLiteDBHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql, new Object[] { exInfo.getName() });
			db.setTransactionSuccessful();
			// true means the statement ran, not that any row matched the name.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return flag;
	}

	public int selectData(String id) {
		Cursor cursor = null;
		// -1 marks a failed query, apart from 0 rows found.
		int num = -1;
		String sql = "select * from EXPRESS where express_id = ?";
		try {
			db = DBHelper.SQLiteDBHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			// This is the number of rows with the id, so 0 means the id is new.
			num = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return num;
	}

	/**
	 * 获取对应快递的图片Url
	 */
	public String getSelectURL(String gid) {
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		String sql = "select * from EXPRESS where express_code = ?";
		Cursor cursor = null;
		// An empty string is returned when no row has the code.
		String url = "";
		cursor = db.rawQuery(sql, new String[] { String.valueOf(gid) });
		// When several rows match, the last row's URL wins.
		while (cursor.moveToNext()) {
			url = cursor.getString(cursor.getColumnIndex("express_url"));
		}
		if (cursor != null)
			cursor.close();
		return url;
	}

	/**
	 * 获取所有快递并排序
	 */
	public List<ExpressInfo> selectDataList(final int flag) {
		List<ExpressInfo> list = new ArrayList<ExpressInfo>();
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		// Rows come in descending express_use order, most used first.
		String sql = "select * from EXPRESS order by express_use DESC";
		Cursor cursor = null;
		cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ExpressInfo exInfo = new ExpressInfo();
			exInfo.setId(cursor.getString(cursor.getColumnIndex("express_id")));
			exInfo.setName(cursor.getString(cursor.getColumnIndex("express_name")));
			exInfo.setCode(cursor.getString(cursor.getColumnIndex("express_code")));
			exInfo.setUrl(cursor.getString(cursor.getColumnIndex("express_url")));
			exInfo.setUse(cursor.getString(cursor.getColumnIndex("express_use")));
			exInfo.setGCode(cursor.getString(cursor.getColumnIndex("express_gcode")));
			exInfo.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
			list.add(exInfo);
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	public List<ExpressInfo> selectExpressByUse(int use) {
		List<ExpressInfo> list = new ArrayList<ExpressInfo>();
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		// Uses the same quoted literal form that updateExpressUse writes, so rows match a value
		// stored there.
		String sql = "select * from EXPRESS where express_use = '" + use + "' order by express_use DESC";
		Cursor cursor = null;
		cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ExpressInfo exInfo = new ExpressInfo();
			exInfo.setId(cursor.getString(cursor.getColumnIndex("express_id")));
			exInfo.setName(cursor.getString(cursor.getColumnIndex("express_name")));
			exInfo.setCode(cursor.getString(cursor.getColumnIndex("express_code")));
			exInfo.setUrl(cursor.getString(cursor.getColumnIndex("express_url")));
			exInfo.setUse(cursor.getString(cursor.getColumnIndex("express_use")));
			exInfo.setGCode(cursor.getString(cursor.getColumnIndex("express_gcode")));
			exInfo.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
			list.add(exInfo);
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * 取最大修改时间
	 */
	public String getMaxTime() {
		// Returned when the table has no rows or the query throws.
		String maxTime = "1979-01-01 00:00:00";
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		// The first row of this descending sort gives the largest stored modify_time.
		String sql = "select * from EXPRESS order by modify_time DESC";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					maxTime = cursor.getString(cursor.getColumnIndex("modify_time"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return maxTime;
	}

	/**
	 * 根据ID删除
	 */
	public void deleteById(ExpressInfo exInfo) {
		// Exceptions are printed and swallowed, and the caller gets no result either way.
		String sql = " delete from EXPRESS where express_id = ?";
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { exInfo.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据
	 */
	public void updateData(ExpressInfo exInfo) {
		// Every column except express_use is overwritten, so the usage count survives an update.
		String sql = " UPDATE EXPRESS SET express_code = ?,express_name = ?,express_url = ?,modify_time = ?"
				+ ",express_gcode = ? where express_id = ?";
		Logs.v("zd", sql);
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { exInfo.getCode(), exInfo.getName(), exInfo.getUrl(),
					exInfo.getModifyTime(), exInfo.getGCode(), exInfo.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据ID查找
	 */
	public ExpressInfo selectDataById(String id) {
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		String sql = "select * from EXPRESS where express_id = ?";
		Cursor cursor = null;
		cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		// Stays null when no row has the id. express_use is not read below, so the returned object
		// has no use value set.
		ExpressInfo exInfo = null;
		if (cursor.moveToNext()) {
			exInfo = new ExpressInfo();
			exInfo.setId(cursor.getString(cursor.getColumnIndex("express_id")));
			exInfo.setName(cursor.getString(cursor.getColumnIndex("express_name")));
			exInfo.setCode(cursor.getString(cursor.getColumnIndex("express_code")));
			exInfo.setUrl(cursor.getString(cursor.getColumnIndex("express_url")));
			exInfo.setGCode(cursor.getString(cursor.getColumnIndex("express_gcode")));
			exInfo.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
		}
		if (cursor != null)
			cursor.close();
		return exInfo;
	}

	/**
	 * 清空数据
	 */
	public void clearTable() {
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		String sql = "delete from EXPRESS";
		// Removes every row, outside any transaction; exceptions are not caught here.
		db.execSQL(sql);
	}
}
