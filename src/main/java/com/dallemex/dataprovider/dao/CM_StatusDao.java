/*
 * Maps phone location records (keeper serial, two coordinates, a date-time and extended info)
 * between the CM_STATUS table and CM_Status objects for greenDAO, using the autoincrement id
 * column as a Long key. bindValues writes the six fields into slots one to six, readEntity reads
 * them back from the same column positions, and updateKeyAfterInsert copies the new row id into
 * the object after each insert. insertCM_Status adds or overwrites rows, the list methods read the
 * whole table, and delectCM_Status removes one row by id.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.CM_Status;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 手机端定位轨迹
 */

public class CM_StatusDao extends AbstractDao<CM_Status, Long>{
	public static final String TABLENAME = "CM_STATUS";

	public CM_StatusDao(DaoConfig config) {
		super(config);
	}

	public CM_StatusDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * 属性
	 * 
	 */
	public static class Properties {
		public final static Property Id = new Property(0, long.class, "id",
				true, "id");
		public final static Property S_KEEPERSN = new Property(1, String.class,
				"S_KEEPERSN", false, "S_KEEPERSN");
		public final static Property S_COORDX = new Property(2, String.class,
				"S_COORDX", false, "S_COORDX");
		public final static Property S_COORDY = new Property(3, String.class,
				"S_COORDY", false, "S_COORDY");
		public final static Property D_DATETIME = new Property(4,
				Integer.class, "D_DATETIME", false, "D_DATETIME");
		public final static Property S_EXTENDEDINFO = new Property(5,
				String.class, "S_EXTENDEDINFO", false, "S_EXTENDEDINFO");
	};

	/**
	 * 创建表
	 *
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'"
				+ TABLENAME
				+ "'"
				+ " ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
				+ "'S_KEEPERSN' TEXT NOT NULL ,"
				+ "'S_COORDX' TEXT NOT NULL ,"
				+ "'S_COORDY' TEXT NOT NULL ,"
				+ "'D_DATETIME' INTEGER NOT NULL ," + "'S_EXTENDEDINFO' TEXT NOT NULL );");
	}

	/**
	 * 删除表
	 *
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
				+ TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * 添加值
	 *
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, CM_Status entity) {
		stmt.clearBindings();
		// The id is bound as given, so insertOrReplace with an id that already exists overwrites
		// that row instead of adding a new one.
		stmt.bindLong(1, entity.getId());
		// Android's bindString throws IllegalArgumentException on null, so all four string fields
		// must be set before saving, matching their NOT NULL columns.
		stmt.bindString(2, entity.getS_KEEPERSN());
		stmt.bindString(3, entity.getS_COORDX());
		stmt.bindString(4, entity.getS_COORDY());
		stmt.bindLong(5, entity.getD_DATETIME());
		stmt.bindString(6, entity.getS_EXTENDEDINFO());
	}

	/**
	 * 获取key
	 *
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the row, at offset plus zero.
		return cursor.getLong(offset + 0);
	}

	/**
	 * 获取值
	 *
	 */
	@Override
	public CM_Status readEntity(Cursor cursor, int offset) {
		// Columns are read without null checks; every column is NOT NULL, so a stored row has no
		// NULL values here.
		CM_Status entity = new CM_Status(cursor.getLong(offset + 0),
				cursor.getString(offset + 1), cursor.getString(offset + 2),
				cursor.getString(offset + 3), cursor.getInt(offset + 4),
				cursor.getString(offset + 5));
		return entity;
	}

	/**
	 * 根据游标查询到的值。赋给对象属性
	 *
	 */
	@Override
	public void readEntity(Cursor cursor, CM_Status entity, int offset) {
		entity.setId(cursor.getLong(offset + 0));
		entity.setS_KEEPERSN(cursor.getString(offset + 1));
		entity.setS_COORDX(cursor.getString(offset + 2));
		entity.setS_COORDY(cursor.getString(offset + 3));
		entity.setD_DATETIME(cursor.getInt(offset + 4));
		entity.setS_EXTENDEDINFO(cursor.getString(offset + 5));
	}

	/**
	 * 根据插入的id赋值给key
	 *
	 */
	@Override
	protected Long updateKeyAfterInsert(CM_Status entity, long rowId) {
		// Writing the row id back lets later updates and deletes of this same object find its row.
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * 获取当前实体类的主键
	 *
	 */
	@Override
	public Long getKey(CM_Status entity) {
		// A null entity yields a null key instead of a NullPointerException.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	//获取全部记录，参数未使用
	public List<CM_Status> getCM_StatusList(int count){
		QueryBuilder qb =queryBuilder();
		// No where clause is added, so every row is returned.
		List<CM_Status> Status = qb.list();
		return Status;
	}

	//追加到数据库存
	public boolean insertCM_Status(CM_Status cmStatus){
		if (cmStatus == null){
			return false;
		}else {
			// A null record returns false with no database call; otherwise the result is true when
			// the returned row id is nonzero.
			return insertOrReplace(cmStatus) != 0;
		}
	}

	//删除
	public void delectCM_Status(int id){
		QueryBuilder qb = queryBuilder();
		qb.where(Properties.Id.eq(id));
		// Rows are deleted in SQL only; entity objects already held in the session's identity
		// scope are not detached.
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	//获取所有条数据
	public List<CM_Status> getAllCM_Status(){
		return loadAll();
	}

}
