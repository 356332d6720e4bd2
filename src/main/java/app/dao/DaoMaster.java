/*
 * Ties the ten entity DAOs to one database. The static helpers create or drop each table. The
 * constructor registers each DAO class so its config lands in daoConfigMap, and newSession builds
 * DaoSession objects from that map. OpenHelper drives the schema through SCHEMA_VERSION: a new
 * file gets createAllTables, and an upgrade drops every table and creates it again, so stored rows
 * are lost.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirelor.greendao.AppVODao;
import com.mirelor.greendao.CloudContactDao;
import com.mirelor.greendao.ContactSessionDao;
import com.mirelor.greendao.CountryVODao;
import com.mirelor.greendao.MessageVODao;
import com.mirelor.greendao.RecentVODao;
import com.mirelor.greendao.RecordVODao;
import com.mirelor.greendao.SipProfileInfoDao;
import com.mirelor.greendao.SipSessionDao;
import com.mirelor.greendao.UserSessionDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import v6.DaoSession;

/**
 * Knows every DAO of the schema: creates and drops their tables and opens sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper compares this with the version stored in the file, so raising it sends an
     * existing older database through onUpgrade, which wipes all tables.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates all tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true a table that is already there is skipped; OpenHelper.onCreate
        // passes false because the file is new.
        AppVODao.createTable(db, ifNotExists);
        CloudContactDao.createTable(db, ifNotExists);
        ContactSessionDao.createTable(db, ifNotExists);
        CountryVODao.createTable(db, ifNotExists);
        MessageVODao.createTable(db, ifNotExists);
        RecentVODao.createTable(db, ifNotExists);
        RecordVODao.createTable(db, ifNotExists);
        SipProfileInfoDao.createTable(db, ifNotExists);
        SipSessionDao.createTable(db, ifNotExists);
        UserSessionDao.createTable(db, ifNotExists);
    }

    /** Drops all tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; onUpgrade passes true because an
        // older schema may lack some of these tables.
        AppVODao.dropTable(db, ifExists);
        CloudContactDao.dropTable(db, ifExists);
        ContactSessionDao.dropTable(db, ifExists);
        CountryVODao.dropTable(db, ifExists);
        MessageVODao.dropTable(db, ifExists);
        RecentVODao.dropTable(db, ifExists);
        RecordVODao.dropTable(db, ifExists);
        SipProfileInfoDao.dropTable(db, ifExists);
        SipSessionDao.dropTable(db, ifExists);
        UserSessionDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a plain Android SQLiteDatabase in greenDAO's Database adapter and hands it to the
     * other constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new org.greenrobot.greendao.database.StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // A DAO class left out here has no config in daoConfigMap, so sessions built from it lack
        // that DAO; a new entity needs a line in the create, drop and register lists.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppVODao.class);
        registerDaoClass(CloudContactDao.class);
        registerDaoClass(ContactSessionDao.class);
        registerDaoClass(CountryVODao.class);
        registerDaoClass(MessageVODao.class);
        registerDaoClass(RecentVODao.class);
        registerDaoClass(RecordVODao.class);
        registerDaoClass(SipProfileInfoDao.class);
        registerDaoClass(SipSessionDao.class);
        registerDaoClass(UserSessionDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one session, loading the same row twice gives the same object,
        // which is why the managers call detachAll to force fresh reads.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // IdentityScopeType.None gives a session without that entity cache.
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; an older schema is dropped and created again. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drop comes before create, and neither oldVersion nor newVersion is consulted, so any
            // upgrade clears every table and keeps no data.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
