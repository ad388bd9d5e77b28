/*
 * Stand-in for Flutter's DartExecutor (Flutter's engine is not served). No Dart VM runs the
 * entrypoint: executeDartEntrypoint only marks the executor as running it.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()

    var isExecutingDart = false
        private set

    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        isExecutingDart = true
    }

    class DartEntrypoint {
        companion object {
            fun createDefault() = DartEntrypoint()
        }
    }
}
