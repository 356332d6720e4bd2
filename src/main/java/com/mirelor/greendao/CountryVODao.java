/*
 * Maps CountryEntry objects to rows of the Country_Session SQLite table through greenDAO's
 * AbstractDao, keyed by a Long in the autoincrement _id column. createTable and dropTable manage
 * the schema. bindValues writes an entity's fields into statement parameters, and readKey and
 * readEntity rebuild keys and entities from cursor rows. Each column's Properties ordinal, CREATE
 * TABLE position, bind index (ordinal + 1) and cursor offset must stay aligned. After an insert,
 * updateKeyAfterInsert stores the generated row id on the entity.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirelor.greendao.entry.CountryEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

public class CountryVODao extends AbstractDao<CountryEntry, Long> {

    public static final String TABLENAME = "Country_Session";

    /**
     * Properties of entity CountryEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based column position: Id at 0 is bound as parameter 1
         * and read at offset + 0, and IsHistory at 4 is bound as parameter 5 and read at offset +
         * 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property TelCode = new Property(3, String.class, "telCode", false, "TEL_CODE");
        public final static Property IsHistory = new Property(4, boolean.class, "isHistory", false, "IS_HISTORY");
    };


    public CountryVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the SQLite rowid, and an id left
        // unbound on insert gets the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"Country_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"NAME\" TEXT," + // 2: name
                "\"TEL_CODE\" TEXT," + // 3: telCode
                "\"IS_HISTORY\" INTEGER NOT NULL );"); // 4: isHistory
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Country_Session\"";
        db.execSQL(sql);
    }

    /**
     * Both bindValues overloads, one for SQLiteStatement and one for greenDAO's DatabaseStatement,
     * have the same body and must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CountryEntry entity) {
        // Resets every parameter to NULL, so a null field skipped below is not left holding a
        // value bound earlier on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(4, telCode);
        }
        // Always bound because IS_HISTORY is NOT NULL: true is stored as 1 and false as 0.
        stmt.bindLong(5, entity.isHistory() ? 1l: 0l);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CountryEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(4, telCode);
        }
        stmt.bindLong(5, entity.isHistory() ? 1l: 0l);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CountryEntry readEntity(Cursor cursor, int offset) {
    	// The isNull checks keep a NULL id as null instead of the 0 that getLong returns. The flag
    	// is read as a short, so any non-zero value means true.
    	CountryEntry entity = new CountryEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // telCode
            cursor.getShort(offset + 4) != 0 // isHistory
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CountryEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTelCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     entity.setHistory(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CountryEntry entity, long rowId) {
        // Because _id aliases the rowid, the inserted row id is the key, and it is stored on the
        // entity for later getKey and hasKey calls.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CountryEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CountryEntry entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks the entity as writable through its setters, which updateKeyAfterInsert and the
        // in-place readEntity need.
        return true;
    }
    
}
