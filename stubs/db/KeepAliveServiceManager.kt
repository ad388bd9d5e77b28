/*
 * Stand-in for the keep-alive library (not served): KeepAliveServiceManager starts and stops
 * KeepAliveService, a plain foreground service that shows one notification while it runs.
 */
package db

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object KeepAliveServiceManager {
    fun start(context: Context) {
        ContextCompat.startForegroundService(context, Intent(context, KeepAliveService::class.java))
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, KeepAliveService::class.java))
    }
}

class KeepAliveService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startInForeground("keep_alive")
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

/** Posts the notification of this service on its own [channel] and runs it in the foreground. */
fun Service.startInForeground(channel: String) {
    NotificationManagerCompat.from(this).createNotificationChannel(
        NotificationChannelCompat.Builder(channel, NotificationManagerCompat.IMPORTANCE_LOW).setName(channel).build()
    )
    val notification = NotificationCompat.Builder(this, channel)
        .setSmallIcon(android.R.drawable.stat_notify_sync)
        .setContentTitle(channel)
        .build()
    startForeground(1, notification)
}
