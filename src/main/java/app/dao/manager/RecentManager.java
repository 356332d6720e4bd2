/*
 * A thin wrapper over the RecentVO table of CallRecord rows. It reads rows newest first by Time,
 * counts the unread ones, and inserts, updates or deletes single records.
 */
package app.dao.manager;

import com.mirelor.greendao.RecentVODao;

import java.util.List;

import app.model.CallRecord;

/**
 * The recent calls list, newest first.
 */
public class RecentManager {
    private final RecentVODao dao;

    public RecentManager(RecentVODao dao) {
        this.dao = dao;
    }

    public List<CallRecord> getRecentList() {
        return dao.queryBuilder().orderDesc(RecentVODao.Properties.Time).list();
    }

    public int getUnreadCount() {
        // Counts rows whose IsRead is false; the long count is cast to int.
        return (int) dao.queryBuilder().where(RecentVODao.Properties.IsRead.eq(false)).count();
    }

    public void insert(CallRecord record) {
        dao.insert(record);
    }

    /**
     * save and saveRecord both only insert, so they never change an existing row; use update for
     * that.
     */
    public void save(CallRecord record) {
        insert(record);
    }

    public void saveRecord(CallRecord record) {
        insert(record);
    }

    public void update(CallRecord record) {
        dao.update(record);
    }

    public void delete(CallRecord record) {
        dao.delete(record);
    }
}
