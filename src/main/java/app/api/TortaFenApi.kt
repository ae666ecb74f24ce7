/*
 * Declares the Retrofit service for the SDK backend, and its companion keeps one shared Retrofit
 * instance that callers turn into a TortaFenApi. buildRetrofit builds an OkHttp client with
 * header, error and signature interceptors, plus an auth interceptor and a logging interceptor
 * when their conditions hold. updateBaseUrl swaps the shared instance to a new host. Before it
 * swaps, it checks the stored timestamps through isAccessTokenExpired and isRefreshTokenExpired
 * and refreshes through the auth host or Auth.refresh when either is stale. It lets one switch run
 * at a time through updateLock. Every endpoint returns a Deferred produced by the coroutine call
 * adapter.
 */
package app.api

import app.api2.launchRequestWithErrorHandler
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import network.core.ApiErrorInterceptor
import network.core.SignatureInterceptor
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.request.RegisterRequest
import tortafen.octomobsdk.network.request.SendLangRequest
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.network.request.SwitchLangRequest
import tortafen.octomobsdk.network.request.billing.BillingPingVerificationRequest
import tortafen.octomobsdk.network.request.billing.BillingSessionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransactionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransactionResponse
import tortafen.octomobsdk.network.request.jsinterface.EntranceRequest
import tortafen.octomobsdk.network.request.jsinterface.LevelUpRequest
import tortafen.octomobsdk.network.request.pushes.PushTokenUpdateRequest
import tortafen.octomobsdk.network.request.support.ZendeskTicketUpdateRequest
import tortafen.octomobsdk.network.response.auth.AuthDataResponse
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.network.response.billing.BillingSessionResponse
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.network.response.locales.LocalesResponse
import tortafen.octomobsdk.network.response.server.ChangeServerByExternalRequest
import tortafen.octomobsdk.network.response.server.ChangeServerRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date
import java.util.concurrent.TimeUnit

internal interface TortaFenApi {

    /**
     * Holds state shared by every caller: the current Retrofit instance and the lock that
     * serializes base URL switches.
     */
    companion object ApiClient {
        /**
         * Volatile makes a reassignment done inside the coroutine visible to threads that read
         * retrofit afterwards.
         */
        @Volatile
        var retrofit: Retrofit = buildRetrofit("https://auth.")
        /**
         * This is the coroutine Semaphore, so a second switch suspends at acquire instead of
         * blocking the main thread.
         */
        val updateLock = Semaphore(1)

        /**
         * Compares seconds since the last token refresh with exp less a 60 second margin. Example:
         * exp 3600, refreshed at 1000, now 4541 gives 3541 > 3540, so the result is true. With no
         * refresh token stored, the result is always false.
         */
        fun isAccessTokenExpired(): Boolean {
            if (PrefSession.refreshToken != null) {
                val nowInSecs = Date().time / 1000
                if (nowInSecs - PrefSession.lastAuthTokenRefreshedInSecs > PrefSession.exp - 60) return true
            }
            return false
        }

        /**
         * Uses the same 60 second margin as above, but measures from
         * lastGameSessionRefreshedInSecs against gameExp. It returns false whenever gameSessionKey
         * is null.
         */
        fun isRefreshTokenExpired(): Boolean {
            if (PrefSession.gameSessionKey != null) {
                val nowInSecs = Date().time / 1000
                if (nowInSecs - PrefSession.lastGameSessionRefreshedInSecs > PrefSession.gameExp - 60) {
                    return true
                }
            }
            return false
        }

        /**
         * Synchronized covers only the launch call, which returns at once. Switches are actually
         * ordered by updateLock inside the coroutine.
         */
        @Synchronized
        fun updateBaseUrl(baseUrl: String, api: ((TortaFenApi) -> Unit)) {
            // The callback api receives a new TortaFenApi only when a branch reaches
            // updateRetrofit. If the token refresh fails, the callback is never called.
            CoroutineScope(Dispatchers.Main).launch {
                // Only one base URL switch (with its token refresh) runs at a time
                updateLock.acquire()

                val fullBaseUrl = baseUrl + TortaFen.getInstance().baseUrl

                // Rebuilding picks up the current authToken, so AuthInterceptor is attached when
                // a token now exists.
                fun updateRetrofit() {
                    retrofit = buildRetrofit(fullBaseUrl)
                    api(retrofit.create(TortaFenApi::class.java))
                }

                when {
                    // The access token is checked first. When both checks would be true, only this
                    // branch runs, and it still ends with Auth.refresh.
                    isAccessTokenExpired() -> {
                        // Overwrites the shared field with an auth-host instance. Any code that
                        // reads retrofit before updateRetrofit runs gets the auth host.
                        retrofit = buildRetrofit("https://auth.${TortaFen.getInstance().baseUrl}")
                        val ret = retrofit.create(TortaFenApi::class.java)
                        // The non-null assertion relies on isAccessTokenExpired, which returns
                        // true only when refreshToken was non-null. The platform and bundle come
                        // from the interface defaults.
                        ret.refreshToken(refreshToken = PrefSession.refreshToken!!).launchRequestWithErrorHandler(
                            { authResponse ->
                                authResponse.saveToPrefs()
                                // The permit is released before Auth.refresh runs, so
                                // another switch may start while this one still has to call
                                // updateRetrofit.
                                updateLock.release()
                                Auth.refresh { updateRetrofit() }
                            }, { updateLock.release() })
                    }
                    // Unlike the access-token branch, this branch holds the permit until
                    // updateRetrofit has replaced the instance.
                    isRefreshTokenExpired() -> Auth.refresh {
                        updateRetrofit()
                        updateLock.release()
                    }
                    else -> {
                        // Neither check is true, so the switch happens at once with no network
                        // call.
                        updateRetrofit()
                        updateLock.release()
                    }
                }
            }
        }

        /**
         * Each call builds a new OkHttpClient. Whether the auth interceptor is attached depends on
         * authToken at build time, so a client built before login lacks it until it is rebuilt.
         */
        fun buildRetrofit(baseUrl: String): Retrofit {
            return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .client(OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .followRedirects(true)
                            .followSslRedirects(true)
                            .apply {
                                // Application interceptors run in the order they are added:
                                // header, then error handling, then signature, then auth and
                                // logging when present.
                                addInterceptor(HeaderInterceptor())
                                addInterceptor(ApiErrorInterceptor())
                                addInterceptor(SignatureInterceptor())
                                // The auth interceptor is attached only when authToken holds
                                // non-blank text. Null, empty and whitespace-only tokens leave it
                                // out.
                                if (PrefSession.authToken.isNullOrBlank().not()) {
                                    addInterceptor(AuthInterceptor())
                                }
                                // Logging is added only in debug mode. The loggable flag passed
                                // below is then always true.
                                if (TortaFen.getInstance().isDebugMode()) {
                                    addInterceptor(
                                        LoggingInterceptor.Builder()
                                            .loggable(TortaFen.getInstance().isDebugMode())
                                            .setLevel(Level.BASIC)
                                            .log(Platform.INFO)
                                            .request("Request")
                                            .response("Response")
                                            .enableAndroidStudio_v3_LogsHack(true)
                                            .build()
                                    )
                                }
                            }
                            .build()
                    )
                    .build()
        }
    }

