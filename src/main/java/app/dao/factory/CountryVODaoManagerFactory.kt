/*
 * Each create call opens a new DaoMaster session and wraps that session's countryVODao in a
 * CountryDaoManager.
 */
package app.dao.factory

import app.dao.DaoMaster
import app.dao.manager.CountryDaoManager

class CountryVODaoManagerFactory {
    fun create(master: DaoMaster): CountryDaoManager {
        val dao = master.newSession().countryVODao
        return CountryDaoManager(dao)
    }
}
