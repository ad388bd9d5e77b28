/*
 * Stand-in for the voice-call foreground service (not served): a plain foreground service that
 * shows one notification while a call runs. It records and plays no sound.
 */
package kim.hsl.keep_progress_alive.foreground_service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import db.startInForeground

class VoiceCallForegroundService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startInForeground("voice_call")
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, VoiceCallForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, VoiceCallForegroundService::class.java))
        }
    }
}
