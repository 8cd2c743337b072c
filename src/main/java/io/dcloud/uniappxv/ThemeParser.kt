/*
 * Turns a theme value that may arrive as an Int or as a numeric String into an Int.
 */
package io.dcloud.uniappxv

object ThemeParser {
    /**
     * The Int that a stored or default theme value holds: an Int, or a String of one. Null for
     * anything else.
     */
    fun parseInt(value: Any?): Int? = when (value) {
        is Int -> value
        is String -> value.trim().toIntOrNull()
        else -> null
    }
}
