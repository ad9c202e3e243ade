/*
 * Defines the local SQLite database for the client: column-name constants, CREATE statements for
 * four tables (scan records, express companies, sign records and SMS templates), and an open
 * helper that builds and migrates them. Constructing DBHelper puts a new open helper into a static
 * field, so the most recent construction wins and callers reach the database through that field.
 * On first open, onCreate runs all four CREATE statements. On a version change, onUpgrade first
 * adds two columns to the express table if they are missing, then drops the scan table and reruns
 * onCreate. Scan rows are therefore lost on upgrade, while the other three tables keep their rows
 * because their CREATE statements use "if not exists".
 */
package com.example.zbclient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.zbclient.util.Logs;

/**
 * 数据库建表，删表
 */
public final class DBHelper {

	/**
	 * Shared by the whole process and null until a DBHelper is constructed; each construction
	 * replaces it with a new open helper.
	 */
	public static SQLiteDBOpenHelper SQLiteDBHelper;
	public static final String DATABASE_NAME = "ZBClient.db";
	/**
	 * Raising this value above the version stored on the device makes SQLiteOpenHelper call
	 * onUpgrade on the next open, and that drops every SCANDATA row.
	 */
	public static final int DATABASE_VERSION = 11;

	public static final String KEY_TOKEN = "token";
	public static final String KEY_BILL_CODE = "bill_code";
	public static final String KEY_SCAN_TIME = "scan_time";
	public static final String KEY_EXPRESS_NAME = "express_name";
	public static final String KEY_EXPRESS_CODE = "express_code";
	public static final String KEY_EXPRESS_URL = "express_url";
	public static final String KEY_PHONE = "phone";
	/** 标记是否已经上传成功 */
	public static final String KEY_UPLOAD_STATE = "upload_state";
	/** 标记快递运单是否已签收拍照 */
	public static final String KEY_SIGN_STATE = "sign_state";
	/** 签收模板id **/
	public static final String KEY_TEMPLATE_ID = "templateId";
	/** 签收模板名称 **/
	public static final String KEY_TEMPLATE_NAME = "templateName";
	/** 营销Id对应的手机号 */
	public static final String KEY_USER_PHONE = "userPhone";
	/** 定位 */
	public static final String KEY_POSITION = "position";

	/** 快递公司id **/
	public static final String KEY_EXPRESS_ID = "express_id";
	/** 快递公司使用标记 **/
	public static final String KEY_EXPRESS_USE = "express_use";
	/** 快递公司修改时间 **/
	public static final String EXPRESS_MODIFY_TIME = "modify_time";
	/** 快递公司网点gcode **/
	public static final String KEY_EXPRESS_GCODE = "express_gcode";
	
	//SITE_TEMPLATE 短信模板表
	/**快递公司网点模板gcode**/
	public static final String SMS_SSM_ID = "SSM_ID";
	/**企业编码**/
	public static final String SMS_EC_GCODE = "EC_GCODE";
	/**营销员gcode**/
	public static final String SMS_OP_EMP_GCODE = "OP_EMP_GCODE";
	/**温馨提示名称**/
	public static final String SMS_SMS_NAME = "SMS_NAME";
	/**温馨提示内容**/
	public static final String SMS_SMS_MODEL = "SMS_MODEL";
	/**是否默认：0或1**/
	public static final String SMS_IsDefault = "IsDefault";
	/**营销员姓名**/
	public static final String SMS_OP_EMP_NAME = "OP_EMP_NAME";
	/**最后一次更新时间**/
	public static final String SMS_OP_TIME = "OP_TIME";
	/**是否启用(0已启用,null未启用)**/
	public static final String SMS_BE_CHECKED = "BE_CHECKED";
	/** 所属公司 */
	public static final String SMS_SITE_GCODE = "SITE_GCODE";

