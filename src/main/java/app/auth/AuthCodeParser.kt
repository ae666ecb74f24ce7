/*
 * Returns the value of the last code parameter in a URL string.
 */
package app.auth

fun  String.extractCode(): String {
    return substring(maxOf(lastIndexOf("?code"), lastIndexOf("&code=")) + 1)
        .split("=")[1]
        .split("&")[0]
}
