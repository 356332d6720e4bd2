/*
 * Persists UserInfo objects in a nine-column SQLite table through greenDAO's AbstractDao.
 * bindValues copies the id and eight text fields into a reused statement, and readEntity rebuilds
 * or refreshes a UserInfo from a cursor row. All eight non-key columns are nullable TEXT, so each
 * field, null included, makes the round trip with no conversion. A null id on insert lets SQLite
 * assign the primary key, which updateKeyAfterInsert writes back into the entity. Properties
 * ordinals, the CREATE TABLE order, bind indices and cursor offsets must stay aligned.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping UserInfo to the User_Session table, keyed by the Long id column.
 */
public class UserSessionDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "User_Session";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the cursor offset and is one less than the bind index; for example,
         * Balance at 8 binds at 9 and is read from offset + 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Callpin = new Property(1, String.class, "callpin", false, "CALLPIN");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        /**
         * The field telE_CODE maps to the column TEL_E_CODE; queries built with this Property use
         * the column name, so changing it also means changing the table.
         */
        public final static Property TelE_CODE = new Property(5, String.class, "telE_CODE", false, "TEL_E_CODE");
        public final static Property TelCodeFull = new Property(6, String.class, "telCodeFull", false, "TEL_CODE_FULL");
        public final static Property OpenId = new Property(7, String.class, "openId", false, "OPEN_ID");
        public final static Property Balance = new Property(8, String.class, "balance", false, "BALANCE");
    }


    public UserSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only on request; otherwise the CREATE fails when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"User_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CALLPIN\" TEXT," + // 1: callpin
                "\"STATUS\" TEXT," + // 2: status
                "\"PHONE\" TEXT," + // 3: phone
                "\"EMAIL\" TEXT," + // 4: email
                "\"TEL_E_CODE\" TEXT," + // 5: telE_CODE
                "\"TEL_CODE_FULL\" TEXT," + // 6: telCodeFull
                "\"OPEN_ID\" TEXT," + // 7: openId
                "\"BALANCE\" TEXT );"); // 8: balance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only on request; otherwise the DROP fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"User_Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clears the reused statement's earlier bindings, so any field left null below is stored
        // as NULL and not as the previous user's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so the AUTOINCREMENT key gets a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String callpin = entity.getCallpin();
        if (callpin != null) {
            stmt.bindString(2, callpin);
        }
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        String telE_CODE = entity.getTelE_CODE();
        if (telE_CODE != null) {
            stmt.bindString(6, telE_CODE);
        }
        String telCodeFull = entity.getTelCodeFull();
        if (telCodeFull != null) {
            stmt.bindString(7, telCodeFull);
        }
        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(8, openId);
        }
        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(9, balance);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's DatabaseStatement; the two
        // must stay in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String callpin = entity.getCallpin();
        if (callpin != null) {
            stmt.bindString(2, callpin);
        }
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        String telE_CODE = entity.getTelE_CODE();
        if (telE_CODE != null) {
            stmt.bindString(6, telE_CODE);
        }
        String telCodeFull = entity.getTelCodeFull();
        if (telCodeFull != null) {
            stmt.bindString(7, telCodeFull);
        }
        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(8, openId);
        }
        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(9, balance);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the column offset, and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so when the UserInfo columns start at
        // offset 3 the phone comes from column 6; NULL columns become null fields.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // callpin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // telE_CODE
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // telCodeFull
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // openId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // balance
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of the given entity, including those whose columns are NULL, so
        // no old value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCallpin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTelE_CODE(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTelCodeFull(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOpenId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBalance(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Sets the id SQLite assigned on insert and returns it as the key; for example, rowId 12
        // becomes id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity returns a null key, whereas hasKey calls getId directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserInfo entity) {
        // True once any id is set, whether by updateKeyAfterInsert, by readEntity or by a caller.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True because the id has a setter, which updateKeyAfterInsert uses.
        return true;
    }
    
}
