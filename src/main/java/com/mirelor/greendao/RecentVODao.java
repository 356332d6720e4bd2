/*
 * Stores CallRecord entries in the Recent_Session table through greenDAO's AbstractDao, keyed by
 * an autoincrementing Long id. Three text fields may be NULL. Time, type, duration and the two
 * flags are primitives kept in NOT NULL INTEGER columns and bound on every write. bindValues fills
 * 1-based statement parameters, readKey and readEntity read 0-based cursor columns from an offset,
 * and updateKeyAfterInsert copies the row id SQLite assigns back into the entity.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.CallRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping CallRecord to the Recent_Session table, keyed by the Long id column.
 */
public class RecentVODao extends AbstractDao<CallRecord, Long> {

    public static final String TABLENAME = "Recent_Session";

    /**
     * Properties of entity CallRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property DestCountry = new Property(3, String.class, "destCountry", false, "DEST_COUNTRY");
        /**
         * time, type and duration are Java long values stored as SQLite INTEGER; being primitives
         * with NOT NULL columns, they have no way to hold an absent value.
         */
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Type = new Property(5, long.class, "type", false, "TYPE");
        /**
         * Both flags are stored as 1 or 0 in INTEGER columns.
         */
        public final static Property Outgoing = new Property(6, boolean.class, "outgoing", false, "OUTGOING");
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        public final static Property IsRead = new Property(8, boolean.class, "isRead", false, "IS_READ");
    }


    public RecentVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals, the bind indices and the cursor offsets.
        // A NULL _id on insert lets AUTOINCREMENT assign a row id greater than any this table has
        // used before.
        db.execSQL("CREATE TABLE " + constraint + "\"Recent_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE\" TEXT," + // 1: phone
                "\"NAME\" TEXT," + // 2: name
                "\"DEST_COUNTRY\" TEXT," + // 3: destCountry
                "\"TIME\" INTEGER NOT NULL," + // 4: time
                "\"TYPE\" INTEGER NOT NULL," + // 5: type
                "\"OUTGOING\" INTEGER NOT NULL," + // 6: outgoing
                "\"DURATION\" INTEGER NOT NULL," + // 7: duration
                "\"IS_READ\" INTEGER NOT NULL );"); // 8: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Recent_Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallRecord entity) {
        // Clears leftover bindings, because the nullable text fields are skipped when null instead
        // of being bound.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unset id stays NULL so SQLite picks the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String destCountry = entity.getDestCountry();
        if (destCountry != null) {
            stmt.bindString(4, destCountry);
        }
        // The five primitive fields are always bound, filling parameters 5 to 9, with booleans
        // written as 1 or 0; an unread outgoing call binds 1 at parameter 7 and 0 at parameter 9.
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.isOutgoing() ? 1l: 0l);
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.isRead() ? 1l: 0l);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String destCountry = entity.getDestCountry();
        if (destCountry != null) {
            stmt.bindString(4, destCountry);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.isOutgoing() ? 1l: 0l);
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.isRead() ? 1l: 0l);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so a NULL key column gives null instead of a getLong result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CallRecord readEntity(Cursor cursor, int offset) {
        // Reads nine columns starting at offset; with offset 2, time comes from column 6 and
        // isRead from column 10. Primitive columns are read without a NULL check, as their columns
        // are NOT NULL.
        CallRecord entity = new CallRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // destCountry
            cursor.getLong(offset + 4), // time
            cursor.getLong(offset + 5), // type
            cursor.getShort(offset + 6) != 0, // outgoing
            cursor.getLong(offset + 7), // duration
            cursor.getShort(offset + 8) != 0 // isRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CallRecord entity, int offset) {
        // Overwrites every field of an existing instance from the same column positions as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDestCountry(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setType(cursor.getLong(offset + 5));
        // Any nonzero stored flag reads as true.
        entity.setOutgoing(cursor.getShort(offset + 6) != 0);
        entity.setDuration(cursor.getLong(offset + 7));
        entity.setRead(cursor.getShort(offset + 8) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CallRecord entity, long rowId) {
        // Writes the assigned row id into the entity so later update or delete calls address this
        // row; for example, rowId 5 makes getId() return 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CallRecord entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CallRecord entity) {
        // A null id marks a record that has not been inserted yet; the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
