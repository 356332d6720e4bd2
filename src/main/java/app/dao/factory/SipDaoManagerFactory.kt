/*
 * Builds the two SIP managers, each from its own new DaoMaster session. The profile manager needs
 * only its DAO, while the session manager also takes a UserSessionDaoManager that must be created
 * first.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.SipProfileInfoDaoManager
import app.dao.manager.SipSessionDaoManager
import app.dao.manager.UserSessionDaoManager

class SipDaoManagerFactory {
    fun createSipProfileInfoManager(master: DaoMaster): SipProfileInfoDaoManager {
        val dao = master.newSession().sipProfileInfoDao
        return SipProfileInfoDaoManager(dao)
    }

    fun createSipSessionManager(
        master: DaoMaster,
        userDaoManager: UserSessionDaoManager
    ): SipSessionDaoManager {
        val dao = master.newSession().sipSessionDao
        return SipSessionDaoManager(dao, userDaoManager)
    }
}
