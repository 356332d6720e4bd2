package app.dao.manager;

import com.mirelor.greendao.SipSessionDao;

import java.util.List;

import app.model.SipAccount;

/**
 * The SIP account the handshake gives; one row. It counts only while the user is signed in.
 */
public class SipSessionDaoManager {
    private final SipSessionDao dao;
    private final UserSessionDaoManager userDaoManager;

    public SipSessionDaoManager(SipSessionDao dao, UserSessionDaoManager userDaoManager) {
        this.dao = dao;
        this.userDaoManager = userDaoManager;
    }

    /** The stored profile, or a new one with id -1 to fill in. */
    public SipAccount querySipProfile() {
        List<SipAccount> list = dao.queryBuilder().limit(1).list();
        return list.isEmpty() ? new SipAccount() : list.get(0);
    }

    public void saveSipProfile(SipAccount profile) {
        dao.deleteAll();
        dao.detachAll();
        dao.insert(profile);
    }

    /** null while signed out or before a profile is saved. */
    public SipAccount getSipAccount() {
        if (!userDaoManager.isLoggedIn()) {
            return null;
        }
        List<SipAccount> list = dao.queryBuilder().limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public SipAccount getCurrentAccount() {
        return getSipAccount();
    }

    public void clear() {
        dao.deleteAll();
        dao.detachAll();
    }
}
