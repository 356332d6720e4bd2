/*
 * Stores and reads chat messages as MessageVO rows through the greenDAO MessageVODao, with most
 * queries limited to the host id of the user returned by the session manager. ChatVO, DialogVO and
 * SmsVO input becomes rows keyed by a room id string and a message id, and classifyMedia sorts
 * attachment names into image, audio and other fields. Read paths turn rows back into SmsVO
 * summaries for listing and search, or page through one room for display. The status field's high
 * nibble marks a message as seen, and the loaders set it while reading. EventBus events report an
 * emptied room or a loaded page, and the duplicate-checking writers lock on dao so that the check
 * and the insert happen together.
 */
package app.dao.manager

import app.event.MessageTabEvent
import app.event.TextEvent
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.ChatVO
import com.mirelor.been.DialogVO
import com.mirelor.been.SmsVO
import com.mirelor.greendao.MessageVODao
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * dao backs every query, and contactSessionDao is used only to look up sender display names in
 * searchSms and findLatestSms.
 */
class MessageRepository(private val dao: MessageVODao, private val contactSessionDao: ContactManager) {

    /**
     * Monitor taken only by fixMissingFullNumbers; the other synchronized blocks lock dao or this
     * instance instead.
     */
    private val lock = Any()

    // Sorts comma-separated attachment names by file extension into the media, voice or file field.
    private fun classifyMedia(vo: MessageVO, mediaList: String) {
        // Each comma-separated piece is classified separately and appended after a comma to any
        // existing value, so a second call on the same record adds the names again. An empty list
        // still yields one empty item, which takes the no-dot branch.
        for (item in mediaList.split(",")) {
            // Holds the name split at every dot; for "clip.v2.mp3" there are three pieces, and
            // only the last one, "mp3", is taken as the extension.
            val dotIdx = item.split(".")
            if (dotIdx.size > 1) {
                // Locale.ENGLISH keeps uppercasing independent of the device locale, so "jpg"
                // always becomes "JPG" and matches the list below.
                val ext = dotIdx[dotIdx.size - 1].uppercase(Locale.ENGLISH)
                when (ext) {
                    "3GP", "AMR", "BIN", "GSM", "IMY", "MID", "MKV", "MP3",
                    "OTA", "RTX", "WAV", "XMF", "FLAC", "MXMF", "RTTTL", "MATROSKA" ->
                        if (StringUtils.isBlank(vo.voice)) vo.voice = item else vo.voice = vo.voice + "," + item

                    "BMP", "GIF", "JPG", "PNG", "TIF", "JPEG", "TIFF" ->
                        if (StringUtils.isBlank(vo.media)) vo.media = item else vo.media = vo.media + "," + item

                    else ->
                        if (StringUtils.isBlank(vo.unKnownMedia)) vo.unKnownMedia = item else vo.unKnownMedia = vo.unKnownMedia + "," + item
                }
            } else {
                // Names with no dot, such as "recording", go to unKnownMedia, the same as
                // unrecognised extensions.
                if (StringUtils.isBlank(vo.unKnownMedia)) vo.unKnownMedia = item else vo.unKnownMedia = vo.unKnownMedia + "," + item
            }
        }
    }


    /**
     * Reassigns every row with host id from, whichever user is logged in, saving one row at a time
     * without a transaction.
     */
    fun migrateHostId(from: String, to: String) {
        for (vo in dao.queryBuilder().where(MessageVODao.Properties.HostId.eq(from)).build().list()) {
            vo.hostId = to
            dao.update(vo)
        }
    }

    
    /**
     * Points voiceLocal paths that contain the app directory path at the external files directory
     * instead. The like pattern matches that directory anywhere in the path.
     */
    fun rebaseVoicePaths() {
        for (vo in dao.queryBuilder()
            .where(MessageVODao.Properties.VoiceLocal.like("%" + StringUtils.getAppDirectoryPath() + "%"))
            .build().list()) {
            LogUtils.t("item1 $vo")
            val oldPath = vo.voiceLocal
            // The replace is case-sensitive and swaps every occurrence, and a separator is
            // appended after the external directory path.
            vo.voiceLocal = oldPath.replace(StringUtils.getAppDirectoryPath(), StringUtils.getExternalFilesDir2().path + File.separator, false)
            LogUtils.t("item2 $vo")
            dao.update(vo)
        }
    }


