package app.permission.request

import android.content.Context

/** Display names of permissions, for the rationale texts (the first entry is put into the message). */
object PermissionQuery {
    @JvmStatic fun getPermissionNames(context: Context, vararg permissions: String): List<String> =
        permissions.map { label(context, it) }
    @JvmStatic fun queryPermissions(context: Context, vararg permissions: String) = getPermissionNames(context, *permissions)
    @JvmStatic fun query(context: Context, vararg permissions: String) = getPermissionNames(context, *permissions)
    @JvmStatic fun ungranted(context: Context, vararg permissions: String) = getPermissionNames(context, *permissions)

    private fun label(context: Context, permission: String): String {
        val pm = context.packageManager
        return try {
            pm.getPermissionInfo(permission, 0).loadLabel(pm).toString()
        } catch (e: Exception) {
            // An unknown permission is named by its last segment: READ_CONTACTS -> "Read contacts".
            permission.substringAfterLast('.').lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
        }
    }
}
