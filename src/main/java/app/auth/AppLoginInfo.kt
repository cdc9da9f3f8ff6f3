/*
 * Gives web pages and mini apps the signed-in user and an access token through the login-info
 * interface. The user is read from MMKV under "user_login_info" and is returned only while
 * LoginBlock reports a login. getTokenAsync and refreshToken return no token directly. Both answer
 * by pushing a TokenInfo to the JsBridgeService found through RouteProvider, so the caller has to
 * wait for that push.
 */
package app.auth

import com.calsalia.app.maia.base.biz.service.JsBridgeService
import com.calsalia.app.maia.base.common.provider.RouteProvider
import com.calsalia.app.maia.webkit.ILoginInfo
import com.calsalia.app.maia.webkit.TokenInfo
import com.calsalia.app.maia.webkit.UserInfo
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppLoginInfoStatus
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.LoginUserInfo
import com.calsalia.app.yiguan.utils.accessToken
import com.calsalia.app.yiguan.utils.refreshToken
import com.calsalia.app.yiguan.utils.saveToken
import com.calsalia.library.baselib.ext.mmkv
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import rxhttp.wrapper.exception.ParseException

/**
 * 页面/小程序通过 mauser 桥获取的登录信息：取自应用短信登录后保存的用户与 token
 */
class AppLoginInfo : ILoginInfo {

    override fun getUserInfo(): UserInfo? {
        val user = mmkv.decodeParcelable("user_login_info", LoginUserInfo::class.java, null)
        // A stored user is not enough on its own; if the login flag is off, null is returned.
        if (user == null || !LoginBlock.isLogin) return null
        return UserInfo().apply {
            userId = user.userId.toString()
            // Uses username when realName is null or empty.
            userName = if (user.realName.isNullOrEmpty()) user.username else user.realName
            mobile = user.mobile
        }
    }

    override fun getTokenAsync() {
        val token = accessToken
        // An empty stored token is reported as a null token with the token-is-empty status, not as
        // a thrown error.
        callback(
            if (token.isEmpty()) TokenInfo(null, MiniAppLoginInfoStatus.CODE_TOKEN_IS_EMPTY.status, 0, "")
            else TokenInfo(token, MiniAppLoginInfoStatus.SUCCESS.status, 0, "")
        )
    }

    /**
     * 与首页刷新 token 相同的请求，新 token 按应用的方式保存后回调
     */
    override fun refreshToken() {
        // A new MainScope is created on every call, and the request runs on the main dispatcher.
        MainScope().launch {
            try {
                val user = UserRepository.refreshToken(refreshToken).await()
                LoginBlock.refreshUserToken(user)
                // LoginBlock is updated and the token is saved before the callback, so the page is
                // told only after the new token is stored.
                saveToken(user.accessToken, user.refreshToken)
                callback(TokenInfo(user.accessToken, MiniAppLoginInfoStatus.SUCCESS.status, 0, ""))
            } catch (e: Exception) {
                // The code comes only from a ParseException whose errorCode parses as an int, so
                // "401" gives 401 and "abc" gives 0; any other exception also reports 0.
                val code = (e as? ParseException)?.errorCode?.toIntOrNull() ?: 0
                callback(TokenInfo(null, MiniAppLoginInfoStatus.CODE_REFRESH_TOKEN_FAIL.status, code, e.message ?: ""))
            }
        }
    }

    private fun callback(tokenInfo: TokenInfo) {
        // If no JsBridgeService is registered, the result is dropped silently.
        RouteProvider.getInstance().getService(JsBridgeService::class.java)?.callbackLoginInfo(tokenInfo)
    }
}
