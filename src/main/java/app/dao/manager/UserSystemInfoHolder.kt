package app.dao.manager

import android.content.Context
import com.google.gson.Gson
import com.mirelor.been.UserSystemInfo
import storage.DaoFactory

/**
 * Keeps the one UserSystemInfo in the private "_user_system_info" preferences file, as JSON. Each
 * read gives a fresh copy; a change is kept once it is saved back.
 */
object UserSystemInfoHolder {
    private const val KEY = "user_system_info"
    private val gson = Gson()

    private val preferences
        get() = DaoFactory.getInstance().context.getSharedPreferences("_user_system_info", Context.MODE_PRIVATE)

    @JvmStatic
    fun getUserSystemInfo(): UserSystemInfo {
        val json = preferences.getString(KEY, null)
        return if (json == null) UserSystemInfo() else gson.fromJson(json, UserSystemInfo::class.java)
    }

    @JvmStatic
    fun saveUserSystemInfo(info: UserSystemInfo) {
        preferences.edit().putString(KEY, gson.toJson(info)).apply()
    }
}
