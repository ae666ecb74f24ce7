/*
 * Builds a 22-character random string of digits and ASCII letters using SecureRandom.
 */
package app.auth

import java.security.SecureRandom

fun generateRandomString(): String
{
    val length = 22
    val random = SecureRandom()
    val sb = StringBuilder(length)
    for (i in 0 until length) {
        // The index range 0 to 61 matches the 62-character alphabet.
        sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[random.nextInt(62)])
    }
    return sb.toString()
}
