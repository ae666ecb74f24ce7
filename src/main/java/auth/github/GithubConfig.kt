package auth.github

import auth.webview.BaseWebAuthClientImpl

/**
 * @Comment: 登录配置
 */
class GithubConfig : BaseWebAuthClientImpl() {
    var scopes: ArrayList<String> = arrayListOf()
}
