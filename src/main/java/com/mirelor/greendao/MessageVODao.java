/*
 * Maps MessageVO objects to rows of the Message_Session table through greenDAO's AbstractDao,
 * keyed by a String held in the ID column rather than by an SQLite row id. createTable and
 * dropTable manage the schema. The two bindValues overloads copy all 25 fields into statement
 * parameters, and readKey and both readEntity methods rebuild keys and entities from cursor rows.
 * A column's Properties ordinal, CREATE TABLE position, bind index (ordinal + 1) and cursor offset
 * must stay aligned. Four text columns are NOT NULL and are bound and read without null checks.
 */
package com.mirelor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirelor.greendao.entry.MessageVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import v6.DaoSession;

public class MessageVODao extends AbstractDao<MessageVO, String> {

    /**
     * The CREATE and DROP statements repeat this name as a literal instead of using the constant,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "Message_Session";

    /**
     * Properties of entity MessageVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the primary key, as the fourth argument true marks it, but it is a TEXT column
         * whose value must come from the entity rather than be generated.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        /**
         * Booleans declared as primitives have no null state and map to INTEGER NOT NULL columns
         * holding 0 or 1.
         */
        public final static Property IsMySelf = new Property(2, boolean.class, "isMySelf", false, "IS_MY_SELF");
        public final static Property IsFree = new Property(3, boolean.class, "isFree", false, "IS_FREE");
        public final static Property FromNumber = new Property(4, String.class, "fromNumber", false, "FROM_NUMBER");
        public final static Property FromTelCode = new Property(5, String.class, "fromTelCode", false, "FROM_TEL_CODE");
        public final static Property OtherFullNumber = new Property(6, String.class, "otherFullNumber", false, "OTHER_FULL_NUMBER");
        public final static Property ToNumber = new Property(7, String.class, "toNumber", false, "TO_NUMBER");
        public final static Property ToTelCode = new Property(8, String.class, "toTelCode", false, "TO_TEL_CODE");
        public final static Property OwnFullNumber = new Property(9, String.class, "ownFullNumber", false, "OWN_FULL_NUMBER");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        /**
         * TimeStamp is a boxed Long, so unlike the primitive status it can be absent and is stored
         * in a nullable INTEGER column.
         */
        public final static Property TimeStamp = new Property(11, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property HostId = new Property(13, String.class, "hostId", false, "HOST_ID");
        public final static Property Media = new Property(14, String.class, "media", false, "MEDIA");
        public final static Property Voice = new Property(15, String.class, "voice", false, "VOICE");
        public final static Property IsFromSystem = new Property(16, boolean.class, "isFromSystem", false, "IS_FROM_SYSTEM");
        /**
         * HighlightTarget, HighlightText, UnKnownMedia and Speech are the Strings whose columns
         * are declared NOT NULL; the other text fields allow NULL.
         */
        public final static Property HighlightTarget = new Property(17, String.class, "highlightTarget", false, "HIGHLIGHT_TARGET");
        public final static Property HighlightText = new Property(18, String.class, "highlightText", false, "HIGHLIGHT_TEXT");
        public final static Property MediaLocal = new Property(19, String.class, "mediaLocal", false, "MEDIA_LOCAL");
        public final static Property VoiceLocal = new Property(20, String.class, "voiceLocal", false, "VOICE_LOCAL");
        public final static Property IsVoiceMail = new Property(21, boolean.class, "isVoiceMail", false, "IS_VOICE_MAIL");
        public final static Property MsgType = new Property(22, String.class, "msgType", false, "MSG_TYPE");
        public final static Property UnKnownMedia = new Property(23, String.class, "unKnownMedia", false, "UN_KNOWN_MEDIA");
        /**
         * Speech, at ordinal 24, is the last of the 25 properties: it is bound as parameter 25 and
         * read at offset + 24.
         */
        public final static Property Speech = new Property(24, String.class, "speech", false, "SPEECH");
    }


