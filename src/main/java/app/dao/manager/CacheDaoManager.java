package app.dao.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirelor.been.ChatRoomInfo;
import com.mirelor.been.CountryInfo;
import com.mirelor.been.HandShakingVO;
import com.mirelor.been.LockNumber;
import com.mirelor.been.PurchaseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.mirelor.been.AccountInfo;

/**
 * Caches what the server hands over at the handshake (the account's config) and the ids of push
 * messages already shown, in the private "_cache_dao" preferences file.
 */
public class CacheDaoManager {
    private static final String KEY_HAND_SHAKING = "hand_shaking";
    private static final String KEY_MESSAGE_IDS = "message_ids";
    private static final String KEY_PURCHASES = "purchases";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public CacheDaoManager(Context context) {
        preferences = context.getSharedPreferences("_cache_dao", Context.MODE_PRIVATE);
    }

    public void saveHandShaking(HandShakingVO vo) {
        preferences.edit().putString(KEY_HAND_SHAKING, gson.toJson(vo)).apply();
    }

    /** The last handshake saved, or an empty one before the first. */
    public HandShakingVO getHandShaking() {
        String json = preferences.getString(KEY_HAND_SHAKING, null);
        return json == null ? new HandShakingVO() : gson.fromJson(json, HandShakingVO.class);
    }

    /** True the first time a message id is seen; the id is then kept. */
    public synchronized boolean markIfNew(String messageId) {
        Set<String> ids = new HashSet<>(preferences.getStringSet(KEY_MESSAGE_IDS, new HashSet<String>()));
        boolean added = ids.add(messageId);
        if (added) {
            preferences.edit().putStringSet(KEY_MESSAGE_IDS, ids).apply();
        }
        return added;
    }

    public boolean insertIfAbsent(String messageId) {
        return markIfNew(messageId);
    }

    /** Forgets the handshake, as at sign-out. */
    public void reset() {
        preferences.edit().remove(KEY_HAND_SHAKING).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    private static final String KEY_PHONE_LIST = "phone_list";
    private static final String KEY_BLACK_LIST = "black_list";
    private static final String KEY_CHAT_ROOM = "chat_room_";

    /** The contacts' numbers that have an account, as the server last told. */
    public void savePhoneList(List<String> phones) {
        preferences.edit().putString(KEY_PHONE_LIST, gson.toJson(phones)).apply();
    }

    public List<String> getNumbers() {
        String json = preferences.getString(KEY_PHONE_LIST, null);
        return json == null ? new ArrayList<String>()
                : gson.<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        for (String phone : getNumbers()) {
            accounts.add(new AccountInfo(phone, ""));
        }
        return accounts;
    }

    /** The purchases not yet validated by the server; a change is kept once saved back. */
    public List<PurchaseVO> getPurchases() {
        String json = preferences.getString(KEY_PURCHASES, null);
        return json == null ? new ArrayList<PurchaseVO>()
                : gson.<List<PurchaseVO>>fromJson(json, new TypeToken<ArrayList<PurchaseVO>>() {}.getType());
    }

    public void savePurchases(List<PurchaseVO> purchases) {
        preferences.edit().putString(KEY_PURCHASES, gson.toJson(purchases)).apply();
    }

    /** The blacklist's numbers, as last loaded from the server. */
    public void saveBlackList(List<String> numbers) {
        preferences.edit().putString(KEY_BLACK_LIST, gson.toJson(numbers)).apply();
    }

    public List<String> getSpamNumbers() {
        String json = preferences.getString(KEY_BLACK_LIST, null);
        return json == null ? new ArrayList<String>()
                : gson.<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    /** The cached handshake's parts that the message screens read. */
    public CacheDaoManager getCacheStore() {
        return this;
    }

    public List<String> getMelteRexList() {
        return getHandShaking().getMelteRexList();
    }

    public HashMap<String, List<String>> getSmsTelCodeMap() {
        return getHandShaking().getSmsTelCodeMap();
    }

    /** A chat room's loaded range; an empty one before the room is first saved. */
    public ChatRoomInfo findChatRoomInfo(String roomId) {
        String json = preferences.getString(KEY_CHAT_ROOM + roomId, null);
        return json == null ? new ChatRoomInfo(roomId, "", "") : gson.fromJson(json, ChatRoomInfo.class);
    }

    public void saveChatRoomInfo(ChatRoomInfo info) {
        preferences.edit().putString(KEY_CHAT_ROOM + info.getRoomId(), gson.toJson(info)).apply();
    }

    /** The number last locked for verification codes; an empty one before the first lock. */
    public LockNumber getCurrentLockNumber() {
        String json = preferences.getString(KEY_LOCK_NUMBER, null);
        return json == null ? new LockNumber() : gson.fromJson(json, LockNumber.class);
    }

    public void saveLockNumber(LockNumber number) {
        preferences.edit().putString(KEY_LOCK_NUMBER, gson.toJson(number)).apply();
    }

    private static final String KEY_LOCK_NUMBER = "lock_number";

    /** The countries picked last, newest first; the country lists show them on top. */
    public List<CountryInfo> getHistoryCountries() {
        String json = preferences.getString(KEY_HISTORY_COUNTRIES, null);
        return json == null ? new ArrayList<CountryInfo>()
                : gson.<List<CountryInfo>>fromJson(json, new TypeToken<ArrayList<CountryInfo>>() {}.getType());
    }

    public void saveHistoryCountries(List<CountryInfo> countries) {
        preferences.edit().putString(KEY_HISTORY_COUNTRIES, gson.toJson(countries)).apply();
    }

    private static final String KEY_HISTORY_COUNTRIES = "history_countries";
}
