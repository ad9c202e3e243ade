/*
 * Stores locally scanned parcels in SQLite and moves them through their upload states. Rows enter
 * through addDataList as waiting and unsigned, stamped with the logged-in user's phone. The select
 * and count methods read rows back only for that same user, while the update and delete methods
 * find rows by token alone. Every method fetches the writable database from DBHelper into the
 * shared db field on entry, so no method depends on another having run first. Most failures are
 * caught inside the method and turned into false, an empty list or zero rather than thrown.
 */
package com.example.zbclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.zbclient.MyApplication;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.db.DBHelper;
import com.example.zbclient.util.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：1、本地SQLite数据库，SmsScanDao<br>
 * 2、增删改查等一系列操作。<br>
 *
 */
public class SmsScanDao {
	/**
	 * Reassigned from DBHelper at the start of every method, so it only holds the handle the
	 * latest call fetched; no method relies on a value left by an earlier call.
	 */
	private SQLiteDatabase db = null;
	/**
	 * 待上传
	 */
	public static final String UPLOAD_STATE_WAIT = "1";

	/**
	 * 已成功上传
	 */
	public static final String UPLOAD_STATE_SUCCESS = "2";

	/**
	 * 上传失败
	 */
	public static final String UPLOAD_STATE_FAIL = "3";

	/**
	 * 已签收
	 */
	public static final String SIGN_STATE = "0";

	/**
	 * 未签收
	 */
	public static final String NOT_SIGN_STATE = "1";

	/**
	 * Does no setup; the database handle is fetched inside each method instead.
	 */
	public SmsScanDao() {

	}

	/**
	 * 添加一条扫描数据
	 * 
	 * @param table
	 * @param scaninfo
	 * @return
	 */
	public boolean addDataList(String table, EditSmsInfo scaninfo) {
		// Returns true only when insert reports a row id above 0; Android's insert gives -1 when
		// the row could not be added.
		boolean insertStatus = false;
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("token", scaninfo.getToken());
			cv.put("express_code", scaninfo.getExpress_code());
			cv.put("express_name", scaninfo.getExpress_name());
			cv.put("bill_code", scaninfo.getBillCode()); // 运单编号
			cv.put("phone", scaninfo.getPhone());
			cv.put("scan_time", scaninfo.getTime());
			// Location is upper-cased before storing; a null location throws here, which the catch
			// turns into a false result and a rolled-back transaction.
			cv.put("position", scaninfo.getLocation().toUpperCase());
			// New rows always start as waiting for upload and not signed, whatever states the
			// passed object carries.
			cv.put("upload_state", UPLOAD_STATE_WAIT);
			cv.put("sign_state", NOT_SIGN_STATE);
			// Tags the row with the logged-in user's phone; the select and count methods in this
			// class all filter on this column.
			cv.put("userPhone",
					MyApplication.getInstance().m_userInfo.m_strUserPhone);
			cv.put("templateId", scaninfo.getTemplateId());
			cv.put("templateName", scaninfo.getTemplateName());
			cv.put("express_url", scaninfo.getExpress_url());
			long insertId = db.insert(table, null, cv);
			if (insertId > 0) {
				Logs.v("max", "添加成功");
				insertStatus = true;
			} else {
				Logs.v("max", "添加失败");
			}
			// Marked successful even when insert returned -1, since that path threw nothing; only
			// an exception skips this and rolls the insert back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return insertStatus;
	}