    /**
     * Only forwards the config and session to the base class; this DAO keeps no state of its own.
     */
    public MessageVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, SQLite raises an
        // error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so inserting a row whose id was left unbound fails the
        // NOT NULL constraint instead of getting a generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"Message_Session\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"IS_MY_SELF\" INTEGER NOT NULL ," + // 2: isMySelf
                "\"IS_FREE\" INTEGER NOT NULL ," + // 3: isFree
                "\"FROM_NUMBER\" TEXT," + // 4: fromNumber
                "\"FROM_TEL_CODE\" TEXT," + // 5: fromTelCode
                "\"OTHER_FULL_NUMBER\" TEXT," + // 6: otherFullNumber
                "\"TO_NUMBER\" TEXT," + // 7: toNumber
                "\"TO_TEL_CODE\" TEXT," + // 8: toTelCode
                "\"OWN_FULL_NUMBER\" TEXT," + // 9: ownFullNumber
                "\"CONTENT\" TEXT," + // 10: content
                "\"TIME_STAMP\" INTEGER," + // 11: timeStamp
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"HOST_ID\" TEXT," + // 13: hostId
                "\"MEDIA\" TEXT," + // 14: media
                "\"VOICE\" TEXT," + // 15: voice
                "\"IS_FROM_SYSTEM\" INTEGER NOT NULL ," + // 16: isFromSystem
                "\"HIGHLIGHT_TARGET\" TEXT NOT NULL ," + // 17: highlightTarget
                "\"HIGHLIGHT_TEXT\" TEXT NOT NULL ," + // 18: highlightText
                "\"MEDIA_LOCAL\" TEXT," + // 19: mediaLocal
                "\"VOICE_LOCAL\" TEXT," + // 20: voiceLocal
                "\"IS_VOICE_MAIL\" INTEGER NOT NULL ," + // 21: isVoiceMail
                "\"MSG_TYPE\" TEXT," + // 22: msgType
                "\"UN_KNOWN_MEDIA\" TEXT NOT NULL ," + // 23: unKnownMedia
                "\"SPEECH\" TEXT NOT NULL );"); // 24: speech
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Message_Session\"";
        db.execSQL(sql);
    }

    /**
     * Binds values for Android's SQLiteStatement. The overload below repeats the same steps for
     * greenDAO's DatabaseStatement, so any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageVO entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is written
        // as NULL instead of keeping the value bound for a previous entity on the same statement.
        stmt.clearBindings();
 
        // A null id is simply left unbound, and the insert then fails on the NOT NULL primary key,
        // so an id has to be set before inserting.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        // The flags are always bound, true as 1 and false as 0, to match their NOT NULL columns.
        stmt.bindLong(3, entity.isMySelf() ? 1l: 0l);
        stmt.bindLong(4, entity.isFree() ? 1l: 0l);
 
        String fromNumber = entity.getFromNumber();
        if (fromNumber != null) {
            stmt.bindString(5, fromNumber);
        }
 
        String fromTelCode = entity.getFromTelCode();
        if (fromTelCode != null) {
            stmt.bindString(6, fromTelCode);
        }
 
        String otherFullNumber = entity.getOtherFullNumber();
        if (otherFullNumber != null) {
            stmt.bindString(7, otherFullNumber);
        }
 
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(8, toNumber);
        }
 
        String toTelCode = entity.getToTelCode();
        if (toTelCode != null) {
            stmt.bindString(9, toTelCode);
        }
 
        String ownFullNumber = entity.getOwnFullNumber();
        if (ownFullNumber != null) {
            stmt.bindString(10, ownFullNumber);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        // A null timeStamp leaves parameter 12 as NULL, and readEntity turns that back into null
        // rather than 0.
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(12, timeStamp);
        }
        // status is an int, widened to long for binding, and it is always written because STATUS
        // is NOT NULL.
        stmt.bindLong(13, entity.getStatus());
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(14, hostId);
        }
 
        String media = entity.getMedia();
        if (media != null) {
            stmt.bindString(15, media);
        }
 
        String voice = entity.getVoice();
        if (voice != null) {
            stmt.bindString(16, voice);
        }
        stmt.bindLong(17, entity.isFromSystem() ? 1l: 0l);
        // These two are bound without a null check. Android's SQLiteStatement.bindString rejects a
        // null value with an IllegalArgumentException, so getHighlightTarget and getHighlightText
        // must return non-null strings.
        stmt.bindString(18, entity.getHighlightTarget());
        stmt.bindString(19, entity.getHighlightText());
 
        String mediaLocal = entity.getMediaLocal();
        if (mediaLocal != null) {
            stmt.bindString(20, mediaLocal);
        }
 
        String voiceLocal = entity.getVoiceLocal();
        if (voiceLocal != null) {
            stmt.bindString(21, voiceLocal);
        }
        stmt.bindLong(22, entity.isVoiceMail() ? 1l: 0l);
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(23, msgType);
        }
        // The same rule holds for unKnownMedia and speech: they are bound unconditionally into NOT
        // NULL columns, so both must be non-null.
        stmt.bindString(24, entity.getUnKnownMedia());
        stmt.bindString(25, entity.getSpeech());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageVO entity) {
        // Mirrors the SQLiteStatement overload index for index. The four fields bound without
        // checks still target NOT NULL columns.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        stmt.bindLong(3, entity.isMySelf() ? 1l: 0l);
        stmt.bindLong(4, entity.isFree() ? 1l: 0l);
 
        String fromNumber = entity.getFromNumber();
        if (fromNumber != null) {
            stmt.bindString(5, fromNumber);
        }
 
        String fromTelCode = entity.getFromTelCode();
        if (fromTelCode != null) {
            stmt.bindString(6, fromTelCode);
        }
 
        String otherFullNumber = entity.getOtherFullNumber();
        if (otherFullNumber != null) {
            stmt.bindString(7, otherFullNumber);
        }
 
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(8, toNumber);
        }
 
        String toTelCode = entity.getToTelCode();
        if (toTelCode != null) {
            stmt.bindString(9, toTelCode);
        }
 
        String ownFullNumber = entity.getOwnFullNumber();
        if (ownFullNumber != null) {
            stmt.bindString(10, ownFullNumber);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(12, timeStamp);
        }
        stmt.bindLong(13, entity.getStatus());
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(14, hostId);
        }
 
        String media = entity.getMedia();
        if (media != null) {
            stmt.bindString(15, media);
        }
 
        String voice = entity.getVoice();
        if (voice != null) {
            stmt.bindString(16, voice);
        }
        stmt.bindLong(17, entity.isFromSystem() ? 1l: 0l);
        stmt.bindString(18, entity.getHighlightTarget());
        stmt.bindString(19, entity.getHighlightText());
 
        String mediaLocal = entity.getMediaLocal();
        if (mediaLocal != null) {
            stmt.bindString(20, mediaLocal);
        }
 
        String voiceLocal = entity.getVoiceLocal();
        if (voiceLocal != null) {
            stmt.bindString(21, voiceLocal);
        }
        stmt.bindLong(22, entity.isVoiceMail() ? 1l: 0l);
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(23, msgType);
        }
        stmt.bindString(24, entity.getUnKnownMedia());
        stmt.bindString(25, entity.getSpeech());
    }

    /**
     * Reads the String key from the entity's first column. The offset shifts every read when this
     * entity's columns do not start at column 0: with offset 5, ID is read from column 5 and
     * SPEECH from column 29.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
     
    /** @inheritdoc */
    @Override
    public MessageVO readEntity(Cursor cursor, int offset) {
    	// The arguments follow column order exactly, which ties the MessageVO constructor's
    	// parameter order to the Properties ordinals. Flags are read as shorts, so any non-zero
    	// value becomes true. TIME_STAMP is checked with isNull because getLong on a NULL would
    	// give 0.
    	MessageVO entity = new MessageVO( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.getShort(offset + 2) != 0, // isMySelf
            cursor.getShort(offset + 3) != 0, // isFree
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromTelCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // otherFullNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // toNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // toTelCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ownFullNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // timeStamp
            cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // hostId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // media
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // voice
            cursor.getShort(offset + 16) != 0, // isFromSystem
            cursor.getString(offset + 17), // highlightTarget
            cursor.getString(offset + 18), // highlightText
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mediaLocal
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // voiceLocal
            cursor.getShort(offset + 21) != 0, // isVoiceMail
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // msgType
            cursor.getString(offset + 23), // unKnownMedia
            cursor.getString(offset + 24) // speech
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageVO entity, int offset) {
        // Refills an existing instance in place, using the same offsets and conversions as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMySelf(cursor.getShort(offset + 2) != 0);
        entity.setFree(cursor.getShort(offset + 3) != 0);
        entity.setFromNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFromTelCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOtherFullNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToTelCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwnFullNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTimeStamp(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setHostId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMedia(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVoice(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFromSystem(cursor.getShort(offset + 16) != 0);
        // The NOT NULL text columns are read without an isNull check, as in the constructor-based
        // readEntity.
        entity.setHighlightTarget(cursor.getString(offset + 17));
        entity.setHighlightText(cursor.getString(offset + 18));
        entity.setMediaLocal(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVoiceLocal(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setVoiceMail(cursor.getShort(offset + 21) != 0);
        entity.setMsgType(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUnKnownMedia(cursor.getString(offset + 23));
     entity.setSpeech(cursor.getString(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MessageVO entity, long rowId) {
        // rowId is ignored because the TEXT primary key is not the row id; the key is the id
        // already on the entity, which the insert does not change.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MessageVO entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MessageVO entity) {
        // Returns true whenever getId is non-null. It calls getId directly, so it needs a non-null
        // entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks the entity as writable through its setters, which the in-place readEntity relies
        // on.
        return true;
    }
    
}