    /**
     * Blanks only the local media path; media, voice and unKnownMedia are left as they are.
     */
    fun clearMedia(id: String) {
        val item = dao.load(id)
        item.mediaLocal = ""
        dao.update(item)
    }

    /**
     * Deletes one message and, if the current user has no rows left in its room, posts a TextEvent
     * carrying that room id.
     */
    fun deleteMessage(id: String) {
        val item = dao.load(id)
        try {
            dao.delete(item)
            // This runs after the delete, so the count excludes the removed row; item.roomId is
            // still read from the in-memory entity.
            val remaining = dao.queryBuilder()
                .where(
                    MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId),
                    MessageVODao.Properties.RoomId.eq(item.roomId)
                )
                .build().list()
            if (remaining.isEmpty())
                EventBus.getDefault().post(TextEvent(item.roomId))
        } catch (e: NullPointerException) {
            // Only NullPointerException is caught and logged here; any other exception propagates
            // to the caller.
            LogUtils.k("This record does not exist")
        }
    }

    /**
     * Deletes the current user's rows in the room from + type + to, the same concatenation
     * createMessage uses. For example, "+1555", "_SMS_" and "+1777" give the room
     * "+1555_SMS_+1777".
     */
    fun deleteConversation(from: String, to: String, type: String) {
        val records = dao.queryBuilder()
            .where(
                MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId),
                MessageVODao.Properties.RoomId.eq("$from$type$to")
            ).build().list()
        if (!records.isNullOrEmpty()) {
            // Rows are deleted one by one, so a failure part way through leaves the earlier
            // deletions in place.
            for (vo in records) dao.delete(vo)
        }
    }

    /**
     * Builds one SmsVO per matching conversation. It walks the user's rows sorted by room and then
     * newest first, so the first row kept supplies the summary, and later rows whose SmsVO equals
     * a kept one only add to its unread count.
     */
    fun searchSms(key: String): List<SmsVO> {
        val visible = ArrayList<SmsVO>()
        val rows = dao.queryBuilder()
            .where(MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId))
            .orderDesc(MessageVODao.Properties.RoomId, MessageVODao.Properties.TimeStamp)
            .build().list()
        // Read once before the loop and set to true at the end, so the Team rewrite below runs
        // only on calls made while the flag is false.
        val teamHidden = UserSettingsStore.isTeamMessagesHidden()

        for (vo in rows) {
            val sms = SmsVO()
            sms.to = "${vo.toTelCode}${vo.toNumber}"
            sms.from = "${vo.fromTelCode}${vo.fromNumber}"
            sms.isFree = vo.isFree

            when {
                !teamHidden -> {
                    // The system flag is saved to the row, so later calls still see it after the
                    // setting turns the rewrite off.
                    if (vo.fromNumber.contains("Team")) {
                        vo.isFromSystem = true; dao.update(vo)
                        sms.isSystemNotice = "YES"
                    } else {
                        sms.isSystemNotice = if (vo.isFromSystem) "YES" else "NO"
                    }
                }
                else -> sms.isSystemNotice = if (vo.isFromSystem) "YES" else "NO"
            }

            // A status whose high nibble is zero counts as a new message.
            if (vo.status and 0xF0 == 0) {
                // Counts add up only once an equal SmsVO is already in visible. Unseen rows
                // handled before that point are not added to the entry that is kept later.
                if (visible.contains(sms)) visible[visible.indexOf(sms)].newMessageCount += 1
                else sms.newMessageCount += 1
            }
            // Rows already represented skip the rest of the summary building and the key match.
            if (visible.contains(sms)) continue

            // System messages show the app name followed by its pro suffix instead of a contact
            // lookup.
            sms.contactName = if (vo.isFromSystem) "${ResourceHelper.getString2(R.string.app_name)} ${ResourceHelper.getString2(R.string.app_name_pro)}"
            else contactSessionDao.getContactName(vo.fromTelCode, vo.fromNumber)
            sms.date = StringUtils.formatDateTime(vo.timeStamp)
            sms.fromTelCode = vo.fromTelCode; sms.fromPhone = vo.fromNumber
            sms.otherFullNumber = vo.otherFullNumber; sms.toTelCode = vo.toTelCode
            sms.toPhone = vo.toNumber; sms.ownFullNumber = vo.ownFullNumber
            sms.highlightTarget = vo.highlightTarget; sms.highlightText = vo.highlightText

            // Preview priority: the voicemail label, then the content, then an MMS label for
            // non-free rows without text, and otherwise the free-SMS label.
            sms.text = when {
                vo.isVoiceMail -> "[${ResourceHelper.getString2(R.string.voicemail)}]"
                !StringUtils.isBlank(vo.content) -> vo.content
                !vo.isFree -> "[${ResourceHelper.getString2(R.string.mms)}]"
                else -> "[${ResourceHelper.getString2(R.string.sent_using_wetalk_free_sms)}]"
            }

            // Text and contact name match by case-insensitive prefix, while the from and to
            // numbers match by case-sensitive substring. An empty key matches every row.
            if (sms.text.startsWith(key, true)
                || sms.contactName.startsWith(key, true)
                || sms.from.contains(key)
                || sms.to.contains(key)
            ) visible.add(sms)
        }
        // Set after every search, whether or not any row was rewritten.
        UserSettingsStore.setTeamMessagesHidden(true)
        return visible
    }
    /**
     * Returns one page of 20 rows of the room, newest first, or the whole room when pageIndex is
     * -1. Every other pageIndex also posts a MessageTabEvent.
     */
    fun loadMessages(chatRoomId: String, pageIndex: Int, keepUnread: Boolean): List<MessageVO> {
        var results: MutableList<MessageVO>
        // Locked on dao, the same monitor as the save methods, so status updates and reads do not
        // interleave with their writes.
        synchronized(dao) {
            val query = dao.queryBuilder()
                .where(
                    MessageVODao.Properties.RoomId.eq(chatRoomId),
                    MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId)
                )
                .orderDesc(MessageVODao.Properties.TimeStamp)
            if (pageIndex != -1) {
                // Only page 0 or -2 touches the newest 150 rows. A zero high nibble gets bit 0x10,
                // and unless keepUnread is set, a low nibble of 1 becomes exactly 2. For example,
                // status 1 becomes 0x11 and then 2, which has a zero high nibble and is counted by
                // countPending.
                if (pageIndex == -2 || pageIndex == 0) {
                    for (msg in query.limit(150).list()) {
                        if (msg.status and 0xF0 == 0) {
                            msg.status = msg.status or 0x10
                            dao.update(msg)
                        }
                        if (!keepUnread && msg.status and 0xF == 1) {
                            msg.status = 2
                            dao.update(msg)
                        }
                    }
                }
                pageIndex.let { page ->
                    val offset = (if (page < 0) 0 else page) * 20
                    results = query.offset(offset).limit(20).list()
                }
                LogUtils.t(results.size)
                EventBus.getDefault().post(MessageTabEvent())
            } else {
                // -1 returns the entire room without changing statuses or posting an event.
                results = query.build().list()
            }
        }
        return results
    }

    /**
     * Returns the message at position in the room, newest first, and sets bit 0x10 if its high
     * nibble was zero. Returns null when position is at or past the end. The whole room is loaded
     * to reach one row.
     */
    fun getMessageAt(roomId: String, position: Int): MessageVO? {
        val messages = dao.queryBuilder()
            .where(
                MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId),
                MessageVODao.Properties.RoomId.eq(roomId)
            )
            .orderDesc(MessageVODao.Properties.TimeStamp)
            .list()
        if (messages.size > position) {
            val msg = messages[position]
            if (msg.status and 0xF0 == 0) {
                msg.status = msg.status or 0x10
                dao.update(msg)
            }
            return msg
        }
        return null
    }

    /**
     * Returns the time of the newest row in the room with a nonzero high nibble, formatted by
     * formatDateTime and then converted by toUtcTime. Returns an empty string when no row
     * qualifies.
     */
    fun getSentTimeText(s: SmsVO): String {
        val messages = dao.queryBuilder()
            .where(
                MessageVODao.Properties.RoomId.eq(s.getRoomId()),
                MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId)
            )
            .orderDesc(MessageVODao.Properties.TimeStamp)
            .build().list()
        for (msg in messages) {
            if (msg.status and 0xF0 > 0) {
                return StringUtils.toUtcTime(StringUtils.formatDateTime(msg.timeStamp))
            }
        }
        return ""
    }

    /**
     * Year and month of the room's oldest row, as a four-digit year, a dash and a two-digit month.
     * Locale.US fixes the digits, and the formatter uses the device's default time zone. Returns
     * an empty string for an empty room.
     */
    fun getFirstMonth(roomId: String): String {
        val firstMessages = dao.queryBuilder()
            .where(
                MessageVODao.Properties.RoomId.eq(roomId),
                MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId)
            )
            .orderAsc(MessageVODao.Properties.TimeStamp)
            .limit(1).build().list()
        return if (!firstMessages.isNullOrEmpty())
            SimpleDateFormat("yyyy-MM", Locale.US).format(Date(firstMessages[0].timeStamp))
        else ""
    }

    /**
     * Both where calls must hold, and only a status of exactly 2 counts, so 18 (0x12) is excluded.
     * Every matching row is loaded just to take the size.
     */
    fun countPending(): Int {
        return dao.queryBuilder()
            .where(MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId))
            .where(MessageVODao.Properties.Status.eq(2))
            .build().list().size
    }

    /**
     * Summarizes the first row between the two full numbers for the current user. Rows are sorted
     * by room descending and then newest first, so across several rooms it takes the newest row of
     * the highest room id. Returns null when there is none.
     */
    fun findLatestSms(fromNumber: String, toNumber: String): SmsVO? {
        val rows = dao.queryBuilder()
            .where(
                MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId),
                MessageVODao.Properties.OwnFullNumber.eq(fromNumber),
                MessageVODao.Properties.OtherFullNumber.eq(toNumber)
            )
            .orderDesc(MessageVODao.Properties.RoomId, MessageVODao.Properties.TimeStamp)
            .build().list()
        if (rows.size == 0) return null
        val vo = rows[0]
        val sms = SmsVO()
        // The direction is taken from isMySelf, because the from and to fields always hold the
        // other party and the own number respectively.
        sms.direction = if (vo.isMySelf) "out" else "in"
        sms.isSystemNotice = if (vo.isFromSystem) "YES" else "NO"
        sms.from = vo.fromNumber
        sms.to = vo.toNumber
        // Unlike searchSms, a system message shows only the pro suffix string here.
        sms.contactName = if (vo.isFromSystem) ResourceHelper.getString2(R.string.app_name_pro)
        else contactSessionDao.getContactName(vo.fromTelCode, vo.fromNumber)
        // Joins image and audio names with a comma and drops whichever is blank; unKnownMedia is
        // never included.
        sms.media = when {
            StringUtils.isBlank(vo.media) && StringUtils.isBlank(vo.voice) -> ""
            StringUtils.isBlank(vo.media) && !StringUtils.isBlank(vo.voice) -> vo.voice
            !StringUtils.isBlank(vo.media) && StringUtils.isBlank(vo.voice) -> vo.media
            else -> "${vo.media},${vo.voice}"
        }
        sms.date = StringUtils.formatDateTime(vo.timeStamp)
        sms.fromTelCode = vo.fromTelCode; sms.fromPhone = vo.fromNumber
        sms.otherFullNumber = vo.otherFullNumber; sms.toTelCode = vo.toTelCode
        sms.toPhone = vo.toNumber; sms.ownFullNumber = vo.ownFullNumber
        sms.type = vo.msgType; sms.isFree = vo.isFree
        return sms
    }

    /**
     * Inserts a ChatVO once per room, id and user. A stored message is left unchanged even if the
     * incoming text or media differ.
     */
    fun saveChatMessage(c: ChatVO) {
        synchronized(dao) {
            val outbound = c.direction == "out"
            // The other party comes first: other "+1"/"555" with own "+1"/"777" gives
            // "+1555_SMS_+1777".
            val threadKey = "${c.otherTelCode}${c.otherNumber}_SMS_${c.ownTelCode}${c.ownNumber}"
            val duplicate = dao.queryBuilder()
                .where(
                    MessageVODao.Properties.RoomId.eq(threadKey),
                    MessageVODao.Properties.Id.eq(c.smsId),
                    MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId)
                ).build().unique()
            if (duplicate == null) {
                val record = MessageVO()
                record.id = c.smsId
                record.isMySelf = outbound
                record.roomId = threadKey
                // The other party goes into the from fields and the own number into the to fields
                // whatever the direction; isMySelf alone records the sender.
                record.fromTelCode = c.otherTelCode
                record.fromNumber = c.otherNumber
                record.otherFullNumber = c.otherFullNumber
                record.toTelCode = c.ownTelCode
                record.toNumber = c.ownNumber
                record.ownFullNumber = c.ownFullNumber
                record.isFromSystem = c.otherFullNumber.contains("Team")
                record.content = c.text
                classifyMedia(record, c.media)
                record.hostId = PingMeApplication.mApp.userSessionManager.queryUser().hostId
                record.isFree = false
                // 18 is 0x12, whose nonzero high nibble makes loadMessages and searchSms treat the
                // row as already seen.
                record.status = 18
                // c.date is UTC text, converted to local time and then to milliseconds.
                record.timeStamp = StringUtils.toMillis(StringUtils.utcToLocalTime(c.date))
                record.isVoiceMail = "voicemail" == c.type
                dao.insertOrReplace(record)
            }
        }
    }

    /**
     * Inserts a DialogVO message, or rewrites the stored one when its content or highlightTarget
     * differs from the incoming values. Returns the written record, or null when the row exists
     * and is unchanged.
     */
    fun saveDialogMessage(item: DialogVO, ownTelCode: String, ownNumber: String, ownFullNumber: String, otherTelCode: String, otherNumber: String, otherFullNumber: String): MessageVO? {
        synchronized(dao) {
            val outbound = item.direction == "out"
            val threadKey = "${otherTelCode}${otherNumber}_SMS_${ownTelCode}${ownNumber}"
            LogUtils.w(item)
            LogUtils.w(dao.queryBuilder().where(MessageVODao.Properties.RoomId.eq(threadKey), MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId)).build().list())
            val exists = dao.queryBuilder()
                .where(MessageVODao.Properties.RoomId.eq(threadKey), MessageVODao.Properties.Id.eq(item.smsId),
                    MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId))
                .build().list().size != 0
            LogUtils.w(exists)
            // notEq becomes an SQL inequality, which never matches a NULL column, so a stored null
            // content does not count as a change.
            val imgMediaChanged = dao.queryBuilder()
                .where(MessageVODao.Properties.RoomId.eq(threadKey), MessageVODao.Properties.Id.eq(item.smsId), MessageVODao.Properties.Content.notEq(item.text),
                    MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId))
                .build().list().size != 0
            LogUtils.w(imgMediaChanged)
            val speechChanged = dao.queryBuilder()
                .where(MessageVODao.Properties.RoomId.eq(threadKey), MessageVODao.Properties.Id.eq(item.smsId), MessageVODao.Properties.HighlightTarget.notEq(item.highlightTarget),
                    MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId))
                .build().list().size != 0
            LogUtils.w(speechChanged)
            // A new or changed message is rebuilt from the incoming values. For an existing id,
            // the fields this method does not receive are then copied from the stored row so that
            // insertOrReplace does not blank them.
            if (!exists || imgMediaChanged || speechChanged) {
                val record = MessageVO()
                record.id = item.smsId
                record.isMySelf = outbound
                record.roomId = threadKey
                record.fromTelCode = otherTelCode
                record.fromNumber = otherNumber
                record.otherFullNumber = otherFullNumber
                record.toTelCode = ownTelCode
                record.toNumber = ownNumber
                record.ownFullNumber = ownFullNumber
                record.isFromSystem = ("YES" == item.isSystemNotice)
                record.content = item.text
                classifyMedia(record, item.media)
                record.hostId = PingMeApplication.mApp.userSessionManager.queryUser().hostId
                record.isFree = false
                record.status = 18
                record.timeStamp = StringUtils.toMillis(StringUtils.utcToLocalTime(item.date))
                record.highlightText = item.highlightText
                record.highlightTarget = item.highlightTarget
                if (exists) {
                    // Loaded by id alone, without checking room or host.
                    val old = dao.load(item.smsId)
                    record.speech = old.speech; record.voiceLocal = old.voiceLocal; record.mediaLocal = old.mediaLocal
                    record.isVoiceMail = old.isVoiceMail; record.msgType = old.msgType
                    // Keeping old.status means an edit leaves the seen and pending state as it was
                    // instead of resetting it to 18.
                    record.hidden = old.hidden; record.status = old.status
                }
                LogUtils.w(record)
                dao.insertOrReplace(record)
                return record
            }
        }
        return null
    }

    @Synchronized
    fun createMessage(smsId: Long, type: String, fromTelCode: String, fromNumber: String, otherFullNumber: String, toTelCode: String, toNumber: String, ownFullNumber: String, timeStamp: Long, text: String, media: String, isFree: Boolean, isOut: Boolean, status: Int, isTeam: Boolean, hidden: Boolean, msgType: String, highlightText: String, highlightTarget: String): MessageVO {

        synchronized(dao) {
            val record = MessageVO()
            // type is placed unchanged between the two numbers, so "+1", "555", "_SMS_", "+1",
            // "777" gives "+1555_SMS_+1777", the same form saveChatMessage builds.
            record.roomId = "$fromTelCode$fromNumber$type$toTelCode$toNumber"
            record.fromNumber = fromNumber; record.fromTelCode = fromTelCode
            record.otherFullNumber = otherFullNumber; record.toNumber = toNumber

            // -1 asks for a generated id; any other value is used as given.
            if (smsId != -1L) {
                record.id = smsId.toString()
            } else {
                // Take the first unused id counting up from the current time.
                var uniqueId = StringUtils.toMillis(StringUtils.getUtcTimestamp())
                // If ids T and T+1 already exist, the loop stops at T+2. The dao lock stops
                // insertMessageWithMedia from picking the same id at the same moment.
                while (dao.queryBuilder().where(MessageVODao.Properties.Id.eq(uniqueId)).build().unique() != null) uniqueId++
                record.id = uniqueId.toString()
            }

            record.toTelCode = toTelCode; record.ownFullNumber = ownFullNumber
            record.timeStamp = timeStamp; record.content = text; record.mediaLocal = media
            record.hostId = PingMeApplication.mApp.userSessionManager.queryUser().hostId
            record.isFree = isFree; record.status = status; record.isMySelf = isOut
            record.isFromSystem = isTeam; record.hidden = hidden; record.msgType = msgType
            record.highlightText = highlightText; record.highlightTarget = highlightTarget
            // Unlike insertOrReplace, insert does not overwrite, so a caller-supplied smsId that
            // is already stored makes this call fail.
            dao.insert(record)
            LogUtils.w(record)
            return record
        }
    }

    /**
     * Delegates with an empty media string, so mediaLocal is stored blank.
     */
    fun createMessageWithoutMedia(smsId: Long, type: String, fromTelCode: String, fromNumber: String, otherFullNumber: String, toTelCode: String, toNumber: String, ownFullNumber: String, timeStamp: Long, text: String, isFree: Boolean, isOut: Boolean, status: Int, isTeam: Boolean, hidden: Boolean, msgType: String, highlightText: String, highlightTarget: String): MessageVO {
        return createMessage(smsId, type, fromTelCode, fromNumber, otherFullNumber, toTelCode, toNumber, ownFullNumber, timeStamp, text, "", isFree, isOut, status, isTeam, hidden, msgType, highlightText, highlightTarget)
    }

    /**
     * Builds the record like createMessage, except that media is split by classifyMedia into
     * media, voice and unKnownMedia instead of going into mediaLocal.
     */
    @Synchronized
    fun insertMessageWithMedia(smsId: Long, type: String, fromTelCode: String, fromNumber: String, otherFullNumber: String, toTelCode: String, toNumber: String, ownFullNumber: String, timeStamp: Long, text: String, media: String, isFree: Boolean, isOut: Boolean, status: Int, isTeam: Boolean, hidden: Boolean, msgType: String, highlightText: String, highlightTarget: String): MessageVO {

        synchronized(dao) {
            val record = MessageVO()
            record.roomId = "$fromTelCode$fromNumber$type$toTelCode$toNumber"
            record.fromNumber = fromNumber; record.fromTelCode = fromTelCode
            record.otherFullNumber = otherFullNumber; record.toNumber = toNumber

            if (smsId != -1L) {
                record.id = smsId.toString()
            } else {
                // Take the first unused id counting up from the current time.
                var uniqueId = StringUtils.toMillis(StringUtils.getUtcTimestamp())
                while (dao.queryBuilder().where(MessageVODao.Properties.Id.eq(uniqueId)).build().unique() != null) uniqueId++
                record.id = uniqueId.toString()
            }

            record.toTelCode = toTelCode; record.ownFullNumber = ownFullNumber
            record.timeStamp = timeStamp; record.content = text
            classifyMedia(record, media)
            record.hostId = PingMeApplication.mApp.userSessionManager.queryUser().hostId
            record.isMySelf = isOut; record.status = status; record.isFree = isFree
            record.isFromSystem = isTeam; record.hidden = hidden; record.msgType = msgType
            record.highlightText = highlightText; record.highlightTarget = highlightTarget
            dao.insert(record)
            return record
        }
    }

    /**
     * Stores an SmsVO once per room, user and id. For an id already stored, it refreshes only the
     * system flag and the highlight fields.
     */
    fun saveIncomingSms(s: SmsVO, readTime: String) {
        synchronized(dao) {
            val outbound = s.direction == "out"
            val roomId = s.getRoomId()
            val duplicate = dao.queryBuilder()
                .where(MessageVODao.Properties.RoomId.eq(roomId), MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId),
                    MessageVODao.Properties.Id.eq(s.smsId))
                .build().unique()
            if (duplicate == null) {
                val record = MessageVO()
                record.id = s.smsId
                record.isMySelf = outbound
                record.roomId = roomId
                record.isVoiceMail = ("voicemail" == s.type)

                // Normalizes the parties so that the other one is always in the from fields: an
                // outbound SMS's to side is the other party, so from and to are swapped.
                if (outbound) {
                    record.fromTelCode = s.toTelCode; record.fromNumber = s.toPhone
                    record.otherFullNumber = s.to; record.toTelCode = s.fromTelCode
                    record.toNumber = s.fromPhone; record.ownFullNumber = s.from
                } else {
                    record.fromTelCode = s.fromTelCode; record.fromNumber = s.fromPhone
                    record.otherFullNumber = s.from; record.toTelCode = s.toTelCode
                    record.toNumber = s.toPhone; record.ownFullNumber = s.to
                }

                record.content = s.text
                classifyMedia(record, s.media)
                record.hostId = PingMeApplication.mApp.userSessionManager.queryUser().hostId
                record.isFree = false
                // The dates are compared as strings. A message dated before readTime gets 18
                // (seen), and one at or after it gets 2, which countPending counts.
                record.status = if (s.date < readTime) 18 else 2
                record.timeStamp = StringUtils.toMillis(StringUtils.utcToLocalTime(s.date))
                // Marked as system when the server flags it or when the other full number contains
                // "Team".
                record.isFromSystem = (s.isSystemNotice == "YES"
                    || record.otherFullNumber.contains("Team")
                )
                record.highlightTarget = s.highlightTarget
                record.highlightText = s.highlightText
                LogUtils.w(record)
                dao.insertOrReplace(record)
            } else {
                // Reads the same row the duplicate check found and updates it in place, leaving
                // content, media and status unchanged.
                val existing = dao.queryBuilder()
                    .where(MessageVODao.Properties.RoomId.eq(roomId), MessageVODao.Properties.HostId.eq(PingMeApplication.mApp.userSessionManager.queryUser().hostId),
                        MessageVODao.Properties.Id.eq(s.smsId))
                    .build().unique()
                LogUtils.w(existing)
                existing.isFromSystem = (s.isSystemNotice == "YES"
                    || existing.otherFullNumber.contains("Team")
                )
                existing.highlightTarget = s.highlightTarget
                existing.highlightText = s.highlightText
                LogUtils.w(existing)
                dao.update(existing)
            }
        }
    }

    /**
     * Fills rows of every user whose otherFullNumber is null or empty by joining the split code
     * and number fields, and overwrites ownFullNumber the same way. For example, toTelCode "+1"
     * and toNumber "777" give "+1777".
     */
    fun fixMissingFullNumbers() {
        synchronized(lock) {
            val damaged = dao.queryBuilder()
                .whereOr(MessageVODao.Properties.OtherFullNumber.isNull(), MessageVODao.Properties.OtherFullNumber.eq(""))
                .list()
            for (record in damaged) {
                record.ownFullNumber = "${record.toTelCode}${record.toNumber}"
                record.otherFullNumber = "${record.fromTelCode}${record.fromNumber}"
                LogUtils.w(record)
            }
            // All changed rows are written in a single transaction.
            dao.updateInTx(damaged)
            // detachAll clears the dao's identity scope, so later loads read fresh rows instead of
            // cached entities.
            dao.detachAll()
        }
    }
    /**
     * Overwrites the whole status, both nibbles, looking up the row by id with no host check. If
     * the id is not found, load returns null and the assignment throws.
     */
    fun setMessageStatus(id: String, status: Int) {
        val item = dao.load(id)
        item.status = status
        dao.update(item)
    }
    fun setMessageStatusAndTime(id: String, status: Int, time: String) {
        val item = dao.load(id)
        item.status = status
        // time is UTC text converted to local milliseconds, as in the save methods.
        item.timeStamp = StringUtils.toMillis(StringUtils.utcToLocalTime(time))
        dao.update(item)
    }
    fun setMediaUrl(id: String, url: String) {
        val item = dao.load(id)
        // Replaces the whole media field, including any comma-joined list that classifyMedia
        // built.
        item.media = url
        dao.update(item)
    }

    /**
     * Records text as the transcript for audio url in each of the user's rows whose voice field
     * contains url. speech holds entries joined by one separator string, and each entry is a url
     * and its text joined by a second separator.
     */
    fun updateSpeechText(url: String, text: String) {
        val hostId = PingMeApplication.mApp.userSessionManager.queryUser().hostId
        val results = dao.queryBuilder()
            .where(MessageVODao.Properties.HostId.eq(hostId), MessageVODao.Properties.Voice.like("%$url%"))
            .build().list()
        for (record in results) {
            // When url already has an entry, only that entry's text is replaced and the other
            // entries are copied unchanged.
            if (record.speech.contains(url)) {
                val entries = record.speech.split("<->:#@#@^@#@#:<->")
                val sb = StringBuffer()
                for (i in entries.indices) {
                    if (i != 0) sb.append("<->:#@#@^@#@#:<->")
                    if (entries[i].contains(url))
                        // Keeps the part before the first url/text separator and appends the new
                        // text. Entries "A|old" and "B|x" with url A become "A|new" and "B|x";
                        // every entry containing url is rewritten.
                        sb.append(entries[i].split("<->:#@#@#:<->")[0] + "<->:#@#@#:<->" + text)
                    else
                        sb.append(entries[i])
                }
                record.speech = sb.toString()
            } else {
                // Otherwise a new url entry is added: it becomes the whole field when speech is
                // blank and is appended after the entry separator if not.
                if (StringUtils.isBlank(record.speech))
                    record.speech = url + "<->:#@#@#:<->" + text
                else
                    record.speech += "<->:#@#@^@#@#:<->" + url + "<->:#@#@#:<->" + text
            }
            dao.update(record)
        }
    }
    /** The read time of the sms's room: the last sync date, before which its messages count as seen. */
    fun insertChatRoom(s: SmsVO): String = UserSettingsStore.myLastUpDataSmsListDate

    companion object {

    }
}
