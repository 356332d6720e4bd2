/*
 * Empties the SipProfileInfo table, then drops cached entities so later reads see the empty table.
 */
package app.dao.manager;

import com.mirelor.greendao.SipProfileInfoDao;

public class SipProfileInfoDaoManager {
    private final SipProfileInfoDao dao;

    public SipProfileInfoDaoManager(SipProfileInfoDao dao) {
        this.dao = dao;
    }

    public void clear() {
        dao.deleteAll();
        dao.detachAll();
    }
}