    /**
     * A leading slash resolves the path against the host root, so any path part of the base URL is
     * dropped for every endpoint here.
     */
    @POST("/mobile/!secured!{platform}/!secured!{bundle}/external_auth/!secured!{game_platform}/!secured!{app_id}")
    fun loginWithSocial(@Path("platform") platform: String,
                        @Body socialLoginRequest: SocialLoginRequest,
                        @Path("game_platform") gamePlatform: String,
                        @Path("app_id") appId: String,
                        @Path("bundle") bundle: String): Deferred<AuthResponse>

    /**
     * The argument named appId fills the {bundle} segment, here and in the guest and login calls.
     */
    @POST("/mobile/!secured!{platform}/!secured!{bundle}/register")
    fun register(@Path("platform") platform: String,
                 @Body registerRequest: RegisterRequest,
                 @Path("bundle") appId: String): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/guest")
    fun registerGuest(@Path("platform") platform: String,
                      @Path("bundle") appId: String,
                      @Body lang: SendLangRequest): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/login")
    fun login(@Path("platform") platform: String,
              @Body registerRequest: RegisterRequest,
              @Path("bundle") appId: String): Deferred<AuthResponse>

    /**
     * Kotlin evaluates the default arguments on each call, so store name and bundle are read from
     * PrefGame when the request is made.
     */
    @POST("/mobile/{platform}/{bundle}/token/refresh/{refresh_token}")
    fun refreshToken(@Path("platform") platform: String = PrefGame.getStoreName(),
                     @Path("refresh_token") refreshToken: String,
                     @Path("bundle") appId: String = PrefGame.gameBundle): Deferred<AuthResponse>

    /**
     * Platform and bundle fill the path. appId is the argument placed in {bundle}.
     */
    @GET("/platforms/!secured!{platform}/apps/!secured!{bundle}/keys")
    fun getAuthKeys(@Path("platform") platform: String, @Path("bundle") appId: String): Deferred<AuthDataResponse>

    /**
     * gameId is a Long here. It is converted to text when it fills {game_id}.
     */
    @POST("/platforms/{platform}/games/{game_id}/payments/sessions")
    fun createBillingSession(@Path("platform") platform: String = PrefGame.getStoreName(),
                             @Body billingSessionRequest: BillingSessionRequest,
                             @Path("game_id") gameId: Long): Deferred<BillingSessionResponse>

