package app.dao.manager;

import com.mirelor.greendao.RecordVODao;

import java.util.List;

import app.record.CallRecord2;

/**
 * Call recordings, filed under the signed-in user's callpin like the messages.
 */
public class RecordDaoManager {
    private final RecordVODao dao;
    private final ContactManager contactManager;
    private final UserSessionDaoManager userSessionManager;

    public RecordDaoManager(RecordVODao dao, ContactManager contactManager, UserSessionDaoManager userSessionManager) {
        this.dao = dao;
        this.contactManager = contactManager;
        this.userSessionManager = userSessionManager;
    }

    /** Moves the recordings of the old callpin to the new one. */
    public void changeCallpin(String oldCallpin, String newCallpin) {
        List<CallRecord2> records = dao.queryBuilder().where(RecordVODao.Properties.HostId.eq(oldCallpin)).list();
        for (CallRecord2 record : records) {
            record.setHostId(newCallpin);
        }
        dao.updateInTx(records);
    }

    /** Fills each recording's name from the contacts again. */
    public void refresh() {
        List<CallRecord2> records = queryAll();
        for (CallRecord2 record : records) {
            record.setToName(contactManager.getContactName(record.getToTelCode(), record.getToNumber()));
        }
        dao.updateInTx(records);
    }

    public List<CallRecord2> queryHistory(String roomId) {
        return dao.queryBuilder()
                .where(RecordVODao.Properties.HostId.eq(userSessionManager.queryUser().getHostId()),
                        RecordVODao.Properties.RoomId.eq(roomId))
                .orderDesc(RecordVODao.Properties.Time)
                .list();
    }

    public List<CallRecord2> queryAll() {
        return dao.queryBuilder()
                .where(RecordVODao.Properties.HostId.eq(userSessionManager.queryUser().getHostId()))
                .orderDesc(RecordVODao.Properties.Time)
                .list();
    }

    public void delete(CallRecord2 record) {
        dao.delete(record);
    }
}
