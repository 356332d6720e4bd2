/*
 * Maps SipProfileInfo objects to rows of a three-column SQLite table through greenDAO's
 * AbstractDao. bindValues writes an entity into a reused statement, and readKey and the readEntity
 * methods turn a cursor row back into one. A null id on insert lets SQLite pick the row id, which
 * updateKeyAfterInsert copies back into the entity. Properties ordinals, the CREATE TABLE column
 * order, the bind indices and the cursor offsets must all change together.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirelor.greendao.entry.SipProfileInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping SipProfileInfo to the Sip_Profile_Info table, keyed by the Long id column.
 */
public class SipProfileInfoDao extends AbstractDao<SipProfileInfo, Long> {

    public static final String TABLENAME = "Sip_Profile_Info";

    /**
     * Properties of entity SipProfileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it equals the cursor offset used in
         * readEntity, and the bind index in bindValues is one higher, so Id at 0 binds at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccId = new Property(1, String.class, "accId", false, "ACC_ID");
        public final static Property Info = new Property(2, String.class, "info", false, "INFO");
    }


    public SipProfileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Sip_Profile_Info\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACC_ID\" TEXT," + // 1: accId
                "\"INFO\" TEXT );"); // 2: info
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Sip_Profile_Info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SipProfileInfo entity) {
        // The statement is reused across entities, so clearing comes first; any field skipped
        // below as null is then stored as SQL NULL rather than as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so the AUTOINCREMENT primary key receives a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String accId = entity.getAccId();
        if (accId != null) {
            stmt.bindString(2, accId);
        }
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SipProfileInfo entity) {
        // Must stay identical to the SQLiteStatement overload above, column for column; this one
        // serves greenDAO's DatabaseStatement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String accId = entity.getAccId();
        if (accId != null) {
            stmt.bindString(2, accId);
        }
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key at the column offset; a NULL column gives a null key instead
        // of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SipProfileInfo readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 the id, accId and info
        // come from columns 0, 1 and 2; a NULL column becomes a null field.
        SipProfileInfo entity = new SipProfileInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // info
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SipProfileInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SipProfileInfo entity, long rowId) {
        // Receives the row id SQLite assigned on insert, so an entity saved with a null id holds
        // it afterwards; for example, rowId 7 makes getId() return 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SipProfileInfo entity) {
        // A null entity gives a null key instead of an exception; hasKey below has no such check
        // and needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SipProfileInfo entity) {
        // True once an id is set, for example by updateKeyAfterInsert or readEntity; the entity
        // must be non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
