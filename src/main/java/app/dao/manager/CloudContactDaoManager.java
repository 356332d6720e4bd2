package app.dao.manager;

import com.mirelor.greendao.CloudContactDao;
import com.mirelor.greendao.entry.ContactEntity;

import java.util.List;

/**
 * The cloud contacts synced from the server, kept by their server id.
 */
public class CloudContactDaoManager {
    private final CloudContactDao dao;

    public CloudContactDaoManager(CloudContactDao dao) {
        this.dao = dao;
    }

    /** Adds new contacts and overwrites those already kept under the same id. */
    public void saveContacts(List<ContactEntity> contacts) {
        dao.insertOrReplaceInTx(contacts);
    }

    /** Contacts whose name or a phone number contains key, by sort name; all for an empty key. */
    public List<ContactEntity> search(String key) {
        if (key == null || key.trim().isEmpty()) {
            return dao.queryBuilder().orderAsc(CloudContactDao.Properties.SortName).list();
        }
        String like = "%" + key.trim() + "%";
        return dao.queryBuilder()
                .whereOr(CloudContactDao.Properties.Name.like(like), CloudContactDao.Properties.PhoneList.like(like))
                .orderAsc(CloudContactDao.Properties.SortName)
                .list();
    }

    public List<ContactEntity> searchCloudContacts(String key) {
        return search(key);
    }

    /** The date of the newest kept contact, "" before the first sync. */
    public String getLastSyncTime() {
        List<ContactEntity> newest = dao.queryBuilder().orderDesc(CloudContactDao.Properties.Date).limit(1).list();
        return newest.isEmpty() || newest.get(0).getDate() == null ? "" : newest.get(0).getDate();
    }

    /** Drops cached entities so the next query reads the table. */
    public void refresh() {
        dao.detachAll();
    }

    public void release() {
        dao.detachAll();
    }

    /** Removes the contacts whose server ids are listed, comma-separated. */
    public void deleteByIds(String ids) {
        dao.deleteByKeyInTx(ids.split(","));
    }
}
