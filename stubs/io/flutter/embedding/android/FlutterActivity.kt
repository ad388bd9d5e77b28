/*
 * Stand-in for Flutter's activity base (not served): onCreate takes the engine cached under
 * getCachedEngineId() and hands it to configureFlutterEngine, where the subclass configures it. It
 * draws no Flutter view.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterActivity : Activity() {
    /** The id of the cached engine to use. */
    open fun getCachedEngineId(): String? = null

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngineCache.getInstance().get(getCachedEngineId())
        configureFlutterEngine(checkNotNull(engine) { "No FlutterEngine cached as ${getCachedEngineId()}" })
    }
}
