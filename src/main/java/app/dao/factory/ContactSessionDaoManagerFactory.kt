/*
 * Each create call opens a new DaoMaster session and wraps that session's contactSessionDao in a
 * ContactManager.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.ContactManager

class ContactSessionDaoManagerFactory {
    fun create(master: DaoMaster): ContactManager {
        val dao = master.newSession().contactSessionDao
        return ContactManager(dao)
    }
}
