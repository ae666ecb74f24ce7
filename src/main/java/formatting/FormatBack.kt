package formatting

/** Stored keys are kept as they are: returns the string unchanged. */
fun String.formatBack(): String = this