	/**
	 * 获取上传状态的快递记录
	 * 
	 * @param upload_state
	 * @return
	 */
	public List<EditSmsInfo> selectDataByUploadState(String upload_state) {
		List<EditSmsInfo> list = new ArrayList<EditSmsInfo>();
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			// Oldest scans first and at most 20 rows, so repeated calls see a new batch only once
			// the earlier rows have left this state.
			String query_sql = "select * from SCANDATA where upload_state = ? and userPhone = ? order by scan_time asc limit 20 offset 0 ";
			Cursor c = db.rawQuery(query_sql, new String[] { upload_state,
					MyApplication.getInstance().m_userInfo.m_strUserPhone });
			// Each row becomes one EditSmsInfo; upload_state is not copied into it, so callers
			// know it only from the state they asked for.
			while (c.moveToNext()) {
				EditSmsInfo info = new EditSmsInfo();
				info.setToken(c.getString(c.getColumnIndex("token")));
				info.setBillCode(c.getString(c
						.getColumnIndex("bill_code")));
				info.setPhone(c
						.getString(c.getColumnIndex("phone")));
				info.setExpress_name(c.getString(c
						.getColumnIndex("express_name")));
				info.setExpress_code(c.getString(c
						.getColumnIndex("express_code")));
				info.setTemplateId(c.getString(c
						.getColumnIndex("templateId")));
				info.setTemplateName(c.getString(c
						.getColumnIndex("templateName")));
				info.setTime(c.getString(c
						.getColumnIndex("scan_time")));
				info.setSign_state(c.getString(c
						.getColumnIndex("sign_state")));
				info.setLocation(c.getString(c
						.getColumnIndex("position")));
				info.setExpress_url(c.getString(c
						.getColumnIndex("express_url")));
				list.add(info);
			}
			c.close();
		} catch (Exception e) {
			// On failure the rows read so far are still returned, which may be an empty list.
			Logs.e("分组上传", e.getMessage());
		}
		return list;
	}

	/**
	 * Same column mapping as selectDataByUploadState, but with no row limit and newest scans
	 * first, for the given state and current user.
	 */
	public List<EditSmsInfo> selectAllNotUpload(String upload_state) {
		List<EditSmsInfo> list = new ArrayList<EditSmsInfo>();
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			String query_sql = "select * from SCANDATA where upload_state = ? and userPhone = ? order by scan_time DESC ";
			Cursor c = db.rawQuery(query_sql, new String[] { upload_state,
					MyApplication.getInstance().m_userInfo.m_strUserPhone });
			while (c.moveToNext()) {
				EditSmsInfo scaninfo = new EditSmsInfo();
				scaninfo.setToken(c.getString(c
						.getColumnIndex("token")));
				scaninfo.setBillCode(c.getString(c
						.getColumnIndex("bill_code")));
				scaninfo.setPhone(c.getString(c.getColumnIndex("phone")));
				scaninfo.setExpress_name(c.getString(c
						.getColumnIndex("express_name")));
				scaninfo.setExpress_code(c.getString(c
						.getColumnIndex("express_code")));
				scaninfo.setTemplateId(c.getString(c
						.getColumnIndex("templateId")));
				scaninfo.setTemplateName(c.getString(c
						.getColumnIndex("templateName")));
				scaninfo.setTime(c.getString(c
						.getColumnIndex("scan_time")));
				scaninfo.setSign_state(c.getString(c.getColumnIndex("sign_state")));				
				scaninfo.setLocation(c.getString(c
						.getColumnIndex("position")));
				scaninfo.setExpress_url(c.getString(c
						.getColumnIndex("express_url")));
				list.add(scaninfo);
			}
			c.close();
		} catch (Exception e) {
			Logs.e("分组上传", e.getMessage());
		}
		return list;
	}
	
	/**
	 * 获取待上传和上传失败的总条数
	 * @param upload_state
	 * @return
	 */
	public int getNotUploadStateCount(String upload_state) {
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		int count = 0;
		try {
			// Counts rows in exactly the one state passed; a total over several states takes one
			// call per state.
			String query_sql = "select count(1) from SCANDATA where upload_state = ? and userPhone = ?";
			Cursor c = db.rawQuery(query_sql, new String[] { upload_state,
					MyApplication.getInstance().m_userInfo.m_strUserPhone });
			c.moveToNext();
			// count(1) always yields one row, so moving to it and parsing column 0 gives the
			// number; any failure leaves count at 0.
			count = Integer.parseInt(c.getString(0));
			c.close();
		} catch (Exception e) {
			Logs.e("分组上传", e.getMessage());
		}
		return count;
	}

	/**
	 * @param upload_state
	 * @param billcode
	 *            运单编码
	 * @param expressCode
	 *            快递公司编码
	 * @return true 以前已有存在 false 没有存在
	 * 
	 *         注意：方法调用在扫描之后，统计出现的个数，如果大于1则返回true,等于1或其他则返回false
	 */
	public boolean getRepeatCount(String upload_state, String billcode,
			String expressCode) {
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		boolean repeated = false;
		int count = 0;
		try {
			String query_sql = "select count(1) from SCANDATA where upload_state = ?"
					+ " and userPhone = ?"
					+ " and bill_code = ?"
					+ " and express_code = ?";
			Cursor c = db.rawQuery(query_sql, new String[] { upload_state,
					MyApplication.getInstance().m_userInfo.m_strUserPhone,
					billcode, expressCode });
			c.moveToNext();
			count = Integer.parseInt(c.getString(0));
			// The new scan is already stored when this runs, so it counts itself: a count of 1
			// means only this scan and gives false, while 2 or more means the same bill and
			// express code were stored before and gives true.
			if (count > 1) {
				repeated = true;
			} else {
				repeated = false;
			}
			c.close();
		} catch (Exception e) {
			Logs.e("分组上传", e.getMessage());
		}
		return repeated;
	}

	/**
	 * 更改数据的上传状态
	 * 
	 * @param listScaninfo
	 * @param state
	 * @return
	 */
	public boolean updateUploadStatus(List<EditSmsInfo> listScaninfo,
			String state) {
		boolean updataStatus = false;
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		// size() runs before the try, so a null list throws out of this method instead of
		// returning false.
		int cnt = listScaninfo.size();
		Logs.i("devuser--", cnt + "" + "--");
		String sql;
		try {
			// If any statement in the loop throws, endTransaction runs without the success mark
			// and none of the updates are kept.
			db.beginTransaction();// 开始事务，手动提交，所有语句一次提交
			for (int i = 0; i < cnt; i++) {
				String token = listScaninfo.get(i).getToken();
				sql = "UPDATE  SCANDATA SET upload_state = ?  WHERE token = ? ";
				// Rows are matched by token only, not by user; an empty list commits nothing and
				// still returns true.
				db.execSQL(sql, new Object[] { state, token });// 修改操作代码

			}
			db.setTransactionSuccessful();
			updataStatus = true;

		} catch (Exception e) {
			e.printStackTrace();
			updataStatus = false;
		} finally {
			db.endTransaction();
		}
		return updataStatus;
	}

	/**
	 * 按token更新单条扫描数据的上传状态
	 * 
	 * @param Smsinfo
	 * @param state
	 * @return
	 */
	public boolean updateUploadStatus(EditSmsInfo Smsinfo, String state) {
		boolean updataStatus = false;
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			db.beginTransaction();// 开始事务
			String token = Smsinfo.getToken();
			String sql;
			// execSQL reports no row count, so true here means only that nothing threw, even when
			// no row has this token.
			sql = "UPDATE  SCANDATA SET upload_state = ?  WHERE token = ? ";
			db.execSQL(sql, new Object[] { state, token });// 更新当前对象在数据库的状态
			db.setTransactionSuccessful();
			updataStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
			updataStatus = false;
		} finally {
			db.endTransaction();
		}
		return updataStatus;
	}
	
	/**
	 * 按token更新扫描数据的上传状态
	 * 
	 * @param ID
	 * @param state
	 * @return
	 */
	public boolean updateUploadStatus(String ID, String state) {
		boolean updataStatus = false;
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			db.beginTransaction();// 开始事务
			String sql;
			sql = "UPDATE  SCANDATA SET upload_state = ?  WHERE token = ? ";
			// ID is compared against the token column, so it takes the same value getToken()
			// supplies to the other overloads.
			db.execSQL(sql, new Object[] { state, ID });// 更新当前对象在数据库的状态
			db.setTransactionSuccessful();
			updataStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
			updataStatus = false;
		} finally {
			db.endTransaction();
		}
		return updataStatus;
	}

	/**
	 * 根据token，更改电话、位置定位等信息
	 * 
	 * @param scaninfo
	 * @return
	 */
	public boolean compilePhonePosition(EditSmsInfo scaninfo) {
		boolean compileStatus = false;
		db = DBHelper.SQLiteDBHelper.getWritableDatabase();
		try {
			// 当需要对里面的数据进行操作的时候需要开启事务
			db.beginTransaction();
			// Overwrites phone, position, bill code and template fields of the row with this
			// token; position is stored as given here, not upper-cased as addDataList does.
			ContentValues values = new ContentValues();
			values.put("phone", scaninfo.getPhone());
			values.put("position", scaninfo.getLocation());
			values.put("bill_code", scaninfo.getBillCode());
			values.put("templateId", scaninfo.getTemplateId());
			values.put("templateName", scaninfo.getTemplateName());
			// 通过变量token来标识在数据库中的数据
			db.update("SCANDATA", values, "token=?",
					new String[] { scaninfo.getToken() });
			// The number of updated rows is ignored, so true also covers a token that matched
			// nothing.
			db.setTransactionSuccessful();
			compileStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
			compileStatus = false;
		} finally {
			db.endTransaction();
		}
		return compileStatus;
	}
	
	/**
	 * 根据token,phone(手机)删除集合中的快递信息
	 * @param token
	 * @param phone
	 * @return
	 */
	public boolean deleteScanData(String token,String phone){
		boolean deleteStatus = false;// 作为返回值检查执行结果
		try {
			db = DBHelper.SQLiteDBHelper.getWritableDatabase();
			// Deletes only when both token and phone match; it runs without a transaction and
			// returns true unless execSQL throws, even if no row was removed.
			String sql = "delete from SCANDATA where token = ? and phone = ?";
			db.execSQL(sql, new Object[] { token, phone });
			deleteStatus = true;
		} catch (Exception e) {
			deleteStatus = false;
			e.printStackTrace();
		}
		return deleteStatus;
	}
}
