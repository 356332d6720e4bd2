/*
 * Keeps a newest-first history of picked countries in the CountryVO table and marks the history
 * rows with IsHistory.
 */
package app.dao.manager;

import com.mirelor.greendao.CountryVODao;
import com.mirelor.greendao.entry.CountryEntry;

import java.util.List;

/**
 * The countries the user picked, newest first; picking one again moves it to the top.
 */
public class CountryDaoManager {
    private final CountryVODao dao;

    public CountryDaoManager(CountryVODao dao) {
        this.dao = dao;
    }

    public List<CountryEntry> queryAll() {
        // Only rows flagged as history are listed; a higher id means a more recent pick.
        return dao.queryBuilder()
                .where(CountryVODao.Properties.IsHistory.eq(true))
                .orderDesc(CountryVODao.Properties.Id)
                .list();
    }

    public void save(CountryEntry entry) {
        // Any earlier row with this code is removed. Then the identity cache and the entry's id
        // are cleared, so the insert gets a new, highest id and the entry comes first in queryAll.
        dao.queryBuilder().where(CountryVODao.Properties.Code.eq(entry.getCode()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        entry.setId(null);
        entry.setHistory(true);
        dao.insert(entry);
    }
}