	// 签收记录表SIGN
	public static final String KEY_DATE = "date";
	public static final String KEY_STATE = "state";
	public static final String KEY_DATES = "dates";
	public static final String KEY_CODE = "code"; // 运单号
	public static final String KEY_BE_PIC_SIGNED = "be_pic_sign"; // 查件时日期（是否拍照）：yyyy-MM-dd
	public static final String KEY_SIGNER_BE_RECIPIENTS = "signer_be_recipients";
	public static final String KEY_PERSON = "person"; // 执行签收人
	public static final String KEY_IMAGE_NAME = "picture_name";
	public static final String KEY_POSION = "posion";
	/** 所属文件夹名 */
	public static final String KEY_FILE = "file";
	public static final String KEY_EC_GCODE = "gcode";
	public static final String KEY_PICTURE = "picture";

	/**
	 * Table names used both in the CREATE strings below and in onUpgrade's drop and column checks.
	 */
	public static final String SCANDATA_TABLE = "SCANDATA";
	public static final String EXPRESS_TABLE = "EXPRESS";
	public static final String SITE_TEMPLATE_TABLE = "SITE_TEMPLATE";
	public static final String SIGN_TABLE = "SIGN";
	//SITE_TEMPLATE
	public static final String CREATE_SITE_TEMPLATE_TABLE = "create table if not exists "
			+ SITE_TEMPLATE_TABLE
			+ " ("
			+ SMS_SSM_ID + " nvarchar(50) null default('')," 
			+ SMS_SITE_GCODE + " nvarchar(50) null default('')," 
			+ SMS_EC_GCODE + " nvarchar(50) null default('')," 
			+ SMS_SMS_NAME + " nvarchar(50) null default('')," 
			+ SMS_OP_EMP_GCODE + " nvarchar(50) null default('')," 
			+ SMS_OP_EMP_NAME + " nvarchar(50) null default('')," 
			+ SMS_OP_TIME + " nvarchar(50) null default('')," 
			+ SMS_SMS_MODEL + " nvarchar(50) null default('')," 
			+ SMS_IsDefault + " nvarchar(50) null default('')," 
			+ SMS_BE_CHECKED + " nvarchar(50) null default(''));";

	// SCAN_DATA: 运单表
	public static final String CREATE_SCANDATA_TABLE = "create table "
			+ SCANDATA_TABLE
			+ " ("
			+ KEY_TOKEN + "  nvarchar(50) null default(''), " 
			+ KEY_BILL_CODE + "  nvarchar(50) null default(''), " 
			+ KEY_SCAN_TIME + "  nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_NAME + "  nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_CODE + "  nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_URL + "  nvarchar(50) null default(''), " 
			+ KEY_PHONE + "  nvarchar(50) null default(''), " 
			+ KEY_UPLOAD_STATE + "  nvarchar(50) null default(''), " 
			+ KEY_SIGN_STATE + "  nvarchar(50) null default(''), " 
			+ KEY_TEMPLATE_ID + "  nvarchar(50) null default(''), "
			+ KEY_TEMPLATE_NAME + "  nvarchar(50) null default(''), " 
			+ KEY_USER_PHONE + "  nvarchar(50) null default(''), " 
			+ KEY_POSITION + " nvarchar(50) null default(''));";

	// EXPRESS: 快递公司表
	public static final String CREATE_EXPRESS_TABLE = "create table if not exists "
			+ EXPRESS_TABLE
			+ " ("
			+ KEY_EXPRESS_ID + " nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_NAME + " nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_CODE + " nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_USE + " nvarchar(50) null default('0'), " 
			+ EXPRESS_MODIFY_TIME + " nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_GCODE + " nvarchar(50) null default(''), " 
			+ KEY_EXPRESS_URL + " nvarchar(50) null default(''));";

	// 签收记录表: SIGN
	public static final String CREATE_SIGN_TABLE = "create table if not exists "
			+ SIGN_TABLE 
			+ " ("
			+ KEY_CODE + "  nvarchar(50) null default(''), " 
			+ KEY_DATE + "  nvarchar(50) null default(''), " 
			+ KEY_DATES + "  nvarchar(50) null default(''), " 
			+ KEY_BE_PIC_SIGNED + "  nvarchar(50) null default(''), " 
			+ KEY_SIGNER_BE_RECIPIENTS + "  nvarchar(50) null default(''), " 
			+ KEY_PERSON + "  nvarchar(50) null default(''), " 
			+ KEY_STATE + "  nvarchar(50) null default(''), " 
			+ KEY_IMAGE_NAME + "  nvarchar(50) null default(''), " 
			+ KEY_POSION + "  nvarchar(50) null default(''), " 
			+ KEY_FILE + "  nvarchar(50) null default(''), " 
			+ KEY_EC_GCODE + "  nvarchar(50) null default(''), " 
			+ KEY_PICTURE + " nvarchar(50) null default(''));";

