/*
 * Converts stored and phone-book contact records into Contact items or greenDAO ContactEntity
 * rows. Any record whose phone matches an account in the application's cached account list is
 * marked chat-capable and takes that account's phone. Every conversion reads the same cached
 * account list and finds a match with contains, then indexOf, on a freshly built AccountInfo, so
 * matching depends on AccountInfo equality. The merge methods fold records that Contact's equals
 * treats as one into the first such record, which collects the others as ContactDetail entries
 * through mergeContact and addDetails. The mark and filter methods sort entities by sortName, then
 * put clones of chat-capable entries, with their sort key set to AppConstants.getDefaultName(),
 * ahead of or in place of the list.
 */
package com.mirelor.utils

import android.annotation.SuppressLint
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.mirelor.been.AccountInfo
import com.mirelor.been.CloudContactVO
import com.mirelor.been.PhoneInfo
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.greendao.entry.ContactSession
import com.mirelor.init.PingMeApplication
import model.AddressBookEntry
import model.Contact
import model.ContactDetail
import app.text.TextUtils2
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale

/**
 * 联系人数据转换与处理的辅助工具类，提供转换、过滤、标记等功能
 *
 * use toContactItems to return Contact items, both in chat and not in chat
 * use toGreenDaoEntry to return ContactEntity
 */
@SuppressLint("DefaultLocale")
class ContactConverter {

