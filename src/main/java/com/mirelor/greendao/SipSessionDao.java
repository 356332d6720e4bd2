/*
 * Stores SipAccount objects in a thirteen-column SQLite table through greenDAO's AbstractDao.
 * bindValues copies an entity into an insert or update statement, and readEntity rebuilds or
 * refreshes one from a cursor row. Three fields are converted on the way: the proxies array
 * becomes one comma-separated text column, the use_rfc5626 boolean becomes INTEGER 1 or 0, and the
 * int datatype and transport fill NOT NULL columns. A null id on insert lets SQLite choose the
 * key, which updateKeyAfterInsert writes back. Ordinals, the CREATE TABLE order, bind indices and
 * cursor offsets must stay aligned.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.SipAccount;

import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

/**
 * DAO mapping SipAccount to the Sip_Session table, keyed by the account id. Proxies are stored comma-joined.
 */
public class SipSessionDao extends AbstractDao<SipAccount, Long> {

    public static final String TABLENAME = "Sip_Session";

    /**
     * Properties of entity SipAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 are the cursor offsets read in readEntity and are one less than the
         * bind indices; for example, Proxies at 10 binds at 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Acc_id = new Property(1, String.class, "acc_id", false, "ACC_ID");
        public final static Property Reg_uri = new Property(2, String.class, "reg_uri", false, "REG_URI");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Data = new Property(4, String.class, "data", false, "DATA");
        public final static Property Realm = new Property(5, String.class, "realm", false, "REALM");
        public final static Property Scheme = new Property(6, String.class, "scheme", false, "SCHEME");
        /**
         * Datatype, Transport and Use_rfc5626 are primitives, so their columns are NOT NULL and
         * bindValues binds them on every call.
         */
        public final static Property Datatype = new Property(7, int.class, "datatype", false, "DATATYPE");
        public final static Property Transport = new Property(8, int.class, "transport", false, "TRANSPORT");
        public final static Property Wizard = new Property(9, String.class, "wizard", false, "WIZARD");
        /**
         * Typed as String because the column holds the joined text, while the entity field is a
         * String array.
         */
        public final static Property Proxies = new Property(10, String.class, "proxies", false, "PROXIES");
        public final static Property Use_rfc5626 = new Property(11, boolean.class, "use_rfc5626", false, "USE_RFC5626");
        public final static Property Rfc5626_instance_id = new Property(12, String.class, "rfc5626_instance_id", false, "RFC5626_INSTANCE_ID");
    }


    public SipSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating a table that
        // already exists fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Sip_Session\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACC_ID\" TEXT," + // 1: acc_id
                "\"REG_URI\" TEXT," + // 2: reg_uri
                "\"USERNAME\" TEXT," + // 3: username
                "\"DATA\" TEXT," + // 4: data
                "\"REALM\" TEXT," + // 5: realm
                "\"SCHEME\" TEXT," + // 6: scheme
                "\"DATATYPE\" INTEGER NOT NULL," + // 7: datatype
                "\"TRANSPORT\" INTEGER NOT NULL," + // 8: transport
                "\"WIZARD\" TEXT," + // 9: wizard
                "\"PROXIES\" TEXT," + // 10: proxies
                "\"USE_RFC5626\" INTEGER NOT NULL," + // 11: use_rfc5626
                "\"RFC5626_INSTANCE_ID\" TEXT );"); // 12: rfc5626_instance_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; without it, dropping a missing table
        // fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Sip_Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SipAccount entity) {
        // The statement is reused, so bindings are cleared first; any nullable field skipped below
        // becomes SQL NULL instead of keeping the previous account's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id as NULL, so the AUTOINCREMENT key assigns a fresh row id on
            // insert.
            stmt.bindLong(1, id);
        }
        String acc_id = entity.getAcc_id();
        if (acc_id != null) {
            stmt.bindString(2, acc_id);
        }
        String reg_uri = entity.getReg_uri();
        if (reg_uri != null) {
            stmt.bindString(3, reg_uri);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
        String realm = entity.getRealm();
        if (realm != null) {
            stmt.bindString(6, realm);
        }
        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(7, scheme);
        }
        // The primitive ints are bound on every call, widened to long, so an unset value is stored
        // as 0 and never as NULL, matching the NOT NULL columns.
        stmt.bindLong(8, entity.getDatatype());
        stmt.bindLong(9, entity.getTransport());
        String wizard = entity.getWizard();
        if (wizard != null) {
            stmt.bindString(10, wizard);
        }
        String[] proxies = entity.getProxies();
        if (proxies != null) {
            // Proxies are joined with commas, so {"p1", "p2"} becomes "p1,p2". A proxy that itself
            // contains a comma therefore reads back as two entries, and an empty array is stored
            // as the empty string.
            stmt.bindString(11, TextUtils.join(",", proxies));
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity treats any
        // non-zero value as true.
        stmt.bindLong(12, entity.getUse_rfc5626() ? 1l: 0l);
        String rfc5626_instance_id = entity.getRfc5626_instance_id();
        if (rfc5626_instance_id != null) {
            stmt.bindString(13, rfc5626_instance_id);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SipAccount entity) {
        // Must match the SQLiteStatement overload above field for field and index for index; this
        // copy serves greenDAO's DatabaseStatement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String acc_id = entity.getAcc_id();
        if (acc_id != null) {
            stmt.bindString(2, acc_id);
        }
        String reg_uri = entity.getReg_uri();
        if (reg_uri != null) {
            stmt.bindString(3, reg_uri);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
        String realm = entity.getRealm();
        if (realm != null) {
            stmt.bindString(6, realm);
        }
        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(7, scheme);
        }
        stmt.bindLong(8, entity.getDatatype());
        stmt.bindLong(9, entity.getTransport());
        String wizard = entity.getWizard();
        if (wizard != null) {
            stmt.bindString(10, wizard);
        }
        String[] proxies = entity.getProxies();
        if (proxies != null) {
            stmt.bindString(11, TextUtils.join(",", proxies));
        }
        stmt.bindLong(12, entity.getUse_rfc5626() ? 1l: 0l);
        String rfc5626_instance_id = entity.getRfc5626_instance_id();
        if (rfc5626_instance_id != null) {
            stmt.bindString(13, rfc5626_instance_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the column offset; a NULL column yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SipAccount readEntity(Cursor cursor, int offset) {
        // Builds a new SipAccount from the row starting at the column offset. Nullable text
        // columns map NULL to null, and the NOT NULL int columns are read directly. The proxies
        // text is split on commas, so "p1,p2" gives {"p1", "p2"}; an empty string gives a
        // one-element array holding "", and String.split drops trailing empty entries.
        SipAccount entity = new SipAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // acc_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // reg_uri
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // realm
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // scheme
            cursor.getInt(offset + 7), // datatype
            cursor.getInt(offset + 8), // transport
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // wizard
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10).split(","), // proxies
            cursor.getShort(offset + 11) != 0, // use_rfc5626
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // rfc5626_instance_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SipAccount entity, int offset) {
        // Refills an existing entity in place using the same offsets and conversions as the
        // constructor path above, so both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAcc_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReg_uri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRealm(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScheme(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDatatype(cursor.getInt(offset + 7));
        entity.setTransport(cursor.getInt(offset + 8));
        entity.setWizard(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Uses the same comma split as readEntity above: NULL gives a null array, and any other
        // value gives the text split on commas.
        entity.setProxies(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10).split(","));
        // Reads the stored 1 or 0 back as a boolean; any non-zero value counts as true.
        entity.setUse_rfc5626(cursor.getShort(offset + 11) != 0);
        entity.setRfc5626_instance_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SipAccount entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity and returns it as the key;
        // for example, rowId 5 makes getId() return 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SipAccount entity) {
        // A null entity yields a null key; hasKey below calls getId on its argument and therefore
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SipAccount entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True because the entity's id is writable, as updateKeyAfterInsert requires.
        return true;
    }
    
}
