/*
 * Each create call opens a new DaoMaster session and wraps that session's cloudContactDao in a
 * CloudContactDaoManager.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.CloudContactDaoManager

class CloudContactDaoManagerFactory {
    fun create(master: DaoMaster): CloudContactDaoManager {
        val dao = master.newSession().cloudContactDao
        return CloudContactDaoManager(dao)
    }
}
