/*
 * Starts the app as Android does, under Robolectric, and plays the Dart side (see README):
 *   mvn -q test -Dtest=Start -Dextras=msgId=42,from=alice -Dcalls="umeng_push:getUmengConfig keep_alive:start"
 */
package com.dc.chat.flutter_chat

import android.content.Intent
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the launcher activity that the manifest names, with [extras] on its intent. */
fun launch(extras: Map<String, String> = emptyMap()): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    extras.forEach { (key, value) -> intent.putExtra(key, value) }
    @Suppress("UNCHECKED_CAST")
    val activity = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(activity, intent).setup()
}

/** The Dart side: calls [method] on [channel] through the cached engine and returns the reply. */
fun dart(channel: String, method: String): Any? {
    var reply: Any? = "missing plugin"
    val messenger = FlutterEngineCache.getInstance().get("flutter_engine")!!.dartExecutor.binaryMessenger
    messenger.send(channel, MethodCall(method), object : MethodChannel.Result {
        override fun success(result: Any?) {
            reply = result
        }

        override fun notImplemented() {
            reply = "not implemented"
        }
    })
    return reply
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val extras = System.getProperty("extras", "").split(",").filter { "=" in it }
        launch(extras.associate { it.substringBefore("=") to it.substringAfter("=") })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (call in System.getProperty("calls", "").split(" ").filter { ":" in it }) {
            val channel = call.substringBeforeLast(":")
            val name = if ("/" in channel) channel else "com.dc.chat.flutter_chat/$channel"
            println("$call -> ${dart(name, call.substringAfterLast(":"))}")
            generateSequence { app.nextStartedService }.forEach { println("  started ${it.component?.className}") }
            generateSequence { app.nextStoppedService }.forEach { println("  stopped ${it.component?.className}") }
        }
    }
}
