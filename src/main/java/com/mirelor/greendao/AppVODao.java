/*
 * Maps AppEntity objects to rows of the App_Session SQLite table for greenDAO. Several parts
 * follow the same column sequence: the Properties ordinals, the column order in createTable, the
 * 1-based parameter indices in both bindValues methods, and the cursor offsets in readKey and
 * readEntity. That sequence is id, app, name, cnName, enName, doc_type, sort, so adding or moving
 * a column means changing all of them together. After an insert, updateKeyAfterInsert copies the
 * new row id into the entity, and getKey and hasKey then report it.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirelor.greendao.entry.AppEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping AppEntity to the App_Session table, keyed by the Long id column.
 */
public class AppVODao extends AbstractDao<AppEntity, Long> {

    /**
     * createTable and dropTable spell this name out themselves, so a rename must change all three.
     */
    public static final String TABLENAME = "App_Session";

    /**
     * Properties of entity AppEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is cursor offset+0 and bind parameter 1; each later property shifts both by
         * one. Id is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property App = new Property(1, String.class, "app", false, "APP");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CnName = new Property(3, String.class, "cnName", false, "CN_NAME");
        public final static Property EnName = new Property(4, String.class, "enName", false, "EN_NAME");
        public final static Property Doc_type = new Property(5, String.class, "doc_type", false, "DOC_TYPE");
        /**
         * sort is the only property without a null check anywhere: its column is NOT NULL.
         */
        public final static Property Sort = new Property(6, int.class, "sort", false, "SORT");
    }


    public AppVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does not
        // fail on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes _id the SQLite rowid, and SQLite does not reuse
        // the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"App_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"APP\" TEXT," + // 1: app
                "\"NAME\" TEXT," + // 2: name
                "\"CN_NAME\" TEXT," + // 3: cnName
                "\"EN_NAME\" TEXT," + // 4: enName
                "\"DOC_TYPE\" TEXT," + // 5: doc_type
                "\"SORT\" INTEGER NOT NULL );"); // 6: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"App_Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppEntity entity) {
        // The statement is reused across entities, and a null field below is skipped rather than
        // bound. Clearing first makes such a skipped parameter NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(2, app);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String cnName = entity.getCnName();
        if (cnName != null) {
            stmt.bindString(4, cnName);
        }
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(5, enName);
        }
        String doc_type = entity.getDoc_type();
        if (doc_type != null) {
            stmt.bindString(6, doc_type);
        }
        // SORT is NOT NULL, so it is bound on every call.
        stmt.bindLong(7, entity.getSort());
    }

    /**
     * Same binding as the method above for greenDAO's own statement type; the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AppEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(2, app);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String cnName = entity.getCnName();
        if (cnName != null) {
            stmt.bindString(4, cnName);
        }
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(5, enName);
        }
        String doc_type = entity.getDoc_type();
        if (doc_type != null) {
            stmt.bindString(6, doc_type);
        }
        stmt.bindLong(7, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the id is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppEntity readEntity(Cursor cursor, int offset) {
        // Column offset+k feeds property k. For example, with offset 0, getString(3) is CN_NAME.
        // SQL NULL becomes Java null, except sort, which is read directly.
        AppEntity entity = new AppEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // app
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cnName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // enName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // doc_type
            cursor.getInt(offset + 6) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppEntity entity, int offset) {
        // Same column-to-field mapping as the method above, written into an existing entity
        // instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCnName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDoc_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSort(cursor.getInt(offset + 6));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppEntity entity, long rowId) {
        // _id is the rowid, so an entity inserted with a null id gets the id of its new row. For
        // example, if row 7 is created, getId() then returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AppEntity entity) {
        // No null check here: a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
