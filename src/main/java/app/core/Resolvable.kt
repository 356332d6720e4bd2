package app.core

import app.account.AccountRepository
import com.mirelor.init.PingMeApplication

/** Gives a repository the application's server domain. */
interface Resolvable {

    fun getBillService(): AccountRepository = PingMeApplication.mApp.domain
}
