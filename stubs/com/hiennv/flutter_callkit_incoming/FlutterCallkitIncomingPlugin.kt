/*
 * Stand-in for the call-kit plugin (not served): register sets its channel's handler on the
 * messenger; it shows no call screen, so every method is not implemented.
 */
package com.hiennv.flutter_callkit_incoming

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

object FlutterCallkitIncomingPlugin {
    fun register(context: Context, binaryMessenger: BinaryMessenger) {
        MethodChannel(binaryMessenger, "flutter_callkit_incoming").setMethodCallHandler { _, result ->
            result.notImplemented()
        }
    }
}
