/*
 * A started service. Each start command reads the phone book and asks the server for account
 * matches. The upload broadcast, registered for the service's lifetime, runs the same sync with
 * the address-book upload first. The work runs on the io scheduler and finishes on the main
 * thread. ContactChangeEvent is posted whether the sync succeeds or fails. Read contacts are saved
 * locally before any server call.
 */
package com.mirelor.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.provider.ContactsContract
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import bootstrap.ContactChangeEvent
import app.rx.SchedulerProvider
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mirelor.been.PhoneInfo
import com.mirelor.greendao.entry.ContactSession
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CountryUtils
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

/**
 * Reads the phone's contacts (READ_CONTACTS) into the local phone book, asks the server which of
 * their numbers have an account, and posts ContactChangeEvent so the contact lists reload. The
 * local broadcast ACTION_UPLOAD (sent once a phone is bound) also syncs the phone book to the
 * server first.
 */
class ContactSyncService : Service() {
    private val uploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sync(true)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Registered in onCreate and removed in onDestroy, so upload broadcasts are heard only
        // while the service exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, IntentFilter(ACTION_UPLOAD))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        sync(false)
        // The system does not restart the service after killing it, so an interrupted sync waits
        // for the next start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("CheckResult")
    private fun sync(upload: Boolean) {
        val app = PingMeApplication.instance
        Observable.fromCallable { readPhoneBook() }
            .flatMap { contacts ->
                app.contactManager.saveContacts(contacts)
                when {
                    // When no one is logged in or the phone book is empty, a placeholder value
                    // ends the stream, so the event is still posted.
                    !app.userSessionManager.isLoggedIn || contacts.isEmpty() -> Observable.just(Any())
                    // The account check starts only after the upload emits. If the upload fails,
                    // the check is skipped and the error handler runs.
                    upload -> app.domain.syncAddressBooks(toJson(contacts)).flatMap { app.domain.checkAccountList() }
                    else -> app.domain.checkAccountList()
                }
            }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe({ EventBus.getDefault().post(ContactChangeEvent()) }, {
                LogUtils.w(it)
                // Errors are only logged. The event is posted anyway so the lists reload from
                // whatever is stored.
                EventBus.getDefault().post(ContactChangeEvent())
            })
    }

    private fun readPhoneBook(): List<ContactSession> {
        val contacts = ArrayList<ContactSession>()
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.RawContacts.ACCOUNT_NAME)
        // Kept as tel code and local number; a number without "+" is of the user's own country.
        val region = CountryUtils.getDefaultCountry().shortName.uppercase()
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)?.use {
            while (it.moveToNext()) {
                // Spaces and dashes are stripped, for example "+44 7700-900" becomes "+447700900".
                // A row with no number is skipped.
                val phone = it.getString(1)?.replace(" ", "")?.replace("-", "") ?: continue
                // A number without "+" is read in the default country's region. If parsing fails,
                // the row keeps an empty tel code and the stripped number.
                val parsed = try { PhoneNumberUtil.getInstance().parse(phone, region) } catch (e: NumberParseException) { null }
                // A blank or missing name falls back to the number itself, and a missing account
                // name becomes an empty string.
                contacts.add(ContactSession(null, it.getString(0)?.takeIf { n -> n.isNotBlank() } ?: phone,
                    parsed?.countryCode?.toString() ?: "", parsed?.nationalNumber?.toString() ?: phone, it.getString(2) ?: ""))
            }
        }
        return contacts
    }

    /** The phone book as the server's address books: a name and its numbers each. */
    private fun toJson(contacts: List<ContactSession>): String {
        // Rows that share a display name become one book, with their numbers in row order.
        val books = contacts.groupBy { it.name }.map { (name, rows) ->
            mapOf("name" to name, "phoneList" to rows.map { PhoneInfo(it.phone, it.telCode) })
        }
        return Gson().toJson(books)
    }

    companion object {
        const val ACTION_UPLOAD = "com.mirelor.service.ContactSyncService.uploadContact"
    }
}
