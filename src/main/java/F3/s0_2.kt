package F3

/** The status a task ends with. */
enum class s0_2 { complete, canceled, failed }
