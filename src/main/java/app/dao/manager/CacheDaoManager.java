package app.dao.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mirelor.been.AccountInfo;
import com.mirelor.been.HandShakingVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Caches what the server hands over at the handshake (the account's config) and the ids of push
 * messages already shown, in the private "_cache_dao" preferences file.
 */
public class CacheDaoManager {
    private static final String KEY_HAND_SHAKING = "hand_shaking";
    private static final String KEY_MESSAGE_IDS = "message_ids";
    private static final String KEY_PHONE_LIST = "phone_list";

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

    public HandShakingVO getCachedHandShaking() {
        return getHandShaking();
    }

    public HandShakingVO getHandShakingVO() {
        return getHandShaking();
    }

    public HandShakingVO getConfig() {
        return getHandShaking();
    }

    public HandShakingVO queryConfig() {
        return getHandShaking();
    }

    public HandShakingVO getUserConfig() {
        return getHandShaking();
    }

    public HandShakingVO getAppConfig() {
        return getHandShaking();
    }

    public HandShakingVO getDomain() {
        return getHandShaking();
    }

    public HandShakingVO getUser() {
        return getHandShaking();
    }

    public HandShakingVO getUserInfo() {
        return getHandShaking();
    }

    public HandShakingVO getMembershipInfo() {
        return getHandShaking();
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

    /** Keeps the address-book numbers that the server says have an account. */
    public void savePhoneList(List<String> phoneList) {
        preferences.edit().putStringSet(KEY_PHONE_LIST, new HashSet<>(phoneList)).apply();
    }

    /** The accounts of the kept address-book numbers. */
    public List<AccountInfo> accountList() {
        List<AccountInfo> accounts = new ArrayList<>();
        for (String phone : preferences.getStringSet(KEY_PHONE_LIST, new HashSet<String>())) {
            accounts.add(new AccountInfo(phone, ""));
        }
        return accounts;
    }
}
