/*
 * Sets up the process before any activity: it pre-initialises the Umeng SDK, then creates one
 * FlutterEngine, runs the default Dart entrypoint on it, registers FlutterCallkitIncomingPlugin on
 * its messenger and puts it in FlutterEngineCache. Every step catches its own exceptions and only
 * logs them, so startup goes on even when a step fails.
 */
package com.dc.chat.flutter_chat

import android.app.Application
import android.util.Log
import com.hiennv.flutter_callkit_incoming.FlutterCallkitIncomingPlugin
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class MainApplication : Application() {

    private var flutterEngine: FlutterEngine? = null

    fun getFlutterEngineId(): String {
        // Must equal the cache key used in initFlutterEngine, because MainActivity passes this id
        // on.
        return "flutter_engine"
    }

    private fun initFlutterEngine() {
        try {
            // 创建 Flutter 引擎
            flutterEngine = FlutterEngine(this)
            
            // 执行默认 Dart 入口
            flutterEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            
            // 注册 FlutterCallkitIncomingPlugin 到后台 Flutter 引擎
            flutterEngine?.let { engine ->
                try {
                    // This has its own try, so a failed plugin registration is logged and the
                    // engine is still cached below.
                    FlutterCallkitIncomingPlugin.register(
                        this,
                        engine.dartExecutor.binaryMessenger
                    )
                } catch (e: Exception) {
                    Log.e("MainApplication", "Failed to register FlutterCallkitIncomingPlugin", e)
                }
            }
            
            // 注册到 FlutterEngineCache
            flutterEngine?.let {
                FlutterEngineCache
                    .getInstance()
                    .put("flutter_engine", it)
            }
        } catch (e: Exception) {
            Log.e("MainApplication", "Failed to initialize Flutter Engine", e)
        }
    }
    
    private fun initUmengSdk() {
        try {
            if ("YOUR_UMENG_ANDROID_APP_KEY".isNotBlank()) {
                UMConfigure.preInit(
                    this,
                    "YOUR_UMENG_ANDROID_APP_KEY",
                    "Umeng"
                )
            }
        } catch (e: Throwable) {
            // Catches Throwable rather than Exception, so Errors thrown from the SDK are logged
            // here too.
            Log.e("MainApplication", "Umeng preInit failed", e)
        }
    }

    /**
     * Umeng is pre-initialised before the engine is created and starts running Dart.
     */
    override fun onCreate() {
        super.onCreate()

        // 预初始化友盟 SDK
        initUmengSdk()

        // 预创建 Flutter Engine 并执行默认 Dart 入口
        initFlutterEngine()
    }
}
