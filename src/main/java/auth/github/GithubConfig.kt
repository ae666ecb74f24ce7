/*
 * Holds GitHub login settings: the inherited web auth fields plus the OAuth scopes to request.
 */
package auth.github

import auth.webview.WebAuthConfig

/**
 * @Comment: 登录配置
 */
class GithubConfig : WebAuthConfig() {
    var scopes: ArrayList<String> = arrayListOf()
}
