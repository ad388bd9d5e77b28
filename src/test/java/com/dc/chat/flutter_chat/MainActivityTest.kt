/*
 * Robolectric tests that start the app, drive its launcher activity through launch() and act as
 * the Dart side through dart(). dart() answers "missing plugin" when no handler is set on a
 * channel and "not implemented" when the handler declines. This lets a test tell a registered
 * handler from a removed one. The first test calls no launch, so the engine it reads must already
 * be cached by application start.
 */
package com.dc.chat.flutter_chat

import android.content.Intent
import android.graphics.Color
import db.KeepAliveService
import io.flutter.embedding.engine.FlutterEngineCache
import kim.hsl.keep_progress_alive.foreground_service.VoiceCallForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val umeng = "com.dc.chat.flutter_chat/umeng_push"
    /**
     * The three channels the main activity is expected to register while alive and remove on
     * destroy.
     */
    private val channels = listOf(umeng, "com.dc.chat.flutter_chat/keep_alive", "com.dc.chat.flutter_chat/voice_call_service")

    @Test
    fun appStartCachesARunningEngineWithCallkitRegistered() {
        val engine = FlutterEngineCache.getInstance().get("flutter_engine")
        assertTrue(engine!!.dartExecutor.isExecutingDart)
        // The callkit channel has a handler that declines every method, so the answer is "not
        // implemented" and not "missing plugin".
        assertEquals("not implemented", dart("flutter_callkit_incoming", "showCallkitIncoming"))
        // App start must write nothing to the log under this tag.
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("MainApplication"))
    }

    @Test
    fun mainScreenDrawsEdgeToEdgeAndRemovesItsHandlersOnDestroy() {
        val controller = launch()
        val window = controller.get().window
        assertEquals(Color.TRANSPARENT, window.statusBarColor)
        assertEquals(Color.TRANSPARENT, window.navigationBarColor)
        assertFalse(window.isNavigationBarContrastEnforced)
        // Forcing the flag back on checks that the activity turns it off again during the pause
        // and resume cycle.
        window.isStatusBarContrastEnforced = true
        controller.pause().resume()
        assertFalse(window.isStatusBarContrastEnforced)
        // "nope" is not a real method, so "not implemented" only proves a handler is set.
        channels.forEach { assertEquals("not implemented", dart(it, "nope")) }
        controller.pause().stop().destroy()
        // After destroy no handler answers, so the reply keeps its default.
        channels.forEach { assertEquals("missing plugin", dart(it, "nope")) }
    }

    @Test
    fun offlineMessageIsHandedOnOnceFromTheLaunchAndFromANewIntent() {
        val controller = launch(mapOf("msgId" to "42"))
        assertEquals(mapOf("msgId" to "42"), dart(umeng, "getOfflineMessageData"))
        // A second read gets null, so each message is handed over only once.
        assertNull(dart(umeng, "getOfflineMessageData"))
        controller.newIntent(Intent().putExtra("from", "alice"))
        // The later intent has no extras, yet "alice" is still returned, so an empty intent does
        // not replace the pending message.
        controller.newIntent(Intent())
        assertEquals(mapOf("from" to "alice"), dart(umeng, "getOfflineMessageData"))
        assertNull(dart(umeng, "getOfflineMessageData"))
    }

    @Test
    fun umengChannelAnswersConfigAndANR() {
        launch()
        val config = dart(umeng, "getUmengConfig") as Map<*, *>
        assertEquals(5, config.size)
        assertEquals("Umeng", config["channel"])
        assertEquals(true, dart(umeng, "simulateANR"))
    }

    @Test
    fun keepAliveChannelStartsAndStopsItsForegroundService() {
        assertServiceRuns("keep_alive", KeepAliveService::class.java)
    }

    @Test
    fun voiceCallChannelStartsAndStopsItsForegroundService() {
        assertServiceRuns("voice_call_service", VoiceCallForegroundService::class.java)
    }

    private fun assertServiceRuns(channel: String, service: Class<out android.app.Service>) {
        launch()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(true, dart("com.dc.chat.flutter_chat/$channel", "start"))
        val started = app.nextStartedService
        assertEquals(service.name, started.component!!.className)
        // Robolectric only records the start request, so the service is built from the recorded
        // intent and its start command is run by hand.
        val running = Robolectric.buildService(service, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(running).lastForegroundNotification)
        assertEquals(true, dart("com.dc.chat.flutter_chat/$channel", "stop"))
        assertEquals(service.name, app.nextStoppedService.component!!.className)
    }
}
