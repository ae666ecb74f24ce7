/*
 * Lists three authentication modes: logging in, registering and logging out.
 */
package app.login.ui

enum class AuthMode(){
    LOGIN, REGISTER, LOGOUT
}
