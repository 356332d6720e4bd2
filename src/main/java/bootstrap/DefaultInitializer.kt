/*
 * Builds each storage manager on one DAO master, then the account repository and the image loader,
 * stores them in the application's fields, and starts binding the call-engine service. Managers
 * that take other managers are created after those managers. The repository comes last of these
 * because it needs the user-session, cache and SIP-session managers. The binding completes later,
 * on its own callback.
 */
package bootstrap

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.account.AccountRepository
import app.account.ApiClient
import app.dao.factory.AppDaoManagerFactory
import app.dao.factory.CloudContactDaoManagerFactory
import app.dao.factory.ContactSessionDaoManagerFactory
import app.dao.factory.CountryVODaoManagerFactory
import app.dao.factory.MessageVODaoManagerFactory
import app.dao.factory.RecentVODaoManagerFactory
import app.dao.factory.RecordVODaoManagerFactory
import app.dao.factory.SipDaoManagerFactory
import app.dao.factory.UserSessionDaoManagerFactory
import app.dao.manager.CacheDaoManager
import app.push.Initializer
import app.remote.PjSua2Service
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import image.ImageLoader
import storage.DaoFactory
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Creates the application's managers on the database that DaoFactory opened, the account
 * repository on top of them, and the image loader.
 */
class DefaultInitializer : Initializer {
    override val scheduledExecutor = ScheduledThreadPoolExecutor(2)
    /**
     * Null until the bound service connects, and null again after it disconnects, so readers have
     * to handle null.
     */
    override var pjSua2Service: PjSua2Service? = null

    @Volatile
    private var ready = false

    init {
        // Created in Application.onCreate, before the first activity: it tracks the top activity.
        AppUtils.init(PingMeApplication.mApp)
    }

    override fun initialize(app: PingMeApplication) {
        // Later factories read earlier assignments back from app. The SIP session manager takes
        // userSessionManager, and the message and record managers take contactManager, so those
        // assignments must stay above them.
        val master = DaoFactory.getInstance().daoMaster
        app.userSessionManager = UserSessionDaoManagerFactory().create(master)
        app.contactManager = ContactSessionDaoManagerFactory().create(master)
        app.sipSessionManager = SipDaoManagerFactory().createSipSessionManager(master, app.userSessionManager)
        app.sipProfileInfoManager = SipDaoManagerFactory().createSipProfileInfoManager(master)
        app.recentManager = RecentVODaoManagerFactory().create(master)
        app.cacheDaoManager = CacheDaoManager(app)
        app.messageDaoManager = MessageVODaoManagerFactory().create(master, app.contactManager)
        app.recordDaoManager = RecordVODaoManagerFactory().create(master, app.contactManager, app.userSessionManager)
        app.cloudContactDaoManager = CloudContactDaoManagerFactory().create(master)
        app.appDaoManager = AppDaoManagerFactory().create(master)
        app.countryDaoManager = CountryVODaoManagerFactory().create(master)
        app.domain = AccountRepository(ApiClient, app.userSessionManager, app.cacheDaoManager, app.sipSessionManager)
        app.imageLoader = ImageLoader(app)
        // The call engine runs in its own bound service; its binder is the app's SDK config.
        app.bindService(Intent(app, com.mirelor.service.sip.PjSua2Service::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Wraps the connected binder as a PjSua2Service that the app can call.
                pjSua2Service = PjSua2Service.PjSua2ServiceStub.asInterface(service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                pjSua2Service = null
            }
        }, Context.BIND_AUTO_CREATE)
        // bindService returns before the connection is made, so ready can already be true while
        // pjSua2Service is still null.
        ready = true
    }

    /**
     * False until initialize has run to its last line; it stays false if any step above throws.
     */
    override fun isReady(): Boolean = ready
}
