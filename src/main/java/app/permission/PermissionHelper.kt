/*
 * Answers whether the app may draw overlay windows, and runs the runtime-permission flow for
 * notifications, storage, media images and contacts. Overlay checks choose a path by SDK level: a
 * trial window add on API 26 in the safe variant, Settings.canDrawOverlays from API 23, and a
 * reflective app-ops call below that. Each dialog flow first reads UserSettingsStore to learn
 * whether the permission was requested before. If it was, and PermissionChecker reports it as
 * always denied, a dialog offers app settings. Otherwise the request is recorded in the store and
 * a runtime request is started. The contacts flow puts a rationale dialog in front, and its
 * confirm button runs the same decision.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.permission.request.PermissionChecker
import app.permission.request.PermissionQuery
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.blankj.utilcode.util.LogUtils

object PermissionHelper {

    /**
     * 1. 覆盖层权限 (仅查询，无UI)
     */
    @JvmStatic
    fun hasOverlayPermission(context: Context): Boolean {
        // Settings.canDrawOverlays exists only from API 23, so older devices use the app-ops
        // check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            checkAppOpsOverlay(context)
        }
    }

    /**
     * Android O (8.0) 专用：通过尝试添加 View 来探测权限
     */
    private fun probeOverlayWindow(context: Context): Boolean {
        // Probes by really adding a zero-sized, transparent, untouchable view and removing it at
        // once. Any exception from getSystemService, addView or removeView is logged and taken as
        // no permission, giving false.
        return try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val view = View(context)
            // The window type follows SDK level: TYPE_APPLICATION_OVERLAY from O on, where apps
            // may no longer add TYPE_SYSTEM_ALERT windows, and TYPE_SYSTEM_ALERT before that.
            val lp = WindowManager.LayoutParams(
                0, 0,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                // 关键标志位：不可聚焦 | 不可触摸
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT
            )
            view.layoutParams = lp
            // Removing straight after adding keeps the probe from leaving an empty window attached
            // to the window manager.
            wm.addView(view, lp)
            wm.removeView(view)
            true
        } catch (e: Exception) {
            Log.e("hasPermissionForO e:", e.toString())
            false
        }
    }

    /**
     * 2. 覆盖层权限 (增强版)
     */
    @JvmStatic
    fun hasOverlayPermissionSafe(context: Context): Boolean {
        // Only API 26 exactly takes the probe path; API 23 to 25 and 27 and above use
        // canDrawOverlays, and anything below 23 uses app ops.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return probeOverlayWindow(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context)
        } else {
            return checkAppOpsOverlay(context)
        }
    }

    /**
     * Looks up checkOp(int, int, String) on AppOpsManager by reflection and calls it for this
     * package. Only MODE_ALLOWED counts as granted, so any other mode returns false, as does any
     * exception from lookup, invocation or the cast.
     */
    fun checkAppOpsOverlay(context: Context): Boolean {
        return try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val clazz = AppOpsManager::class.java
            val method = clazz.getMethod(
                "checkOp",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // Outside an incoming binder call, Binder.getCallingUid() returns this process's own
            // uid, so the op is checked for the app itself.
            val result = method.invoke(
                manager,
                // 24 = OP_SYSTEM_ALERT_WINDOW
                24,
                Binder.getCallingUid(),
                context.applicationContext.packageName
            ) as Int
            result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 3. 通知权限
     */
    fun showNotificationPermissionDialog(mActivity: Activity, action: () -> Unit) {

        LogUtils.t(UserSettingsStore.hasPermission(Manifest.permission.POST_NOTIFICATIONS))
        LogUtils.t(
            PermissionChecker.isAlwaysDenied(
                mActivity,
                Manifest.permission.POST_NOTIFICATIONS
            )
        )
        // The settings dialog needs both conditions: the store flag, set in the else branch by an
        // earlier call, and PermissionChecker.isAlwaysDenied. Without the flag, the runtime
        // request path runs.
        if (UserSettingsStore.hasPermission(Manifest.permission.POST_NOTIFICATIONS) &&
            PermissionChecker.isAlwaysDenied(
                mActivity,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            // The group label comes from a string resource here, whereas the storage and contacts
            // flows ask PermissionQuery for it. The title and message formats receive the app name
            // first and the label second.
            val contactGroupName =
                ResourceHelper.getStringRes(2131690537)
            val builder = AlertDialogBuilder(mActivity)
            builder.setTitle(
                String.format(
                    ResourceHelper.getStringRes(2131689798),
                    AppUtils.getAppName(), contactGroupName
                )
            )
                .setMessage(
                    String.format(
                        ResourceHelper.getString(2131689840),
                        AppUtils.getAppName(), contactGroupName
                    )
                )
                .setIcon(AppUtils.getAppIcon())
                .setImage(2131165190)
                .setImageSize(
                    ResourceHelper.getDimensionPixelSize(2131165214),
                    ResourceHelper.getDimensionPixelSize(2131165214)
                )
                .setPositiveButton(2131689665) { dialog, _ ->
                    dialog.dismiss()
                    // The positive button never calls action; only cancel runs it, so the caller
                    // carries on without a notification grant.
                    AppUtils.openAppSettings(mActivity)
                }
                .setCancelButton { dialog, _ ->
                    dialog.dismiss()
                    action.invoke()
                }
                .create()
                .show()
        } else {
            // Records the request before starting it, so a later call can tell a repeated denial
            // from a first request.
            UserSettingsStore.setIsPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)
            // Both callbacks are empty, so action is not invoked on this path whatever the user
            // chooses.
            PermissionChecker.newRequest(mActivity).runtime()

                .permission(Manifest.permission.POST_NOTIFICATIONS).onGranted { permissions: List<String?>? ->
                    // 授权结果无需处理
                }
                .onDenied { permissions: List<String?>? ->
                    // 拒绝结果无需处理
                }
                .start()

        }
    }

    /**
     * 4. 存储权限
     */
    fun showStoragePermissionDialog(mActivity: Activity, failed: () -> Unit, granted: () -> Unit) {
        // --- 判断是否被禁止询问 ---
        if (UserSettingsStore.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            PermissionChecker.isAlwaysDenied(
                mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // The first entry returned by PermissionQuery is cast to String and used as the group
            // label in both the title and the message.
            val perms = PermissionQuery.getPermissionNames(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val mediaGroupName =
                perms[0] as String
            val builder = AlertDialogBuilder(mActivity)
            builder.setTitle(
                String.format(
                    ResourceHelper.getStringRes(2131689798),
                    AppUtils.getAppName(), mediaGroupName
                )
            )
                .setMessage(
                    String.format(
                        ResourceHelper.getString(2131689799),
                        AppUtils.getAppName(), mediaGroupName
                    )
                )
                .setIcon(AppUtils.getAppIcon())
                .setImage(2131165190)
                .setImageSize(
                    ResourceHelper.getDimensionPixelSize(2131165214),
                    ResourceHelper.getDimensionPixelSize(2131165214)
                )
                .setPositiveButton(2131689665) { dialog, _ ->
                    dialog.dismiss()
                    // Going to settings calls neither failed nor granted, so the caller hears
                    // nothing back on this button.
                    AppUtils.openAppSettings(mActivity)
                }
                .setCancelButton { dialog, _ ->
                    dialog.dismiss()
                    // Cancel is the only button in this dialog that reports back, and it reports
                    // failure.
                    failed.invoke()
                }
                .create()
                .show()
        } else {
            // Marks the permission as requested, so the next call can reach the settings dialog if
            // it is denied for good.
            UserSettingsStore.setIsPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // onGranted and onDenied map straight onto granted and failed; the permission list
            // passed to each is not used.
            PermissionChecker.newRequest(mActivity).runtime()
                .permission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onGranted { p -> granted.invoke() }
                .onDenied { p1 -> failed.invoke() }
                .start()
        }
    }

    /**
     * 媒体图片权限
     */
    fun showMediaPermissionDialog(
        mActivity: Activity,
        failed: () -> Unit,
        granted: () -> Unit
    ) {
        LogUtils.t(UserSettingsStore.hasPermission(Manifest.permission.READ_MEDIA_IMAGES))
        LogUtils.t(
            PermissionChecker.isAlwaysDenied(
                mActivity,
                Manifest.permission.READ_MEDIA_IMAGES
            )
        )
        // Same two-condition test as the storage flow, but keyed on READ_MEDIA_IMAGES and with a
        // label taken from a string resource.
        if (UserSettingsStore.hasPermission(Manifest.permission.READ_MEDIA_IMAGES) &&
            PermissionChecker.isAlwaysDenied(
                mActivity,
                Manifest.permission.READ_MEDIA_IMAGES
            )
        ) {
            val mediaGroupName =
                ResourceHelper.getStringRes(2131690590)
            val builder = AlertDialogBuilder(mActivity)
            builder.setTitle(
                String.format(
                    ResourceHelper.getStringRes(2131689798),
                    AppUtils.getAppName(), mediaGroupName
                )
            )
                .setMessage(
                    String.format(
                        ResourceHelper.getString(2131689799),
                        AppUtils.getAppName(), mediaGroupName
                    )
                )
                .setIcon(AppUtils.getAppIcon())
                .setImage(2131165190)
                .setImageSize(
                    ResourceHelper.getDimensionPixelSize(2131165214),
                    ResourceHelper.getDimensionPixelSize(2131165214)
                )
                .setPositiveButton(2131689665) { dialog, _ ->
                    dialog.dismiss()
                    // Unlike the storage flow, the positive button calls failed before opening
                    // settings, so the caller is told of failure on both buttons.
                    failed.invoke()
                    AppUtils.openAppSettings(mActivity)
                }
                .setCancelButton { dialog, _ ->
                    dialog.dismiss()
                    failed.invoke()
                }
                .create()
                .show()
        } else {
            // Marks READ_MEDIA_IMAGES as requested before the request starts, for the same reason
            // as the other flows.
            UserSettingsStore.setIsPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)
            PermissionChecker.newRequest(mActivity).runtime()
                .permission(
                    Manifest.permission.READ_MEDIA_IMAGES
                )
                .onGranted { p -> granted.invoke() }
                .onDenied { p1 -> failed.invoke() }
                .start()
        }
    }


    /**
     * 显示通讯录权限对话框
     * @param message 解释文案
     * @param action 成功回调
     */
    fun showContactsPermissionDialog(mActivity: Activity, message: SpannableString, action: () -> Unit) {
        // The rationale dialog is shown on every call, before any permission check; the decision
        // is made only when the user confirms. Cancel is given a null listener, so nothing from
        // this method runs on cancel and action is not called.
        val perms = PermissionQuery.getPermissionNames(mActivity, Manifest.permission.READ_CONTACTS)
        val contactGroupName =
            perms[0] as String
        val builder = AlertDialogBuilder(mActivity)
        builder.setTitle(
            String.format(
                ResourceHelper.getStringRes(2131689798),
                AppUtils.getAppName(),
                contactGroupName
            )
        )

            .setSpannableMessage(message)
            .setIcon(AppUtils.getAppIcon())
            .setImage(2131165190)
            .setImageSize(
                ResourceHelper.getDimensionPixelSize(2131165214),
                ResourceHelper.getDimensionPixelSize(2131165214)
            )
            .setPositiveButton(2131690180) { dialog, which ->
                onContactsRationaleConfirm(mActivity, action, contactGroupName, dialog, which)
            }
            .setCancelButton(null)
            .create()
            .show()
    }

    /**
     * 对话框：确认按钮点击
     */
    private fun onContactsRationaleConfirm(mActivity: Activity, action: () -> Unit, contactGroupName: String, dialog: DialogInterface, which: Int) {
        // Three outcomes. If the permission is already granted, action runs at once. If it was
        // requested before and is always denied, the settings dialog opens. Otherwise the request
        // is recorded and started. Both grant routes set isUploadContactAgreed to true before
        // running action.
        if (PermissionChecker.hasPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
            UserSettingsStore.isUploadContactAgreed = true
            action.invoke()
        } else if (PermissionChecker.isAlwaysDenied(mActivity, Manifest.permission.READ_CONTACTS) &&
            UserSettingsStore.hasPermission(Manifest.permission.READ_CONTACTS)) {
            // 被禁止询问后 -> 再次引导去设置
            val builder = AlertDialogBuilder(mActivity)
            // Neither button of this dialog calls action. Either one closes it, and the positive
            // one also opens app settings.
            builder.setTitle(
                String.format(
                    ResourceHelper.getStringRes(2131689798),
                    AppUtils.getAppName(),
                    contactGroupName
                )
            )

                .setMessage(
                    String.format(
                        ResourceHelper.getString(2131689799),
                        AppUtils.getAppName(), contactGroupName
                    )
                )
                .setIcon(AppUtils.getAppIcon())
                .setImage(2131165190)
                .setImageSize(
                    ResourceHelper.getDimensionPixelSize(2131165214),
                    ResourceHelper.getDimensionPixelSize(2131165214)
                )
                .setPositiveButton(2131689665) { d, _ -> onOpenAppSettings(mActivity, d) }
                .setCancelButton { d, _ -> onRationaleCancel(d) }
                .create()
                .show()
        } else {
            // 申请权限
            UserSettingsStore.setIsPermissionGranted(Manifest.permission.READ_CONTACTS)
            // Denial goes to the empty onContactsDenied, so action runs only when the permission
            // is granted.
            PermissionChecker.newRequest(mActivity).runtime()
                .permission(Manifest.permission.READ_CONTACTS)
                .onGranted { p -> onContactsGranted(action, p) }
                .onDenied { p -> onContactsDenied(p) }
                .start()
        }
        // The rationale closes only after the branch has run, so any follow-up dialog or request
        // is already started while it is still showing.
        dialog.dismiss()
    }


    /**
     * Has the same effect as the already-granted branch: it records upload consent, then runs the
     * caller's action. The granted list is ignored.
     */
    private fun onContactsGranted(callback: () -> Unit, permissions: List<String?>) {
        UserSettingsStore.isUploadContactAgreed = true
        callback.invoke()
    }

    /**
     * 拒绝时不做处理
     */
    private fun onContactsDenied(permissions: List<String?>) {
    }

    /**
     * Dismisses before launching settings, so the dialog is gone when the user returns to the
     * activity.
     */
    private fun onOpenAppSettings(mActivity: Activity, dialog: DialogInterface) {
        dialog.dismiss()
        AppUtils.openAppSettings(mActivity)
    }

    /**
     * 取消按钮
     */
    private fun onRationaleCancel(dialog: DialogInterface) {
        // Only closes the dialog; no caller callback runs from this button.
        dialog.dismiss()
    }
}
