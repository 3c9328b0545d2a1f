/*
 * Maps sign-in and sign-off records between rows of one SQLite table and CM_OnOffDuty objects for
 * greenDAO. bindValues writes an object's three fields into statement slots one to three, and both
 * readEntity methods read cursor columns back in the same order. The table has no primary key, so
 * the key type is Void and every key hook returns null. Callers create the table first, then add
 * records with insertCM_OnOffDuty and read them back either all at once or filtered by sign time.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.CM_OnOffDuty;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CM_OnOffDutyDao extends AbstractDao<CM_OnOffDuty,Void> {

    public static final String TABLENAME = "CM_ONOFFDUTY";

    public CM_OnOffDutyDao(DaoConfig config) {
        super(config);
    }

    public CM_OnOffDutyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Ordinals 0 to 2 must match the column order in createTable, the bind slots in bindValues
     * (ordinal plus one) and the cursor offsets in readEntity.
     */
    public static class Properties{
        public final static Property S_KEEPERSN = new Property(0,String.class,"S_KEEPERSN",
                false,"S_KEEPERSN");
        public final static Property D_SignTime = new Property(1,Integer.class,"D_SignTime",
                false,"D_SIGN_TIME");
        public final static Property S_Commute = new Property(2,String.class,"S_Commute",
                false,"S_COMMUTE");

    }


    public static void createTable(SQLiteDatabase db,boolean ifNotExiste){
        String constraint = ifNotExiste?"IF NOT EXISTS ":"";
        // IF NOT EXISTS lets this run when the table is already there; SQLite table names ignore
        // ASCII case, so 'CM_OnOffDuty' and TABLENAME name the same table.
        db.execSQL("CREATE TABLE "+constraint+"'CM_OnOffDuty'" +
                " ('S_KEEPERSN' TEXT NOT NULL," + //0
                "'D_SIGN_TIME' INTEGER NOT NULL," + //1
                "'S_COMMUTE' TEXT);");//2
    }

    //删除表
    public static void dropTable(SQLiteDatabase db,boolean ifExist){
        String sql = "DROP TABLE "+(ifExist?"IF EXISTS ":"")+"'CM_OnOffDuty'";
        db.execSQL(sql);
    }


    //添加表内的所有数据
    @Override
    protected void bindValues(SQLiteStatement stmt,CM_OnOffDuty entity){
        // greenDAO reuses the statement, so clearing it means a skipped null below is stored as
        // NULL rather than as the previous entity's value.
        stmt.clearBindings();

        String S_KEEPERSN = entity.getS_KEEPERSN();
        if (S_KEEPERSN != null) {
            // A null S_KEEPERSN leaves slot 1 NULL, which the NOT NULL column rejects, so the
            // insert fails.
            stmt.bindString(1, S_KEEPERSN);
        }

        stmt.bindLong(2,entity.getD_SignTime());

        String S_Commute = entity.getS_Commute();
        if (S_Commute != null) {
            stmt.bindString(3, S_Commute);
        }
    }

    //获取索引值
    public Void readKey(Cursor cursor,int offset){
        // With no primary key there is no key column to read.
        return null;
    }

    //获取相应的字段的值
    //从数据库中获取数据 数据库 -> 对象
    public CM_OnOffDuty readEntity(Cursor cursor, int offset){
        // Each NULL column becomes a null value, so a row with no S_COMMUTE yields an entity whose
        // commute field is null.
        CM_OnOffDuty entity = new CM_OnOffDuty(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    //赋值
    //从数据库中读取数据赋值给对象 数据库 -> 对象
    //这里直接获取了每一个字段的值
    public void readEntity(Cursor cursor,CM_OnOffDuty entity,int offset){
        entity.setS_KEEPERSN(cursor.isNull(offset+0)?null:cursor.getString(offset+0));
        entity.setD_SignTime(cursor.isNull(offset+1)?null:cursor.getLong(offset+1));
        entity.setS_Commute(cursor.isNull(offset+2)?null:cursor.getString(offset+2));
    }

    //表没有主键 不需要做什么处理
    @Override
    protected Void updateKeyAfterInsert(CM_OnOffDuty entity,long rowId){
        return null;
    }

    //表没有主键 所以不需要返回
    @Override
    public Void getKey(CM_OnOffDuty entity){
        return null;
    }

    @Override
    protected boolean isEntityUpdateable(){
        return true;
    }

    public List<CM_OnOffDuty> getAllCM_OnOffDutys(){
        queryBuilder();
        // loadAll returns every row of the table, with no filter.
        return loadAll();
    }

    //获取所有某个时间点以后的上下班记录
    public List<CM_OnOffDuty> getOnOffDuties(long time){
        QueryBuilder qb = queryBuilder();
        // The comparison is strict: with time 100, a row signed at 100 is left out and one signed
        // at 101 is returned.
        qb.where(Properties.D_SignTime.gt(time));
        List<CM_OnOffDuty> list = qb.list();
        return list;
    }

    public boolean insertCM_OnOffDuty(CM_OnOffDuty CM_OnOffDuty){
        if (CM_OnOffDuty == null){
            return false;
        }
        // A null record returns false without touching the database; otherwise the result is true
        // when the returned row id is nonzero. The table has no unique constraint, so each call
        // adds a new row rather than replacing one.
        return insertOrReplace(CM_OnOffDuty) != 0;
    }
}