    // 接触处理助手类
    companion object ContactOps {

        // 转换 ContactEntity 为 Contact 对象
        fun toContactItems(entities: List<ContactEntity>): List<Contact> {
            // Sorts the caller's own list in place by sortName, so the caller sees its list
            // reordered and the items come out in sortName order.
            Collections.sort(entities, SortNameComparator())
            // Serializes every entity to JSON on each call only for the log output.
            LogUtils.t("=======json " + Gson().toJson(entities))
            val accountList = PingMeApplication.instance.cacheDaoManager.accounts
            val contacts: MutableList<Contact> = ArrayList()
            // One Contact item per phone number of each entity
            for (i in entities.indices) {
                val entry = entities[i]
                val phoneList = entry.phoneList
                for (j in phoneList.indices) {
                    // Each phone entry is cast to PhoneInfo; an element of any other type makes
                    // the cast throw ClassCastException.
                    val item = phoneList[j] as PhoneInfo
                    // Removes every space, then trims, so " 138 0000 " becomes "1380000" before
                    // the account lookup.
                    val phone = item.phone.replace(" ", "").trim()
                    val contact = Contact(entry)
                    contact.setPhone(phone)
                    // contains and indexOf each build a new AccountInfo and scan the account list,
                    // so a match costs two linear searches.
                    if (accountList.contains(AccountInfo(phone))) {
                        contact.setCanChat(true)
                        val account = accountList[accountList.indexOf(AccountInfo(phone))]
                        if (account.phone != contact.getPhone()) {
                            /**
                             * myAddressBook的数据是区号和号码分开，本地数据有可能在phone前添加了区号
                             */
                            LogUtils.t("myAddressBook的数据是区号和号码分开，本地数据有可能在phone前添加了区号")
                            contact.setPhone(account.phone)
                        }
                    }
                    // Items are added whether or not they matched, so an entity with three phones
                    // always yields three Contact items.
                    contacts.add(contact)
                }
            }
            return contacts
        }

        // One Contact per kept phone-book number, in the given order
        fun toContactList(sessions: List<ContactSession>): MutableList<Contact> {
            val contacts: MutableList<Contact> = ArrayList()
            for (session in sessions) {
                val contact = Contact()
                // Only name and phone are copied; every other Contact field keeps whatever the
                // no-arg constructor gives it.
                contact.setName(session.name)
                contact.setPhone(session.phone)
                contacts.add(contact)
            }
            return contacts
        }

        /**
         * Returns a new empty list for empty input. Otherwise it builds one Contact per record,
         * marks chat-capable ones as toContactItems does, and merges each record whose Contact
         * equals an earlier one into that earlier Contact through mergeContact.
         */
        @Throws(CloneNotSupportedException::class)
        fun mergeContactRecords(records: List<AddressBookEntry>): MutableList<Contact> {
            if (records.size == 0) {
                return ArrayList()
            }
            // holds the cloned chat entries followed by the merged contacts
            val sortedContacts = ArrayList<AddressBookEntry>()
            val contactsFiltered = ArrayList<Contact>()
            val allAccounts =  PingMeApplication.instance.cacheDaoManager.accounts

            for (i in records.indices) {
                val record = records[i]
                val contact = Contact(record)
                if (allAccounts.contains(AccountInfo(record.phone))) {
                    contact.setCanChat(true)
                    val accountInfo = allAccounts[allAccounts.indexOf(AccountInfo(record.phone))]
                    if (accountInfo.phone != contact.getPhone()) {
                        contact.setPhone(accountInfo.phone)
                    }
                }

                // The first record is always kept. Later ones are looked up with Contact's equals,
                // so a duplicate at index 3 of the record at index 0 becomes a ContactDetail of
                // that first Contact, not a new item.
                if (i == 0) {
                    contactsFiltered.add(contact)
                } else {
                    val found = contactsFiltered.indexOf(contact)
                    if (found == -1) {
                        contactsFiltered.add(contact)
                    } else {
                        mergeContact(contactsFiltered[found], contact)
                    }
                }
            }

            // Each merged contact that can chat is cloned with the default-name sort key and
            // placed ahead of all merged contacts. A chat-capable contact therefore appears twice:
            // once in the leading group and once in its sorted place.
            for (contact1 in contactsFiltered) {
                if (contact1.isCanChat) {
                    val newContact = contact1.clone()
                    newContact.setSortKey(AppConstants.getDefaultName())
                    sortedContacts.add(newContact)
                }
            }
            sortedContacts.addAll(contactsFiltered)
            @Suppress("UNCHECKED_CAST")
            return sortedContacts as MutableList<Contact>
        }


        // 合并联系人记录
        fun mergeMatchedRecords(addressBookEntries: List<AddressBookEntry>): List<Contact> {

            // Unlike mergeContactRecords, only records whose phone matches an account are kept at
            // all; non-matching records are dropped before the duplicate check.
            if (addressBookEntries.size == 0) {
                return ArrayList()
            }
            val sortedContacts = ArrayList<Contact>()
            val contactsFiltered = ArrayList<Contact>()
            val accountList = PingMeApplication.instance.cacheDaoManager.accounts
            for (i in addressBookEntries.indices) {
                val addressBookEntry = addressBookEntries[i]
                val contact = Contact(addressBookEntry)
                if (accountList.contains(AccountInfo(addressBookEntry.phone))) {
                    contact.setCanChat(true)
                    val accountInfo =
                        accountList[accountList.indexOf(AccountInfo(addressBookEntry.phone))]
                    if (accountInfo.phone != contact.getPhone()) {
                        contact.setPhone(accountInfo.phone)
                    }
                    // The i == 0 test looks at the input index, not the kept list. If the first
                    // record has no match, the first kept contact still goes through indexOf on an
                    // empty list, which returns -1, so it is added.
                    if (i == 0) {
                        contactsFiltered.add(contact)
                    } else {
                        val found = contactsFiltered.indexOf(contact)
                        if (found == -1) {
                            contactsFiltered.add(contact)
                        } else {
                            mergeContact(contactsFiltered.get(found), contact)
                        }
                    }
                }
            }
            // The result holds the same Contact objects as contactsFiltered, in the same order.
            sortedContacts.addAll(contactsFiltered)
            return sortedContacts
        }

        // 合并联系人信息的私有方法
        private fun mergeContact(targetContact: Contact, sourceContact: Contact) {
            // The first merge into a target creates its details list and marks it as having
            // details and as its own owner; later merges reuse that list.
            if (targetContact.getDetails() == null) {
                targetContact.setHasDetails(true)
                targetContact.setDetails(ArrayList())
                targetContact.setOwner(targetContact)
            }
            // Chat capability only spreads to the target: a chat-capable duplicate makes the
            // target chat-capable, never the reverse.
            if (sourceContact.isCanChat()) {
                targetContact.setCanChat(true)
            }
            addDetails(targetContact, sourceContact)
        }

        private fun addDetails(targetContact: Contact, sourceContact: Contact) {
            // Copies the source's chat flag, phone type and phone into a new ContactDetail. It is
            // added only if the list holds no equal detail by ContactDetail's equals, so merging
            // the same number twice leaves one entry.
            val contactDetail = ContactDetail()
            contactDetail.setCanChat(sourceContact.isCanChat())
            contactDetail.setPhoneType(sourceContact.getPhoneType())
            contactDetail.setPhone(sourceContact.getPhone())
            // The !! relies on mergeContact having created the list first; calling addDetails on a
            // target with null details throws NullPointerException.
            val details = targetContact.getDetails()!!
            if (!details.contains(contactDetail)) {
                details.add(contactDetail)
            }
        }

        /**
         * Merges duplicates the same way as mergeContactRecords, but keeps every record, matched
         * or not, and adds no leading chat-capable clones.
         */
        fun mergeRecordsIntoList(addressBookEntries: List<AddressBookEntry>): List<Contact> {
            val sortedContacts = ArrayList<Contact>()
            if (addressBookEntries.isEmpty()) {
                return sortedContacts
            }
            val accountList = PingMeApplication.instance.cacheDaoManager.accounts

            for (i in addressBookEntries.indices) {
                val addressBookEntry = addressBookEntries[i]
                val contact = Contact(addressBookEntry)
                if (accountList.contains(AccountInfo(addressBookEntry.phone))) {
                    contact.setCanChat(true)
                    val accountInfo =
                        accountList[accountList.indexOf(AccountInfo(addressBookEntry.phone))]
                    if (accountInfo.phone != contact.getPhone()) {
                        contact.setPhone(accountInfo.phone)
                    }
                }

                if (i == 0) {
                    sortedContacts.add(contact)
                } else {
                    val found = sortedContacts.indexOf(contact)
                    if (found == -1) {
                        sortedContacts.add(contact)
                    } else {
                        mergeContact(sortedContacts[found], contact)
                    }
                }
            }
            return sortedContacts
        }

        /**
         * Marks chat-capable contacts and adopts the account phone like the merge methods, but
         * keeps each record as its own item with no duplicate merging, in input order.
         */
        fun toContactItemsWithAccount(addressBookEntries: List<AddressBookEntry>): MutableList<Contact> {
            val sortedContacts = ArrayList<Contact>()
            if (addressBookEntries.isEmpty()) {
                return sortedContacts
            }

            val accountList = PingMeApplication.instance.cacheDaoManager.accounts

            for (i in addressBookEntries.indices) {
                val addressBookEntry = addressBookEntries[i]
                val contact = Contact(addressBookEntry)
                if (accountList.contains(AccountInfo(addressBookEntry.phone))) {
                    contact.setCanChat(true)
                    val accountInfo =
                        accountList[accountList.indexOf(AccountInfo(addressBookEntry.phone))]
                    if (accountInfo.phone != contact.getPhone()) {
                        contact.setPhone(accountInfo.phone)
                    }
                }

                sortedContacts.add(contact)
            }
            return sortedContacts
        }

        // 转换为 GreenDao 实体
        fun toGreenDaoEntry(c: CloudContactVO): ContactEntity {
            val name = c.name
            val entity = ContactEntity()
            entity.set_id(c._id)
            entity.setPhoneList(c.phoneList)
            entity.setName(c.name)
            entity.setAccountId(c.accountId)
            entity.setDate(c.date)
            entity.setSortKey(c.sortKey)
            entity.setCompanyName(c.companyName)
            entity.setEmail(c.email)
            entity.setNote(c.note)
            // sortName is the lowercased pinyin of the name when its first character is Chinese,
            // otherwise the lowercased name, so "Alice" gives "alice". An empty name makes name[0]
            // throw StringIndexOutOfBoundsException.
            val sortName = if (TextUtils2.isChineseChar(name[0]))
                TextUtils2.toPinyin2(name).lowercase(Locale.getDefault())
            else name.lowercase(Locale.getDefault())
            entity.setSortName(sortName)
            return entity
        }

        /**
         * Sorts the input in place by sortName and changes the entities themselves. A matching
         * phone sets canChat on both the entity and its PhoneInfo, and overwrites that PhoneInfo's
         * telCode and phone with the account's values.
         */
        @Throws(CloneNotSupportedException::class)
        fun markChatContacts(it: List<ContactEntity>): MutableList<ContactEntity> {
            if (it.size == 0) {
                return mutableListOf()
            }
            Collections.sort(it, SortNameComparator())
            val filteredEntities = mutableListOf<ContactEntity>()
            val accountList = PingMeApplication.instance.cacheDaoManager.accounts;
            LogUtils.w(accountList)
            for (entry in it) {
                for (j in entry.getPhoneList().indices) {
                    // Null phone entries are skipped. Other phones are only trimmed, not stripped
                    // of inner spaces as in toContactItems, so " 138 0000" is looked up as "138
                    // 0000".
                    val phoneInfo = entry.getPhoneList().get(j) as PhoneInfo?
                    if (phoneInfo != null) {
                        val phone = phoneInfo.phone.trim()
                        if (accountList.contains(AccountInfo(phone))) {
                            entry.setCanChat(true)
                            phoneInfo.canChat = true
                            val accountInfo = accountList.get(accountList.indexOf(AccountInfo(phone)))
                            phoneInfo.telCode = accountInfo.telCode
                            phoneInfo.phone = accountInfo.phone
                        }
                    }
                }
            }
            // The result is the chat-capable clones with the default-name sort key, followed by
            // every input entity. Its size is therefore the input size plus the number of
            // chat-capable entities.
            for (chatContactEntry in it) {
                if (chatContactEntry.isCanChat) {
                    val newContact = chatContactEntry.clone()
                    newContact.setSortKey(AppConstants.getDefaultName())
                    filteredEntities.add(newContact)
                }
            }
            filteredEntities.addAll(it)
            return filteredEntities
        }

        /**
         * Unlike markChatContacts, this removes non-matching phone entries from each entity's own
         * phoneList through the iterator. It returns only the clones of chat-capable entities, not
         * the full list.
         */
        @Throws(CloneNotSupportedException::class)
        fun filterChatContacts(entities: List<ContactEntity>): MutableList<ContactEntity> {
            if (entities.size == 0) {
                return mutableListOf()
            }

            // 根据联系人名称进行排序
            Collections.sort(entities, SortNameComparator())

            // 过滤联系人并更新可聊天状态
            val filteredEntities: MutableList<ContactEntity> = ArrayList()
            val allAccounts = PingMeApplication.instance.cacheDaoManager.accounts
            LogUtils.w(allAccounts)
            for (entityIndex in entities.indices) {
                val entity = entities[entityIndex]
                val iter = entity.getPhoneList().iterator()
                LogUtils.w(entity)
                while (iter.hasNext()) {
                    val phoneInfo = iter.next()
                    LogUtils.w(phoneInfo)
                    // A null entry stops the scan of that entity's phones, leaving that entry and
                    // every later one in place unchecked.
                    if (phoneInfo == null) {
                        break
                    }
                    val phone = phoneInfo.phone.trim()
                    val account = AccountInfo(phone)
                    if (allAccounts.contains(account)) {
                        entity.setCanChat(true)
                        phoneInfo.canChat = true
                    } else {
                        iter.remove()
                    }
                }
            }

            // 创建可聊天的联系人信息
            for (chatContactEntry in entities) {
                // canChat is never set back to false here, so an entity already flagged before the
                // call gets a clone even if all its phones were removed.
                if (chatContactEntry.isCanChat) {
                    val newContact = chatContactEntry.clone()
                    newContact.setSortKey(AppConstants.getDefaultName())
                    filteredEntities.add(newContact)
                }
            }
            return filteredEntities
        }


        // 构建自己的联系人信息
        fun buildSelfContact(): Contact? {
            // Returns null unless the user is logged in and the contact manager reports a finished
            // sync. Otherwise it returns a Contact flagged as self, with the default-name sort key
            // that groups it with the chat-capable clones, and a phone text read from a string
            // resource.
            var selfContact: Contact? = null
            if (PingMeApplication.instance.userSessionManager.isLoggedIn
                && PingMeApplication.instance.contactManager.contactSynced()
            ) {
                selfContact = Contact()
                selfContact.setMe(true)
                selfContact.setSortKey(AppConstants.getDefaultName())
                selfContact.setPhone(ResourceHelper.getString(2131689517))
            }
            return selfContact
        }

        // 姓名排序比较器
        class NameComparator : Comparator<AddressBookEntry> {

            /**
             * Converts a name that starts with a Chinese character to pinyin, then lowercases both
             * names with the default locale before comparing. "bob" against "Alice" compares "bob"
             * with "alice" and returns a positive value. An empty name throws on index 0.
             */
            @SuppressLint("DefaultLocale")
            override fun compare(lhs: AddressBookEntry, rhs: AddressBookEntry): Int {
                var lhsSortLetters = lhs.name
                var rhsSortLetters = rhs.name
                // 汉字转换成拼音
                if (TextUtils2.isChineseChar(lhsSortLetters[0])) {
                    lhsSortLetters = TextUtils2.toPinyin2(lhsSortLetters)
                }
                if (TextUtils2.isChineseChar(rhsSortLetters[0])) {
                    rhsSortLetters = TextUtils2.toPinyin2(rhsSortLetters)
                }
                return lhsSortLetters.lowercase(Locale.getDefault()).compareTo(rhsSortLetters.lowercase(Locale.getDefault()))
            }
        }

        // 电话号码排序比较器
        class PhoneComparator : Comparator<AddressBookEntry> {

            /**
             * Uses plain String ordering on the raw phone, so "10" sorts before "9", and spaces or
             * prefixes count as characters.
             */
            override fun compare(lhs: AddressBookEntry, rhs: AddressBookEntry): Int {
                val lhsSortLetters = lhs.phone
                val rhsSortLetters = rhs.phone
                return lhsSortLetters.compareTo(rhsSortLetters)
            }
        }

        // SortNameComparator 类
        class SortNameComparator : Comparator<ContactEntity> {

            /**
             * The comparison itself is case-sensitive; it orders correctly only when sortName was
             * already lowercased, as toGreenDaoEntry produces it.
             */
            @SuppressLint("DefaultLocale")
            override fun compare(lhs: ContactEntity, rhs: ContactEntity): Int {
                val lhsSortName = lhs.getSortName()
                val rhsSortName = rhs.getSortName()
                return lhsSortName.compareTo(rhsSortName)
            }
        }
    }
}
