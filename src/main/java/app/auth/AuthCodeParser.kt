package app.auth

fun  String.extractCode(): String {
    return substring(lastIndexOf("?code") + 1)
        .split("=")[1]
        .split("&")[0]
}
