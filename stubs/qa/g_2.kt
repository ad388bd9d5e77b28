/*
 * Stand-in for Flutter's activity base (not served): onCreate takes the engine cached under j()
 * and hands it to r, where the subclass configures it. It draws no Flutter view.
 */
package qa

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class g_2 : Activity() {
    /** The id of the cached engine to use. */
    open fun j(): String? = null

    open fun r(flutterEngine: FlutterEngine) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        r(checkNotNull(FlutterEngineCache.getInstance().get(j())) { "No FlutterEngine cached as ${j()}" })
    }
}
