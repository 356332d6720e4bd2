/*
 * Each create call opens a new DaoMaster session and wraps that session's appVODao in an
 * AppDaoManager.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.AppDaoManager

class AppDaoManagerFactory {
    fun create(master: DaoMaster): AppDaoManager {
        val dao = master.newSession().appVODao
        return AppDaoManager(dao)
    }

}
