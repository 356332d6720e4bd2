// Stand-in for the check-in service that NotificationHelper2.showCheckInNotification's
// notification starts; the first commit has no body for it and nothing shows that notification.
package com.mirelor.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class NoticeCheckInService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
