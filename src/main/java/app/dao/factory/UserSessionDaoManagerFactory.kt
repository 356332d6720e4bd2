/*
 * Each create call opens a new DaoMaster session and wraps that session's userSessionDao in a
 * UserSessionDaoManager.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.UserSessionDaoManager

class UserSessionDaoManagerFactory {
    fun create(master: DaoMaster): UserSessionDaoManager {
        val dao = master.newSession().userSessionDao
        return  UserSessionDaoManager(dao)
    }
}
