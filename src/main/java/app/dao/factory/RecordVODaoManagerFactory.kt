/*
 * Builds a RecordDaoManager from a new DaoMaster session's recordVODao plus a ContactManager and a
 * UserSessionDaoManager, so both managers must be built before this factory runs.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.ContactManager
import app.dao.manager.RecordDaoManager
import app.dao.manager.UserSessionDaoManager

class RecordVODaoManagerFactory {
    fun create(
        master: DaoMaster,
        contactSessionDao: ContactManager,
        userSessionManager: UserSessionDaoManager
    ): RecordDaoManager {
        val dao = master.newSession().recordVODao
        return RecordDaoManager(dao, contactSessionDao, userSessionManager)
    }

}
