/*
 * Builds a greenDAO session over one database. For each of the ten tables it clones the master's
 * DaoConfig, gives the copy this session's identity scope, builds the DAO on it with this session,
 * and registers the DAO under its entity class so the generic session calls find it.
 */
package v6;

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

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table, each on its own copy of the master's config. Made by DaoMaster.newSession.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Fixed at construction; each getter below returns the same instance for the life of the
     * session.
     */
    private final AppVODao appVODao;
    private final CloudContactDao cloudContactDao;
    private final ContactSessionDao contactSessionDao;
    private final CountryVODao countryVODao;
    private final MessageVODao messageVODao;
    private final RecentVODao recentVODao;
    private final RecordVODao recordVODao;
    private final SipProfileInfoDao sipProfileInfoDao;
    private final SipSessionDao sipSessionDao;
    private final UserSessionDao userSessionDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // AbstractDaoSession keeps the database and runs the generic insert, load and query calls,
        // routing each to the DAO registered for the entity's class.
        super(db);
        appVODao = new AppVODao(config(daoConfigMap, AppVODao.class, type), this);
        cloudContactDao = new CloudContactDao(config(daoConfigMap, CloudContactDao.class, type), this);
        contactSessionDao = new ContactSessionDao(config(daoConfigMap, ContactSessionDao.class, type), this);
        countryVODao = new CountryVODao(config(daoConfigMap, CountryVODao.class, type), this);
        messageVODao = new MessageVODao(config(daoConfigMap, MessageVODao.class, type), this);
        recentVODao = new RecentVODao(config(daoConfigMap, RecentVODao.class, type), this);
        recordVODao = new RecordVODao(config(daoConfigMap, RecordVODao.class, type), this);
        sipProfileInfoDao = new SipProfileInfoDao(config(daoConfigMap, SipProfileInfoDao.class, type), this);
        sipSessionDao = new SipSessionDao(config(daoConfigMap, SipSessionDao.class, type), this);
        userSessionDao = new UserSessionDao(config(daoConfigMap, UserSessionDao.class, type), this);
        // An entity class left out of these mappings cannot go through the generic session calls,
        // which find no DAO for it and throw.
        registerDao(com.mirelor.greendao.entry.AppEntity.class, appVODao);
        registerDao(com.mirelor.greendao.entry.ContactEntity.class, cloudContactDao);
        registerDao(com.mirelor.greendao.entry.ContactSession.class, contactSessionDao);
        registerDao(com.mirelor.greendao.entry.CountryEntry.class, countryVODao);
        registerDao(com.mirelor.greendao.entry.MessageVO.class, messageVODao);
        // The mapping goes by class object, so entities from other packages, as here, register
        // just like the greendao ones.
        registerDao(app.model.CallRecord.class, recentVODao);
        registerDao(app.record.CallRecord2.class, recordVODao);
        registerDao(com.mirelor.greendao.entry.SipProfileInfo.class, sipProfileInfoDao);
        registerDao(app.model.SipAccount.class, sipSessionDao);
        registerDao(app.model.UserInfo.class, userSessionDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloned so this session's identity scope does not touch the map's configs, which can seed
        // further sessions; a DAO class missing from the map makes get return null and the clone
        // throw NullPointerException.
        DaoConfig config = map.get(daoClass).clone();
        // The type picks the cache: IdentityScopeType.Session keeps one object per key, so loading
        // the same row twice gives the same instance, while None keeps no cache.
        config.initIdentityScope(type);
        return config;
    }

    public AppVODao getAppVODao() {
        return appVODao;
    }

    public CloudContactDao getCloudContactDao() {
        return cloudContactDao;
    }

    public ContactSessionDao getContactSessionDao() {
        return contactSessionDao;
    }

    public CountryVODao getCountryVODao() {
        return countryVODao;
    }

    public MessageVODao getMessageVODao() {
        return messageVODao;
    }

    public RecentVODao getRecentVODao() {
        return recentVODao;
    }

    public RecordVODao getRecordVODao() {
        return recordVODao;
    }

    public SipProfileInfoDao getSipProfileInfoDao() {
        return sipProfileInfoDao;
    }

    public SipSessionDao getSipSessionDao() {
        return sipSessionDao;
    }

    public UserSessionDao getUserSessionDao() {
        return userSessionDao;
    }
}
