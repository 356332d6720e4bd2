/*
 * Stores call recordings in the RecordVO table, each tagged with a HostId. Queries read the host
 * id from UserSessionDaoManager.queryUser at each call and see only rows under it. ContactManager
 * supplies display names, which refresh rewrites in bulk. queryBriefs folds those records into one
 * summary per room for the recordings list.
 */
package app.dao.manager;

import com.mirelor.greendao.RecordVODao;

import com.mirelor.been.RecordBriefVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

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
        // Loads every row filed under the old callpin, rewrites its HostId, and writes all of them
        // back in one transaction; with no matches the list is empty and nothing changes.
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
            // A number no longer in the contacts gets "" as its name, as getContactName returns
            // for unknown numbers.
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

    /**
     * One row per call room, newest first: the number and name of its latest record and how many
     * records it holds (the recordings screen).
     */
    public List<RecordBriefVO> queryBriefs() {
        // LinkedHashMap keeps rooms in first-seen order; since queryAll is newest first, each
        // room's fields come from its latest record and rooms are ordered by their latest call.
        LinkedHashMap<String, RecordBriefVO> rooms = new LinkedHashMap<>();
        for (CallRecord2 record : queryAll()) {
            RecordBriefVO brief = rooms.get(record.getRoomId());
            if (brief == null) {
                brief = new RecordBriefVO();
                brief.setRoomId(record.getRoomId());
                brief.setName(record.getToName() == null ? "" : record.getToName());
                brief.setTag(record.getDisplayName() == null ? "" : record.getDisplayName());
                // Time is taken as epoch milliseconds and formatted in the device's default time
                // zone; for example, 0 gives 1970-01-01 00:00:00 under UTC.
                brief.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(record.getTime())));
                brief.setTelCode(record.getToTelCode() == null ? "" : record.getToTelCode());
                brief.setNumber(record.getToNumber() == null ? "" : record.getToNumber());
                rooms.put(record.getRoomId(), brief);
            }
            // Runs for every record, the first of the room included, so the count is the room's
            // full number of records.
            brief.setCount(brief.getCount() + 1);
        }
        return new ArrayList<>(rooms.values());
    }

    public void save(CallRecord2 record) {
        dao.insert(record);
    }

    public void delete(CallRecord2 record) {
        dao.delete(record);
    }
}