    /**
     * Transactions are addressed only by the payment session id returned from
     * createBillingSession.
     */
    @POST("/payment-sessions/{pay_session_id}/transactions")
    fun createTransaction(@Body billingTransactionRequest: BillingTransactionRequest,
                          @Path("pay_session_id") paySessionId: String): Deferred<BillingTransactionResponse>

    /**
     * Response<Void> gives the caller the HTTP status and headers without parsing a body.
     */
    @POST("/platforms/{platform}/apps/{app_id}/payments/pingback")
    fun verifyPayment(@Path("platform") platform: String, @Body billingPingVerificationRequest: BillingPingVerificationRequest, @Path("app_id") appId: String): Deferred<Response<Void>>

    /**
     * Any lets Gson parse the reply without a fixed model type.
     */
    @POST("/support/mobile")
    fun submitSupportTicket(@Body zendeskTicketUpdateRequest: ZendeskTicketUpdateRequest): Deferred<Any>

    /**
     * The value is sent as the standard conditional header, letting the server judge whether
     * translations changed since that time. The result maps string keys to LocalesResponse.
     */
    @GET("/translations")
    fun getTranslations(@Header("If-Modified-Since") lastModified: String): Deferred<Map<String, LocalesResponse>>

    /**
     * The session key is sent as a URL query parameter, not in the body.
     */
    @GET("/api/game-users/{game_user_guid}/packs")
    fun getPacks(@Path("game_user_guid") gameUserGuid: Long, @Query("session_key") sessionKey: String): Deferred<List<Pack>>

    /**
     * The argument named userId fills {game_user_guid}, and the body type is EntranceRequest.
     */
    @POST("/platforms/{platform}/game-users/{game_user_guid}/nickname")
    fun updateNickname(@Path("platform") platform: String,
                       @Path("game_user_guid") userId: String,
                       @Body entranceRequest: EntranceRequest): Deferred<Response<Void>>

    /**
     * Carries both a path user id and a session_key query parameter alongside the body.
     */
    @POST("/platforms/{platform}/game-users/{game_user_guid}/level")
    fun sendLevelUp(@Path("platform") platform: String,
                    @Path("game_user_guid") userId: String,
                    @Query("session_key") sessionKey: String,
                    @Body levelUpRequest: LevelUpRequest): Deferred<Response<Void>>

    /**
     * There is no body; only platform and game id in the path identify the call.
     */
    @POST("/platforms/{platform}/games/{game_id}/heartbeat")
    fun sendHeartbeat(@Path("platform") platform: String, @Path("game_id") gameId: String): Deferred<Response<Void>>

    /**
     * Returns the GameDataResponse type that the two server selection calls also return.
     */
    @GET("/platforms/{platform}/apps/{app_id}")
    fun getGameData(@Path("platform") platform: String,
                    @Path("app_id") appId: String): Deferred<GameDataResponse>


    /**
     * The payload travels as query parameter e on a POST to the host root, and the request has no
     * body.
     */
    @POST("/")
    fun sendEncodedData(@Query("e") base64: String): Deferred<Any>

    /**
     * switchLang posts a SwitchLangRequest, while getLocale below passes the locale as a query
     * parameter. Both return LangsResponse.
     */
    @POST("/platforms/{platform}/apps/{app_id}/switch-lang")
    fun switchLang(@Path("platform") platform: String,
                   @Path("app_id") appId: String,
                   @Body lang: SwitchLangRequest): Deferred<LangsResponse>

    @GET("/platforms/!secured!{platform}/apps/!secured!{app_id}/locale")
    fun getLocale(@Path("platform") platform: String,
                  @Path("app_id") appId: String,
                  @Query("locale") locale: String): Deferred<LangsResponse>

    /**
     * Differs from selectServer only in the final path segment and the request body type.
     */
    @POST("/platforms/{platform}/apps/{app_id}/games/{game_id}/select-server-by-external-id")
    fun selectServerByExternalId(@Path("platform") platform: String,
                                 @Path("app_id") appId: String,
                                 @Path("game_id") gameId: String,
                                 @Body changeServerRequest: ChangeServerByExternalRequest): Deferred<GameDataResponse>

    /**
     * Same path parameters as the external-id variant, with a ChangeServerRequest body.
     */
    @POST("/platforms/{platform}/apps/{app_id}/games/{game_id}/select-server")
    fun selectServer(@Path("platform") platform: String,
                     @Path("app_id") appId: String,
                     @Path("game_id") gameId: String,
                     @Body changeServerRequest: ChangeServerRequest): Deferred<GameDataResponse>

    /**
     * The push token is sent in the body. Any leaves the reply untyped.
     */
    @POST("/platforms/!secured!{platform}/apps/!secured!{app_id}/push_token")
    fun updatePushToken(@Path("platform") platform: String,
                        @Path("app_id") appId: String,
                        @Body request: PushTokenUpdateRequest): Deferred<Any>
}
