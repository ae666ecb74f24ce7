package p

/** Appends the value and the closing character, then builds the string. */
object StringFormatter {
    /**
     * A null value appends as the text "null", so the result is never null.
     */
    fun format(builder: StringBuilder, value: Any?, end: Char): String = builder.append(value).append(end).toString()
}