	/**
	 * Only builds the helper; the database file is not opened or created until a readable or
	 * writable database is requested from SQLiteDBHelper.
	 */
	public DBHelper(Context context) {
		SQLiteDBHelper = new SQLiteDBOpenHelper(context);
	}

	/**
	 * Non-static inner class, so onUpgrade can call checkColumnExist on the enclosing DBHelper
	 * instance.
	 */
	public class SQLiteDBOpenHelper extends SQLiteOpenHelper {

		public SQLiteDBOpenHelper(Context context) {
			// A null cursor factory means SQLite's default cursors are used.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			Logs.v("upload", "onCreate");
			// These also run from onUpgrade, after SCANDATA has been dropped; the other tables are
			// created only where missing.
			db.execSQL(CREATE_SCANDATA_TABLE);
			db.execSQL(CREATE_EXPRESS_TABLE);
			db.execSQL(CREATE_SIGN_TABLE);
			db.execSQL(CREATE_SITE_TEMPLATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logs.v("upload", "onUpgrade");
			try {
				// 快递公司表中modify_time字段和express_gcode字段不存在，则添加
				checkColumnExist(db, EXPRESS_TABLE, EXPRESS_MODIFY_TIME);
				checkColumnExist(db, EXPRESS_TABLE, KEY_EXPRESS_GCODE);

				// Removes all scan records whatever their upload or sign state, so the plain
				// "create table" for SCANDATA in onCreate does not fail on an existing table.
				db.execSQL("DROP TABLE IF EXISTS " + SCANDATA_TABLE);
				onCreate(db);

				// Only the log message depends on this comparison; the migration steps above have
				// already run.
				if (oldVersion != newVersion) {
					Logs.v("zd", "数据库升级成功！");
				} else {
					Logs.v("zd", "数据库升级失败！");
				}
			} catch (Exception e) {
				// The exception is swallowed, so the open completes and SQLiteOpenHelper records
				// the new version; steps that did not finish are not attempted again on later
				// opens.
				e.printStackTrace();
				Logs.v("zd", "数据库升级失败！");
			}
		}

	}

	/** 检查该表是否已经添加了字段，未添加则添加 */
	private void checkColumnExist(SQLiteDatabase db, String tableName,
			String dbfield) {
		// Starts as false so that a failed query also leads to an attempt to add the column.
		boolean result = false;
		Cursor cursor = null;

		try {
			//只查询表结构，结果中不含该字段或出现异常则表示不存在该字段
			String selectSql = "SELECT * FROM " + tableName + " LIMIT 0";
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names,
			// which is all that is checked.
			cursor = db.rawQuery(selectSql, null);
			// getColumnIndex returns -1 for a name the result does not contain.
			if (cursor != null && cursor.getColumnIndex(dbfield) != -1) {
				result = true;
			} else {
				result = false;
			}
			Logs.v("sql", "快递公司表已存在该字段");
		} catch (Exception e) {
			Logs.e("sql", e.getMessage());
		} finally {
			// The cursor is closed before any ALTER statement runs.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Example: EXPRESS from an older schema without modify_time gives index -1, result stays
		// false, and "Alter Table EXPRESS ADD COLUMN modify_time" is executed.
		if (!result) {
			addColumn(db, tableName, dbfield);
		}
	}

	/** 表添加字段 */
	private void addColumn(SQLiteDatabase db, String tableName, String dbfield) {
		try {
			// The column is added with no type and no default, so existing rows hold NULL there,
			// not the '' default that CREATE_EXPRESS_TABLE gives new databases.
			String addSql = "Alter Table " + tableName + " ADD COLUMN " + dbfield;
			db.execSQL(addSql);
			Logs.v("sql", "表增加字段成功");
		} catch (Exception e) {
			// A failure is only printed; checkColumnExist and onUpgrade are not told, and the
			// upgrade continues.
			e.printStackTrace();
		}
	}

}
