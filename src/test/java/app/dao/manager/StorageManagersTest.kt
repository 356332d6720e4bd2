/*
 * Tests the greenDAO-backed managers on a database that DaoMaster's OpenHelper opens with a null
 * name before each test, under the plain Application. Each test makes its manager from the shared
 * DaoMaster through a factory and checks what it reads back. The checks cover the user session's
 * login state, messages filtered by room and host, the order of the country history, and cloud
 * contact search by phone.
 */
package app.dao.manager

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.dao.DaoMaster
import app.dao.factory.CloudContactDaoManagerFactory
import app.dao.factory.CountryVODaoManagerFactory
import app.dao.factory.UserSessionDaoManagerFactory
import com.mirelor.been.PhoneInfo
import com.mirelor.greendao.MessageVODao
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.greendao.entry.CountryEntry
import com.mirelor.greendao.entry.MessageVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageManagersTest {
    private lateinit var master: DaoMaster

    @Before
    fun openDatabase() {
        val context = RuntimeEnvironment.getApplication()
        master = DaoMaster(DaoMaster.OpenHelper(context, null).writableDb)
    }

    @Test
    fun userSessionLoginState() {
        val users = UserSessionDaoManagerFactory().create(master)
        assertFalse(users.isLoggedIn)

        // queryUser gives back a user even before one is saved. Setting only its callpin makes the
        // session logged in and a guest, and hostId reads back as that callpin.
        val user = users.queryUser()
        user.callpin = "70001"
        users.updateUser(user)
        assertTrue(users.isLoggedIn)
        assertTrue(users.isGuest)
        assertEquals("70001", users.queryUser().hostId)

        // A phone added on top of the callpin is what makes the user registered.
        user.phone = "8613800000000"
        users.updateUser(user)
        assertTrue(users.isRegistered)

        users.clearUserSession()
        assertFalse(users.isLoggedIn)
        assertFalse(users.isRegistered)
    }

    @Test
    fun messagesAreReadBackByRoom() {
        val dao = master.newSession().messageVODao
        dao.insert(message("1", "room-a", 100L))
        dao.insert(message("2", "room-b", 200L))
        dao.insert(message("3", "room-a", 300L))

        // The read goes through a new session. The filter drops room-b's message, and ordering by
        // timestamp, newest first, puts message 3 (300) ahead of message 1 (100).
        val roomA = master.newSession().messageVODao.queryBuilder()
            .where(MessageVODao.Properties.RoomId.eq("room-a"), MessageVODao.Properties.HostId.eq("70001"))
            .orderDesc(MessageVODao.Properties.TimeStamp).list()
        assertEquals(listOf("3", "1"), roomA.map { it.id })
        val read = roomA[0]
        assertTrue(read.isMySelf)
        // The fields set by message come back unchanged: isMySelf, status 18 and the content
        // "hello 3".
        assertEquals(18, read.status)
        assertEquals("hello 3", read.content)
        assertEquals("", read.speech)
    }

    @Test
    fun countryHistoryKeepsTheLatestPickFirstOnce() {
        val countries = CountryVODaoManagerFactory().create(master)
        countries.save(CountryEntry(null, "CN", "China", "86", false))
        countries.save(CountryEntry(null, "US", "United States", "1", false))
        // Saving CN a second time leaves one CN row and moves it ahead of US. Every entry also
        // comes back flagged as history, though each was built with false.
        countries.save(CountryEntry(null, "CN", "China", "86", false))

        val history = countries.queryAll()
        assertEquals(listOf("CN", "US"), history.map { it.code })
        assertTrue(history.all { it.isHistory })
    }

    @Test
    fun cloudContactIsFoundByPhone() {
        val contacts = CloudContactDaoManagerFactory().create(master)
        val entity = ContactEntity()
        entity._id = "c1"
        entity.name = "Alice"
        entity.sortName = "alice"
        entity.date = "2024-01-02 10:00:00"
        entity.phoneList = mutableListOf(PhoneInfo("13800001111", "86"))
        contacts.saveContacts(listOf(entity))

        // A run of digits from the middle of the stored number is enough to find the contact, and
        // its phone list and tel code read back with it.
        val found = contacts.search("0000111")
        assertEquals(1, found.size)
        assertEquals("Alice", found[0].name)
        assertEquals("86", found[0].phoneList[0].telCode)
        assertTrue(contacts.search("555").isEmpty())
        // lastSyncTime reads back the date field of the saved contact.
        assertEquals("2024-01-02 10:00:00", contacts.lastSyncTime)
    }

    /**
     * Builds a message of the user's own, with a fixed host, status 18 and content "hello " plus
     * its id.
     */
    private fun message(id: String, room: String, time: Long): MessageVO {
        val vo = MessageVO()
        vo.id = id
        vo.roomId = room
        vo.hostId = "70001"
        vo.isMySelf = true
        vo.status = 18
        vo.timeStamp = time
        vo.content = "hello $id"
        return vo
    }
}
