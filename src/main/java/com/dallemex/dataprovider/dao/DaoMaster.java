/*
 * Defines an eight-table schema at version 4 and builds sessions over it. createAllTables and
 * dropAllTables pass a flag to each table's DAO helper. OpenHelper creates the tables on first
 * open, and DevOpenHelper upgrades an existing database one version at a time by rebuilding or
 * altering tables. The constructor registers the same eight DAO classes whose configs each
 * DaoSession later clones, and getSQLiteDatabase keeps one opened database in a static field.
 */
package com.dallemex.dataprovider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when the stored version is lower, so each
	 * raise needs matching cases in the update methods below.
	 */
	public static final int SCHEMA_VERSION = 4;

	/**
	 * Set by the first getSQLiteDatabase call that gets past the null checks, and returned
	 * unchanged afterwards.
	 */
	private static SQLiteDatabase db;

	/**
	 * Each table's createTable gets the flag; Meta_InfoDao, for one, turns true into IF NOT EXISTS
	 * so tables already present are left alone.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		MultiMediasDao.createTable(db, ifNotExists);
		Meta_InfoDao.createTable(db, ifNotExists);
		Cm_NoticeDao.createTable(db, ifNotExists);
		Cm_TasksDao.createTable(db, ifNotExists);
		CM_HistoriesDao.createTable(db, ifNotExists);
		CM_StatusDao.createTable(db, ifNotExists);
		CM_OnOffDutyDao.createTable(db, ifNotExists);
		CM_InterestDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		MultiMediasDao.dropTable(db, ifExists);
		Meta_InfoDao.dropTable(db, ifExists);
		Cm_NoticeDao.dropTable(db, ifExists);
		Cm_TasksDao.dropTable(db, ifExists);
		CM_HistoriesDao.dropTable(db, ifExists);
		CM_StatusDao.dropTable(db, ifExists);
		CM_OnOffDutyDao.dropTable(db, ifExists);
		CM_InterestDao.dropTable(db, ifExists);
	}

	/**
	 * Convenience class for SQLiteOpenHelper which takes care of migrating the
	 * schema.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by dropping all tables");
			// Upgrading from 1 to 4 runs i = 1, 2, 3, applying versions 2, 3 and 4 in turn, each
			// to tasks, then histories, then media; from 3 to 4 only version 4 runs. A step that
			// throws is logged without setTransactionSuccessful, and the loop still goes on to
			// later steps.
			for (int i = oldVersion; i < newVersion; i++) {
				updateTask(i + 1, db);
				updateHistory(i + 1, db);
				updateMedia(i + 1, db);
			}
		}

		/**
		 * Each case runs in its own transaction that is marked successful only after all its
		 * statements complete; versions other than 2, 3 and 4 do nothing.
		 */
		private void updateTask(int version, SQLiteDatabase db) {
			switch (version) {
			case 2:
				db.beginTransaction();
				try {
					// Version 2 rebuilds the table by rename, create, copy and drop, since
					// SQLite's ALTER TABLE cannot change column types or the primary key.
					db.execSQL("ALTER TABLE CM_TASKS RENAME TO TEMP_TASK;");
					db.execSQL("CREATE TABLE CM_TASKS("
							+ "'S_KEEPERSN' TEXT NOT NULL,"
							+ "'S_TASKID' TEXT NOT NULL ,"
							+ "'S_EVENTID' TEXT NOT NULL ,"
							+ "'I_TASKTYPE' INTEGER NOT NULL ,"
							+ "'I_INFOTYPE' INTEGER,"
							+ "'S_BCCODE' TEXT," 
							+ "'S_SCCODE' TEXT," 
							+ "'D_COORDX' TEXT,"
							+ "'D_COORDY' TEXT," 
							+ "'S_TASKDESCRIPTION' TEXT ,"
							+ "'S_TASKTIME' TEXT," 
							+ "'S_PARTSN' TEXT,"
							+ "'I_MEDIACOUNT' INTEGER," 
							+ "'S_ENDTIME' TEXT,"
							+ "'S_ADDRESS' TEXT,"
							+ "'S_EXTENDEDINFO' TEXT," 
							+ "PRIMARY KEY(S_TASKID,S_EVENTID));");
					// Copies by position, not by name: the 16 selected columns fill the 16 new
					// ones in order, so I_BCCODE lands in S_BCCODE, S_COORDX in D_COORDX and
					// S_MEDIAFILELIST in I_MEDIACOUNT, and this list must stay aligned with the
					// CREATE above.
					db.execSQL("INSERT INTO CM_TASKS SELECT S_KEEPERSN,S_TASKID,S_EVENTID,I_TASKTYPE,I_INFOTYPE,I_BCCODE,I_SCCODE,S_COORDX,S_COORDY,S_TASKDESCRIPTION,D_TASKTIME,S_PARTSN,S_MEDIAFILELIST,S_ENDTIME,S_ADDRESS,S_EXTENDEDINFO FROM TEMP_TASK;");
					db.execSQL("DROP TABLE TEMP_TASK;");

					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			case 3:
				db.beginTransaction();
				try {
					// Version 3 only appends nullable columns, so existing rows keep their data
					// and task_read reads 0 for them through its default.
					db.execSQL("ALTER TABLE CM_TASKS ADD lock_user text; ");
					db.execSQL("ALTER TABLE CM_TASKS ADD task_state text ;");
					db.execSQL("ALTER TABLE CM_TASKS ADD solve_statues text; ");
					db.execSQL("ALTER TABLE CM_TASKS ADD feedback_way text; ");
					db.execSQL("ALTER TABLE CM_TASKS ADD send_info text;");
					db.execSQL("ALTER TABLE CM_TASKS ADD task_info text;");
					db.execSQL("ALTER TABLE CM_TASKS ADD task_read INTEGER default 0 ;");
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			case 4:
				db.beginTransaction();
				try {
					// Existing rows read '000000' in the new column through the default.
					db.execSQL("ALTER TABLE CM_TASKS ADD S_ZCCODE text default '000000'; ");
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			default:
				break;
			}
		}

		private void updateHistory(int version, SQLiteDatabase db) {
			switch (version) {
			case 2:
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE CM_HISTORIES RENAME TO TEMP_HISTORY;");
					db.execSQL("CREATE TABLE CM_HISTORIES("
							+ "'S_KEEPERSN' TEXT NOT NULL,"
							+ "'S_TASKID' TEXT NOT NULL," 
							+ "'I_UPLOADTYPE' INTEGER,"
							+ "'I_INFOTYPEID' INTEGER," 
							+ "'S_PARTSN' TEXT,"
							+ "'S_BCCODE' TEXT,"
							+ "'S_SCCODE' TEXT,"
							+ "'D_COORDX' TEXT,"
							+ "'D_COORDY' TEXT,"
							+ "'I_UPLOADRESULT' INTEGER,"
							+ "'S_UPLOADTIME' TEXT,"
							+ "'S_UPLOADTEXT' TEXT,"
							+ "'S_ADDRESS' TEXT,"
							+ "'I_PHOTONUMBER' INTEGER,"
							+ "'I_VOICENUMBER' INTEGER,"
							+ "'I_NOTUPLOADNUMBER' INTEGER," 
							+ "'S_EVENTID' TEXT NOT NULL,"
							+ "'I_UPLOADEDFLAG' INTEGER," 
							+ "'S_DELAYTIME' TEXT,"
							+ "'S_EXTENDEDINFO' TEXT,"
							+ "PRIMARY KEY(S_TASKID,S_EVENTID));");
					// Positional copy into the 20 new columns: S_UPLOADRESULT feeds
					// I_UPLOADRESULT, and the literal 0 fills I_NOTUPLOADNUMBER until the loop
					// below sets it from the extended info.
					db.execSQL("INSERT INTO CM_HISTORIES SELECT S_KEEPERSN,S_TASKID,I_UPLOADTYPE,I_INFOTYPEID,S_PARTSN,I_BCCODE,I_SCCODE,S_COORDX,S_COORDY,S_UPLOADRESULT,D_UPLOADTIME,S_UPLOADTEXT,S_ADDRESS,I_PHOTONUMBER,I_VOICENUMBER,0,S_EVENTID,I_UPLOADEDFLAG,S_DELAYTIME,S_EXTENDEDINFO FROM TEMP_HISTORY;");
					db.execSQL("DROP TABLE TEMP_HISTORY;");

					Cursor cursor = db.rawQuery(
							"SELECT * FROM CM_HISTORIES", null);
					try {
					ContentValues cv = new ContentValues();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String extendedInfo = cursor
								.getString(cursor
										.getColumnIndex("S_EXTENDEDINFO"));
						if (extendedInfo != null && !extendedInfo.equals("")) {
							// Bad JSON, a missing key or a non-numeric flag only skips this row.
							try {
								JSONObject obj = new JSONObject(extendedInfo);
								String notUploadNumber = obj
										.getString("not_upload_flag");
								// Example: extended info {"not_upload_flag":"3"} sets
								// I_NOTUPLOADNUMBER to 3, while "0" or "" leaves the copied 0.
								if (notUploadNumber != null
										&& !notUploadNumber.equals("")
										&& !notUploadNumber.equals("0")) {
									String eventId = cursor
											.getString(cursor
													.getColumnIndex("S_EVENTID"));
									cv.clear();
									cv.put("I_NOTUPLOADNUMBER",
											Integer.parseInt(notUploadNumber));
									// Matches on S_EVENTID alone, so every history row sharing
									// that event id gets the value, not only the row under the
									// cursor.
									db.update("CM_HISTORIES", cv,
											"S_EVENTID = ?",
											new String[] { eventId });
								}
							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
							}
						}
						cursor.moveToNext();
					}
					} finally {
						cursor.close();
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			case 3:
				break;
			case 4:
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE CM_HISTORIES ADD S_ZCCODE text default '000000'; ");
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Version 2 rebuilds CM_MULTIMEDIAS with S_EVENTID in the key and a new I_REPORTNUMBER;
		 * versions 3 and 4 leave the table as it is.
		 */
		private void updateMedia(int version, SQLiteDatabase db) {
			switch (version) {
			case 2:
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE CM_MULTIMEDIAS RENAME TO TEMP_MEDIA;");
					db.execSQL("CREATE TABLE CM_MULTIMEDIAS("
							+ "'S_KEEPERSN' TEXT NOT NULL ,"
							+ "'S_TASKID' TEXT NOT NULL ,"
							+ "'S_EVENTID' TEXT," 
							+ "'I_FILETYPE' INTEGER,"
							+ "'S_FILENAME' TEXT NOT NULL,"
							+ "'S_CREATETIME' TEXT,"
							+ "'I_PHASE' INTEGER,"
							+ "'I_REPORTNUMBER' INTEGER,"
							+ "'I_UPLOADEDFLAG' INTEGER," 
							+ "'S_EXTENDEDINFO' TEXT,"
							+ "PRIMARY KEY(S_TASKID,S_EVENTID,S_FILENAME));");
					// Rows start with S_EVENTID '' and I_REPORTNUMBER 0; the loop below replaces
					// both from each row's extended info.
					db.execSQL("INSERT INTO CM_MULTIMEDIAS SELECT S_KEEPERSN,S_TASKID,'',I_FILETYPE,S_FILENAME,D_CREATETIME,I_PHASE,0,I_UPLOADEDFLAG,S_EXTENDEDINFO FROM TEMP_MEDIA;");
					db.execSQL("DROP TABLE TEMP_MEDIA;");

					Cursor cursor = db.rawQuery(
							"SELECT * FROM CM_MULTIMEDIAS", null);
					ContentValues cv = new ContentValues();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String extendedInfo = cursor
								.getString(cursor
										.getColumnIndex("S_EXTENDEDINFO"));
						if (extendedInfo != null && !extendedInfo.equals("")) {
							try {
								JSONObject obj = new JSONObject(extendedInfo);
								String eventId = obj.getString("eventID");
								// getInt throws JSONException when "number" is missing or not
								// numeric, so such rows keep '' and 0; {"eventID":"E1","number":2}
								// yields S_EVENTID E1 and I_REPORTNUMBER 2.
								int reportNumber = obj.getInt("number");
								if (eventId != null && !eventId.equals("")) {
									String fileName = cursor
											.getString(cursor
													.getColumnIndex("S_FILENAME"));
									cv.clear();
									cv.put("S_EVENTID",
											eventId);
									cv.put(
											"I_REPORTNUMBER",
											reportNumber);
									// Matches on S_FILENAME only, so every media row with that
									// file name gets this event id and number.
									db.update("CM_MULTIMEDIAS", cv,
											"S_FILENAME = ?",
											new String[] { fileName });
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						cursor.moveToNext();
					}
					cursor.close();
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			case 3:
				break;
			case 4:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills daoConfigMap with one config per table; DaoSession looks up all eight, so one missing
	 * here makes its constructor throw.
	 */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(MultiMediasDao.class);
		registerDaoClass(Meta_InfoDao.class);
		registerDaoClass(Cm_NoticeDao.class);
		registerDaoClass(Cm_TasksDao.class);
		registerDaoClass(CM_HistoriesDao.class);
		registerDaoClass(CM_StatusDao.class);
		registerDaoClass(CM_OnOffDutyDao.class);
		registerDaoClass(CM_InterestDao.class);
	}

	/***
	 * 获取SQLiteDatabase
	 * 
	 * @param name
	 *            数据库名称
	 * @param context
	 *            上下文
	 * @return 数据库连接对象
	 */
	public static SQLiteDatabase getSQLiteDatabase(String name, Context context) {
		// Returns null without opening anything when either argument is null.
		if (name == null || context == null) {
			return null;
		}
		// Only the first call opens a database, and later calls return it whatever name they pass:
		// asking for "a" and then "b" yields the "a" database both times.
		if (db == null) {
			db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		}
		return db;

	}

	@Override
	public DaoSession newSession() {
		// Defaults to a session identity scope, so an entity loaded twice by key within one
		// session comes back as the same object.
		return new DaoSession(super.db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(super.db, type, daoConfigMap);
	}

	/**
	 * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in
	 * {@link #onCreate(SQLiteDatabase)} -
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			// Passing SCHEMA_VERSION makes SQLiteOpenHelper call onCreate for a new file and
			// onUpgrade for one stored at a lower version.
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			createAllTables(db, true);
		}
	}
}
