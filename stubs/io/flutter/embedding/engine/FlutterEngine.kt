/*
 * Stand-in for Flutter's FlutterEngine and FlutterEngineCache (Flutter's engine is not served).
 * The engine runs no Dart VM: it only holds its DartExecutor, whose messenger plays the Dart side.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}

/** Engines kept by id for the whole process. */
class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    fun put(engineId: String, engine: FlutterEngine) {
        engines[engineId] = engine
    }

    fun get(engineId: String?): FlutterEngine? = engines[engineId]

    companion object {
        private val instance = FlutterEngineCache()

        fun getInstance() = instance
    }
}
