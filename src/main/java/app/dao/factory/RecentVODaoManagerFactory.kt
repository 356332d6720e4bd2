/*
 * Each create call opens a new DaoMaster session and wraps that session's recentVODao in a
 * RecentManager.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.RecentManager

class RecentVODaoManagerFactory {
    fun create(master: DaoMaster): RecentManager {
        val dao = master.newSession().recentVODao
        return RecentManager(dao)
    }
}
