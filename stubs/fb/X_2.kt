/*
 * Stand-in for kotlinx's dispatchers under their obfuscated name: b() is Dispatchers.IO.
 */
package fb

import kotlinx.coroutines.Dispatchers

object X_2 {
    fun b() = Dispatchers.IO
}
