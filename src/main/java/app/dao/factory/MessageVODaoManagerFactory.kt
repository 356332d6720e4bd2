/*
 * Builds a MessageRepository from a new session's messageVODao plus a ContactManager, so the
 * caller must create the ContactManager first.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.ContactManager
import app.dao.manager.MessageRepository

class MessageVODaoManagerFactory {
    fun create(master: DaoMaster, contactSessionDao: ContactManager): MessageRepository {
        val dao = master.newSession().messageVODao
        return MessageRepository(dao, contactSessionDao)
    }
}
