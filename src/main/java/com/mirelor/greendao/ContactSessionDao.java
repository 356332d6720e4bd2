/*
 * Stores ContactSession rows, an id plus four text fields, in the Contact_Session table through
 * greenDAO's AbstractDao. bindValues copies the fields into 1-based statement parameters for
 * writes, and readKey and readEntity copy them back from 0-based cursor columns shifted by an
 * offset. After an insert, updateKeyAfterInsert writes the row id that SQLite assigned back into
 * the entity.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirelor.greendao.entry.ContactSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping ContactSession to the Contact_Session table, keyed by the Long id column.
 */
public class ContactSessionDao extends AbstractDao<ContactSession, Long> {

    public static final String TABLENAME = "Contact_Session";

    /**
     * Properties of entity ContactSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java field id maps to the column _id; ordinal 0 is its cursor column relative to
         * offset and parameter 1 in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property TelCode = new Property(2, String.class, "telCode", false, "TEL_CODE");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property AccountName = new Property(4, String.class, "accountName", false, "ACCOUNT_NAME");
    }


    public ContactSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a NULL id gets a new
        // row id from SQLite that is larger than any id this table has used before.
        db.execSQL("CREATE TABLE " + constraint + "\"Contact_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TEL_CODE\" TEXT," + // 2: telCode
                "\"PHONE\" TEXT," + // 3: phone
                "\"ACCOUNT_NAME\" TEXT );"); // 4: accountName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Contact_Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactSession entity) {
        // Resets all parameters to NULL because null fields are skipped rather than bound; without
        // it a reused statement would carry over the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving the id unbound on a new entity is what lets SQLite choose it, while a set id
        // writes to that exact row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(3, telCode);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(5, accountName);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactSession entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(3, telCode);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(5, accountName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first because getLong on a NULL column does not give a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactSession readEntity(Cursor cursor, int offset) {
        // Builds a new entity from five columns starting at offset; with offset 0, id is column 0
        // and accountName is column 4. A NULL text column gives a null field.
        ContactSession entity = new ContactSession( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // telCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // accountName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactSession entity, int offset) {
        // Overwrites every field of an existing instance from the same columns, so NULL columns
        // reset fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTelCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ContactSession entity, long rowId) {
        // Copies the SQLite row id into the entity. For example, if an entity inserted with a null
        // id is assigned 17, getId() then returns 17, so later updates and deletes address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactSession entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ContactSession entity) {
        // A null id means the entity has not been inserted yet; the entity itself must not be
        // null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
