/*
 * Activity that hosts the Flutter UI through its base class FlutterActivity and sets up
 * edge-to-edge drawing with transparent system bars. Extras from the launching or any later intent
 * are copied into a map in the companion object. In configureFlutterEngine it opens three
 * MethodChannels on the engine's messenger: the Umeng channel returns config and hands the saved
 * extras to Dart once, and the keep-alive and voice-call channels start or stop their foreground
 * services. onDestroy removes all three handlers again.
 */
package com.dc.chat.flutter_chat

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.view.WindowCompat
import db.KeepAliveServiceManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kim.hsl.keep_progress_alive.foreground_service.VoiceCallForegroundService

class MainActivity : FlutterActivity()  {
    

    private var umengChannel: MethodChannel? = null
    /**
     * The Dart side must open a MethodChannel with exactly this name to reach the handler that
     * configureFlutterEngine installs, and the same holds for the two names below.
     */
    private val umengChannelName = "com.dc.chat.flutter_chat/umeng_push"
    
    // 前台服务通道
    private var keepAliveChannel: MethodChannel? = null
    private val keepAliveChannelName = "com.dc.chat.flutter_chat/keep_alive"
    // 语音通话前台服务通道
    private var voiceCallChannel: MethodChannel? = null
    private val voiceCallChannelName = "com.dc.chat.flutter_chat/voice_call_service"
    // 存储离线消息数据
    private companion object {
        /**
         * Shared by every instance of this activity. saveIntentExtras writes it, and the
         * getOfflineMessageData handler sets it back to null; null means nothing is pending.
         */
        var offlineMessageData: Map<String, Any?>? = null
        
        // 读取离线消息
        fun readOfflineMessages(): Map<String, Any?>? {
            // Reading does not clear the value; the channel handler clears it right after the
            // read.
            return offlineMessageData
        }
    }
    
    /**
     * 返回友盟配置
     */
    private fun getUmengConfig(): Map<String, String> {
        // Sent to Dart unchanged as fixed string literals, with no lookup from resources or build
        // config.
        return mapOf(
                "androidAppKey" to "YOUR_UMENG_ANDROID_APP_KEY",
                "iosAppKey" to "YOUR_UMENG_IOS_APP_KEY",
                "messageSecret" to "YOUR_UMENG_MESSAGE_SECRET",
                "channel" to "Umeng",
                "iosChannel" to "Umeng"
        )
    }
    
    /**
     * 保存Intent中的消息数据
     * offlineMessageData 存在内存中，APP 关闭就丢失。
     * getOfflineMessageData 读完后就清空 (= null)，不会重复读取。
     */
    private fun saveIntentExtras(intent: Intent?) {
        // When the intent or its extras are null, the stored map is left as it was. Otherwise it
        // is replaced whole, so extras from an earlier intent that was not read yet are lost.
        intent?.extras?.let { bundle ->
            val extras = mutableMapOf<String, Any?>()
            for (key in bundle.keySet()) {
                // Values keep whatever types the bundle held, so the map can contain any type the
                // intent carried.
                extras[key] = bundle.get(key)
            }
            offlineMessageData = extras
        }
    }
    
    /**
     * 启动前台服务
     */
    private fun startKeepAliveService(context: Context) {
        // Exceptions are logged here and passed on, so the keep-alive start handler answers false.
        try {
            KeepAliveServiceManager.start(context)
        } catch (e: Exception) {
            Log.e("MainApplication", "Failed to start foreground service", e)
            throw e
        }
    }
    
    /**
     * 停止前台服务
     */
    private fun stopKeepAliveService(context: Context) {
        try {
            KeepAliveServiceManager.stop(context)
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to stop foreground service", e)
            throw e
        }
    }
    
    override fun getCachedEngineId(): String? {
        // Returns null when the application is not a MainApplication; otherwise returns
        // "flutter_engine", the key under which MainApplication cached its engine.
        return (application as? MainApplication)?.getFlutterEngineId()
    }
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 边到边显示：禁用系统对比度强制，让系统栏完全透明
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Together with the call above, this lets content draw behind fully transparent status and
        // navigation bars.
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // The contrast-enforcement properties exist only from API 29, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }

        // 初始化完成后保存Intent中的消息数据
        saveIntentExtras(intent)
    }

    override fun onDestroy() {
        // Removing the handlers stops Dart calls from reaching this destroyed activity through the
        // engine's messenger.
        super.onDestroy()
        // 清理 MethodChannel 以避免资源泄漏
        umengChannel?.setMethodCallHandler(null)
        // 清理前台服务通道
        keepAliveChannel?.setMethodCallHandler(null)
        // 清理语音通话通道
        voiceCallChannel?.setMethodCallHandler(null)
    }
    
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // 当应用已经在运行时，新的 Intent 会触发这个方法
        // 需要更新保存的消息数据
        intent.let {
            // setIntent makes later getIntent calls return this new intent instead of the one that
            // first started the activity.
            setIntent(it)
            saveIntentExtras(it)
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Activity 恢复时重新禁用系统栏对比度强制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Applied again on every resume, not only once in onCreate.
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
    }
    
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        
        // 初始化友盟通道
        umengChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, umengChannelName)
        umengChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "getUmengConfig" -> result.success(getUmengConfig())
                "simulateANR" -> result.success(true)
                "getOfflineMessageData" -> {
                    // Read and clear happen in one handler call, so a second getOfflineMessageData
                    // call returns null until a new intent brings extras.
                    val messageData = readOfflineMessages()
                    offlineMessageData = null // 清除数据，防止重复读取
                    result.success(messageData)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

                
        // 初始化语音通话前台服务通道
        voiceCallChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, voiceCallChannelName)
        voiceCallChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "start" -> try {
                    // The activity itself is passed as the Context.
                    VoiceCallForegroundService.start(this)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("MainActivity", "startVoiceCallService failed", e)
                    // A failure is reported as success(false) rather than as a channel error, so
                    // Dart always gets a boolean back.
                    result.success(false)
                }
                "stop" -> try {
                    VoiceCallForegroundService.stop(this)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("MainActivity", "stopVoiceCallService failed", e)
                    result.success(false)
                }
                else -> result.notImplemented()
            }
        }
        // 初始化前台服务通道
        keepAliveChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, keepAliveChannelName)
        keepAliveChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "start" -> try {
                    startKeepAliveService(this)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("MainActivity", "startKeepAliveServices failed", e)
                    result.success(false)
                }
                "stop" -> try {
                    stopKeepAliveService(this)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("MainActivity", "stopKeepAliveServices failed", e)
                    result.success(false)
                }
                else -> result.notImplemented()
            }
        }
    }
}
