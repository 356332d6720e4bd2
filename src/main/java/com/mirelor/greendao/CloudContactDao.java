/*
 * Stores ContactEntity objects in the CloudContact SQLite table through greenDAO's AbstractDao,
 * with a text primary key taken from the entity's _id. Writes go through the two bindValues
 * overloads, which copy fields into 1-based statement parameters. Reads go through readKey and the
 * two readEntity methods, which pull the same fields back from 0-based cursor columns shifted by
 * an offset. The phone list is the one non-scalar field: one shared Gson instance turns it into a
 * JSON string on write and parses it back into a List of PhoneInfo on read. The key comes from the
 * entity, so an insert does not assign it, and the entity must carry its id before it is written.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirelor.greendao.entry.ContactEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirelor.been.PhoneInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping ContactEntity to the CloudContact table, keyed by the contact id the server gives. The phone list is stored as JSON.
 */
public class CloudContactDao extends AbstractDao<ContactEntity, String> {

    /**
     * Name of the table that createTable and dropTable spell out as literals in their SQL, so
     * renaming it means changing those strings too.
     */
    public static final String TABLENAME = "CloudContact";

    /**
     * One Gson instance serves every write and read of the phone list column; Gson keeps no state
     * between calls, so it is shared instead of being created per row.
     */
    private static final Gson GSON = new Gson();
    /**
     * Captures the full generic type List<PhoneInfo> so fromJson builds PhoneInfo elements; with a
     * bare List class Gson would have no element type and would produce maps.
     */
    private static final Type PHONE_LIST = new TypeToken<List<PhoneInfo>>() {}.getType();

    /**
     * Properties of entity ContactEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries, in order, its ordinal, Java type, entity field name, primary-key
         * flag and column name. The ordinal is the cursor column relative to offset and one less
         * than the bind parameter, e.g. _id is ordinal 0, column offset+0 and parameter 1.
         */
        public final static Property _id = new Property(0, String.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Typed as String because the column holds JSON text while the entity field is a List of
         * PhoneInfo; query conditions on this property compare against that JSON text.
         */
        public final static Property PhoneList = new Property(2, String.class, "phoneList", false, "PHONE_LIST");
        public final static Property SortKey = new Property(3, String.class, "sortKey", false, "SORT_KEY");
        public final static Property SortName = new Property(4, String.class, "sortName", false, "SORT_NAME");
        public final static Property AccountId = new Property(5, String.class, "accountId", false, "ACCOUNT_ID");
        /**
         * The only non-String property here, stored as INTEGER 1 or 0 and bound on every write.
         */
        public final static Property CanChat = new Property(6, boolean.class, "canChat", false, "CAN_CHAT");
        public final static Property CompanyName = new Property(7, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property Date = new Property(8, String.class, "date", false, "DATE");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Note = new Property(10, String.class, "note", false, "NOTE");
    }


    public CloudContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "CloudContact", so an
        // existing table is left as it is; with false an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals, the bind indices and the cursor offsets
        // below; _id is TEXT NOT NULL with no autoincrement, so its value always comes from the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"CloudContact\" (" + //
                "\"_id\" TEXT PRIMARY KEY NOT NULL ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE_LIST\" TEXT," + // 2: phoneList
                "\"SORT_KEY\" TEXT," + // 3: sortKey
                "\"SORT_NAME\" TEXT," + // 4: sortName
                "\"ACCOUNT_ID\" TEXT," + // 5: accountId
                "\"CAN_CHAT\" INTEGER NOT NULL," + // 6: canChat
                "\"COMPANY_NAME\" TEXT," + // 7: companyName
                "\"DATE\" TEXT," + // 8: date
                "\"EMAIL\" TEXT," + // 9: email
                "\"NOTE\" TEXT );"); // 10: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "CloudContact", which does nothing when the
        // table is absent; false makes a missing table an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CloudContact\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactEntity entity) {
        // Resets every parameter to NULL first. Null fields are skipped below instead of bound, so
        // on a reused statement they would otherwise keep the previous entity's values.
        stmt.clearBindings();
        String _id = entity.get_id();
        // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects, so the id has
        // to be set before the entity is written.
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        List<PhoneInfo> phoneList = entity.getPhoneList();
        // A null list leaves the column NULL, while any non-null list, including an empty one, is
        // stored as JSON text; an empty list becomes [].
        if (phoneList != null) {
            stmt.bindString(3, GSON.toJson(phoneList));
        }
        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(4, sortKey);
        }
        String sortName = entity.getSortName();
        if (sortName != null) {
            stmt.bindString(5, sortName);
        }
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(6, accountId);
        }
        // The primitive boolean is always bound, as 1 for true and 0 for false, which satisfies
        // the NOT NULL CAN_CHAT column.
        stmt.bindLong(7, entity.isCanChat() ? 1l: 0l);
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(8, companyName);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(9, date);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactEntity entity) {
        stmt.clearBindings();
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        List<PhoneInfo> phoneList = entity.getPhoneList();
        if (phoneList != null) {
            stmt.bindString(3, GSON.toJson(phoneList));
        }
        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(4, sortKey);
        }
        String sortName = entity.getSortName();
        if (sortName != null) {
            stmt.bindString(5, sortName);
        }
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(6, accountId);
        }
        stmt.bindLong(7, entity.isCanChat() ? 1l: 0l);
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(8, companyName);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(9, date);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the base class can look up an entity by key
        // without building it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactEntity readEntity(Cursor cursor, int offset) {
        // Reads this table's 11 columns starting at offset, so the same code works when they
        // follow another table's columns in a joined cursor; with offset 4, _id comes from column
        // 4 and note from column 14. A NULL phone list column becomes a new empty list rather than
        // null, so an entity written with a null list reads back with an empty one.
        ContactEntity entity = new ContactEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? new ArrayList<PhoneInfo>() : GSON.<List<PhoneInfo>>fromJson(cursor.getString(offset + 2), PHONE_LIST), // phoneList
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sortKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sortName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // accountId
            cursor.getShort(offset + 6) != 0, // canChat
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // companyName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // date
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactEntity entity, int offset) {
        // Refreshes an existing instance in place from the same column positions as the
        // constructing readEntity; every field is overwritten, so NULL text columns reset fields
        // to null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // As in the constructing path, a NULL phone list becomes an empty list, and stored JSON is
        // parsed through PHONE_LIST.
        entity.setPhoneList(cursor.isNull(offset + 2) ? new ArrayList<PhoneInfo>() : GSON.<List<PhoneInfo>>fromJson(cursor.getString(offset + 2), PHONE_LIST));
        entity.setSortKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccountId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any nonzero stored value reads as true and 0 reads as false.
        entity.setCanChat(cursor.getShort(offset + 6) != 0);
        entity.setCompanyName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ContactEntity entity, long rowId) {
        // Returns the entity's own id and ignores rowId, because the TEXT primary key is not the
        // SQLite row id and must not be replaced by it.
        return entity.get_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ContactEntity entity) {
        // Dereferences entity, so callers pass a non-null one; an entity counts as keyed only once
        // its _id string is set.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks the entity as updatable for the base class, which matches the setter-based
        // readEntity above.
        return true;
    }
    
}
