/*
 * Stores CallRecord2 entries in the Record_Session table through greenDAO's AbstractDao, keyed by
 * an autoincrementing Long id. Six text fields are nullable, while recordLong, time and the
 * outgoing flag are primitives stored in NOT NULL INTEGER columns. bindValues writes the fields
 * into 1-based statement parameters, and readKey and readEntity read them from 0-based cursor
 * columns starting at an offset. After an insert, updateKeyAfterInsert puts the SQLite row id back
 * into the entity.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.record.CallRecord2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping CallRecord2 to the Record_Session table, keyed by the Long id column.
 */
public class RecordVODao extends AbstractDao<CallRecord2, Long> {

    public static final String TABLENAME = "Record_Session";

    /**
     * Properties of entity CallRecord2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal: the cursor column relative to offset, and
         * one less than the bind parameter. For example, Path is ordinal 6, column offset+6 and
         * parameter 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        public final static Property HostId = new Property(2, String.class, "hostId", false, "HOST_ID");
        public final static Property ToTelCode = new Property(3, String.class, "toTelCode", false, "TO_TEL_CODE");
        public final static Property ToNumber = new Property(4, String.class, "toNumber", false, "TO_NUMBER");
        public final static Property ToName = new Property(5, String.class, "toName", false, "TO_NAME");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
        /**
         * recordLong and time are Java long values with NOT NULL columns, so they are bound on
         * every write.
         */
        public final static Property RecordLong = new Property(7, long.class, "recordLong", false, "RECORD_LONG");
        public final static Property Time = new Property(8, long.class, "time", false, "TIME");
        /**
         * Stored as 1 or 0; read back as true for any nonzero value.
         */
        public final static Property Outgoing = new Property(9, boolean.class, "outgoing", false, "OUTGOING");
    }


    public RecordVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must agree with the Property ordinals, the bind indices and the cursor
        // offsets. _id uses AUTOINCREMENT, so a NULL id on insert gets a row id greater than any
        // this table has used.
        db.execSQL("CREATE TABLE " + constraint + "\"Record_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"HOST_ID\" TEXT," + // 2: hostId
                "\"TO_TEL_CODE\" TEXT," + // 3: toTelCode
                "\"TO_NUMBER\" TEXT," + // 4: toNumber
                "\"TO_NAME\" TEXT," + // 5: toName
                "\"PATH\" TEXT," + // 6: path
                "\"RECORD_LONG\" INTEGER NOT NULL," + // 7: recordLong
                "\"TIME\" INTEGER NOT NULL ," + // 8: time
                "\"OUTGOING\" INTEGER NOT NULL );"); // 9: outgoing
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Record_Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallRecord2 entity) {
        // Resets all parameters to NULL. Null text fields are skipped rather than bound, so on a
        // reused statement they would otherwise keep the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving id unbound lets SQLite assign it, while a non-null id writes to that row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(3, hostId);
        }
        String toTelCode = entity.getToTelCode();
        if (toTelCode != null) {
            stmt.bindString(4, toTelCode);
        }
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(5, toNumber);
        }
        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(6, toName);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
        // Parameters 8 to 10 are always bound from the primitives; outgoing true becomes 1 and
        // false becomes 0.
        stmt.bindLong(8, entity.getRecordLong());
        stmt.bindLong(9, entity.getTime());
        stmt.bindLong(10, entity.getOutgoing() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallRecord2 entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(3, hostId);
        }
        String toTelCode = entity.getToTelCode();
        if (toTelCode != null) {
            stmt.bindString(4, toTelCode);
        }
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(5, toNumber);
        }
        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(6, toName);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
        stmt.bindLong(8, entity.getRecordLong());
        stmt.bindLong(9, entity.getTime());
        stmt.bindLong(10, entity.getOutgoing() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so a NULL key gives null rather than a getLong result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CallRecord2 readEntity(Cursor cursor, int offset) {
        // Builds a new entity from ten columns starting at offset; with offset 0, toNumber is
        // column 4 and outgoing is column 9. Nullable text columns become null fields, and the NOT
        // NULL primitive columns are read without a check.
        CallRecord2 entity = new CallRecord2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hostId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toTelCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // path
            cursor.getLong(offset + 7), // recordLong
            cursor.getLong(offset + 8), // time
            cursor.getShort(offset + 9) != 0 // outgoing
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CallRecord2 entity, int offset) {
        // Refills every field of an existing instance from the same positions, so NULL text
        // columns reset fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHostId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToTelCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRecordLong(cursor.getLong(offset + 7));
        entity.setTime(cursor.getLong(offset + 8));
        entity.setOutgoing(cursor.getShort(offset + 9) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CallRecord2 entity, long rowId) {
        // Stores the row id SQLite assigned into the entity and returns it as the key; for
        // example, rowId 12 leaves getId() at 12 for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CallRecord2 entity) {
        // Returns null for a null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CallRecord2 entity) {
        // True once the entity holds an id, normally set by updateKeyAfterInsert; the entity must
        // not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks the entity as updatable for the base class, which matches the setter-based
        // readEntity above.
        return true;
    }
    
}
