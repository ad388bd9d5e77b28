package F3

/** A download task; J() is its id. */
class k0_2(private val taskId: String) {
    fun J() = taskId
}
