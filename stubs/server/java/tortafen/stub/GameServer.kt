// Stand-in for the game's server (the auth., core. and misc. hosts the SDK calls), for the example
// host and the tests. It runs over TLS on a loopback port, checks each request's Octo-Signature
// against the secret, keeps users and tokens, and answers the endpoints of app.api.TortaFenApi
// from what it is sent. Errors come in the JSON that ErrorResponse reads.
package tortafen.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import network.core.JsonMapDeserializer
import network.core.MapTypeToken
import network.core.ObjectMapTypeToken
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

class GameServer(private val secret: String) : Dispatcher() {
	class User(val id: Long, val email: String?, val password: String?, var accessToken: String = "", var refreshToken: String = "")

	private val gson = Gson()
	private val server = MockWebServer()
	val users = mutableListOf<User>()
	/** Every request the server took, in order: "METHOD /path". */
	val calls = mutableListOf<String>()
	/** Set to answer the next request to a path that contains the key with this error code. */
	val failNext = mutableMapOf<String, Int>()
	var tokenLifetime = 3600L
	val servers = mutableMapOf(1L to "eu-1", 2L to "eu-2")
	var currentServer = 1L
	var lang = "en"
	/** The support and community pages the languages answer links ("urls"); a run may change or drop them. */
	var supportUrl: String? = "https://misc.example/support"
	var communityUrl: String? = "https://misc.example/community"

	/** The keys the SDK fetches at start; tests change entries before it starts. */
	val keys = mutableMapOf<String, Any?>(
		"googleOAuthWebId" to "stub-web-client.apps.example", "FirebaseClientTokenId" to "stub-web-client.apps.example",
		"FirebaseApplicationId" to "1:1234567890:android:0123456789abcdef", "FirebaseApiKey" to "A" + "b".repeat(38),
		"firebaseProjectID" to "tortafen-stub",
		"vkKey" to 7,
		"facebookKey" to "1234567890",
		"isAutoGuestAllowed" to false,
		"showFBLoginButton" to true, "showGoogleLoginButton" to true, "showGooglePlayLoginButton" to true,
		"showVKLoginButton" to true, "showHWLoginButton" to false,
		"agreementURL" to "https://misc.example/agreement", "passwordRestoreURL" to "https://misc.example/restore",
		"actions_menu" to mapOf("show_bt_server" to true, "show_bt_exit" to true, "show_bt_auth" to true,
			"show_bt_community" to true, "show_bt_support" to true, "show_bt_buy" to true),
	)
	val translations = mutableMapOf<String, Map<String, String>>(
		"Log out" to mapOf("ru" to "Выйти", "de" to "Abmelden"),
		"Are you sure want to logout?" to mapOf("ru" to "Вы уверены, что хотите выйти?", "de" to "Wirklich abmelden?"),
	)
	/** Entries that replace those of the billing session's answer (a null drops one). */
	val session = mutableMapOf<String, Any?>()
	/** The purchase pingbacks taken (their bodies), in order. */
	val pings = mutableListOf<Map<String, Any?>>()
	val packs = mutableListOf(mapOf("packId" to "gems_100", "price" to mapOf("amount" to 0.99, "currency" to "USD")),
		mapOf("packId" to "crystal_pack_7", "price" to mapOf("amount" to 4.99, "currency" to "USD")))

	private val routes = listOf(
		"POST /mobile/!secured!{platform}/!secured!{bundle}/external_auth/!secured!{game_platform}/!secured!{app_id}",
		"POST /mobile/!secured!{platform}/!secured!{bundle}/register",
		"POST /mobile/!secured!{platform}/!secured!{bundle}/guest",
		"POST /mobile/!secured!{platform}/!secured!{bundle}/login",
		"POST /mobile/{platform}/{bundle}/token/refresh/{refresh_token}",
		"GET /platforms/!secured!{platform}/apps/!secured!{bundle}/keys",
		"POST /platforms/{platform}/games/{game_id}/payments/sessions",
		"POST /payment-sessions/{pay_session_id}/transactions",
		"POST /platforms/{platform}/apps/{app_id}/payments/pingback",
		"POST /support/mobile",
		"GET /translations",
		"GET /api/game-users/{game_user_guid}/packs",
		"POST /platforms/{platform}/game-users/{game_user_guid}/nickname",
		"POST /platforms/{platform}/game-users/{game_user_guid}/level",
		"POST /platforms/{platform}/games/{game_id}/heartbeat",
		"GET /platforms/{platform}/apps/{app_id}",
		"POST /",
		"POST /platforms/{platform}/apps/{app_id}/switch-lang",
		"GET /platforms/!secured!{platform}/apps/!secured!{app_id}/locale",
		"POST /platforms/{platform}/apps/{app_id}/games/{game_id}/select-server-by-external-id",
		"POST /platforms/{platform}/apps/{app_id}/games/{game_id}/select-server",
		"POST /platforms/!secured!{platform}/apps/!secured!{app_id}/push_token",
	)

	/**
	 * Starts on a loopback port and makes this JVM trust its certificate. Returns the baseUrl to
	 * give TortaFen.init; the hosts file given to the JVM maps *.tortafen.test to 127.0.0.1.
	 */
	fun start(): String {
		val cert = HeldCertificate.Builder().addSubjectAlternativeName("*.tortafen.test")
			.addSubjectAlternativeName("localhost").build()
		server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
		val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", cert.certificate) }
		val file = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
		file.outputStream().use { store.store(it, "stub-pass".toCharArray()) }
		System.setProperty("javax.net.ssl.trustStore", file.path)
		System.setProperty("javax.net.ssl.trustStorePassword", "stub-pass")
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
		server.dispatcher = this
		server.start()
		return "tortafen.test:${server.port}"
	}

	fun stop() = server.shutdown()

	companion object {
		/** Requests taken by any stand-in server in this JVM: tests wait until it stops moving. */
		val requestsTaken = java.util.concurrent.atomic.AtomicInteger()
	}

	override fun dispatch(request: RecordedRequest): MockResponse {
		val path = request.requestUrl!!.encodedPath
		calls.add("${request.method} $path")
		requestsTaken.incrementAndGet()
		if (path == "/connection/websocket") return MockResponse().withWebSocketUpgrade(inbox)
		val body = request.body.readUtf8()
		val (route, vars, secured) = match(request.method!!, path) ?: return error(404, 404, "No such endpoint")
		if (request.getHeader("Octo-Signature") != signature(request, secured, body)) return error(403, 403, "Wrong signature")
		failNext.keys.firstOrNull { path.contains(it) }?.let { return error(400, failNext.remove(it)!!, "Refused") }
		val json = if (body.isBlank()) emptyMap() else gson.fromJson(body, Map::class.java) as Map<String, Any?>
		return when {
			route.endsWith("/keys") -> ok(keys)
			route.endsWith("/register") -> register(json)
			route.endsWith("/login") -> login(json)
			route.endsWith("/guest") -> ok(issue(newUser(null, null)))
			route.contains("/external_auth/") -> social(json)
			route.contains("/token/refresh/") -> users.find { it.refreshToken == vars["refresh_token"] }
				?.let { ok(issue(it)) } ?: error(401, 401, "Unknown refresh token")
			route == "GET /platforms/{platform}/apps/{app_id}" -> authorized(request) { ok(gameData(it, vars["app_id"])) }
			route.endsWith("/select-server") -> authorized(request) {
				val id = (json["serverId"] as? Number)?.toLong()
				if (id !in servers) error(400, 404, "No such server") else { currentServer = id!!; ok(gameData(it, vars["app_id"])) }
			}
			route.endsWith("/select-server-by-external-id") -> authorized(request) {
				val id = servers.entries.find { e -> e.value == json["externalServerId"] }?.key
				if (id == null) error(400, 404, "No such server") else { currentServer = id; ok(gameData(it, vars["app_id"])) }
			}
			route.endsWith("/translations") -> ok(translations)
			route.endsWith("/switch-lang") || route.endsWith("/locale") -> {
				lang = (json["lang"] as? String) ?: request.requestUrl!!.queryParameter("locale")?.substringBefore("_") ?: lang
				ok(mapOf("detected_lang" to lang, "available_langs" to listOf("en", "ru", "de"),
					"urls" to mapOf("Support" to mapOf("url" to supportUrl), "Community" to mapOf("url" to communityUrl))))
			}
			route.endsWith("/packs") -> ok(packs)
			route.endsWith("/payments/sessions") -> ok(mapOf("id" to UUID.randomUUID().toString(), "html" to "<html></html>",
				"selectedPack" to mapOf("id" to 1, "extra" to (json["options"] as? Map<*, *>)?.get("externalPackId"))) + session)
			route.endsWith("/transactions") -> ok(mapOf("id" to (1000 + calls.size), "packId" to json["packId"], "description" to "Pack"))
			route.endsWith("/pingback") -> { pings.add(json); ok(emptyMap<String, Any>()) }
			else -> ok(emptyMap<String, Any>())
		}
	}

	private fun register(json: Map<String, Any?>): MockResponse {
		val email = json["email"] as? String
		if (users.any { it.email == email }) return error(400, 1201, "E-mail is already registered")
		return ok(issue(newUser(email, json["password"] as? String)))
	}

	private fun login(json: Map<String, Any?>): MockResponse {
		val user = users.find { it.email != null && it.email == json["email"] }
			?: return error(400, 1202, "Unknown e-mail")
		if (user.password != json["password"]) return error(400, 1203, "Wrong password")
		return ok(issue(user))
	}

	/** A social id already bound to a real user is a merge conflict unless the login is forced. */
	private fun social(json: Map<String, Any?>): MockResponse {
		val email = "social:" + json["external_id"]
		val user = users.find { it.email == email }
		if (user == null && json["force"] != true && users.any { it.email?.startsWith("social:") == false })
			return error(400, 1230, "Account merge required")
		return ok(issue(user ?: newUser(email, null)))
	}

	private fun newUser(email: String?, password: String?) = User(users.size + 1L, email, password).also { users.add(it) }

	private fun issue(user: User): Map<String, Any?> {
		user.accessToken = UUID.randomUUID().toString()
		user.refreshToken = UUID.randomUUID().toString()
		return mapOf("auth_token" to user.accessToken, "refresh_token" to user.refreshToken, "exp" to tokenLifetime,
			"unique_user_id" to "user-${user.id}", "inbox" to mapOf("token" to "inbox-${user.id}"))
	}

	private fun gameData(user: User, bundle: String?) = mapOf(
		"sig" to sha256("${user.id}$secret").take(16), "game_id" to 77, "session_key" to "session-${user.id}",
		"ts" to (System.currentTimeMillis() / 1000), "src" to bundle, "lang" to lang,
		"game_server" to mapOf("id" to currentServer, "external_id" to servers[currentServer]),
		"game_user" to mapOf("id" to user.id, "guid" to 5000 + user.id))

	private fun authorized(request: RecordedRequest, block: (User) -> MockResponse): MockResponse {
		val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
		val user = users.find { it.accessToken.isNotEmpty() && it.accessToken == token } ?: return error(401, 401, "Unauthorized")
		return block(user)
	}

	private fun match(method: String, path: String): Triple<String, Map<String, String>, List<String>>? {
		val parts = path.trimEnd('/').split("/")
		for (route in routes) {
			val (m, template) = route.split(" ")
			val tParts = template.trimEnd('/').split("/")
			if (m != method || tParts.size != parts.size) continue
			val vars = mutableMapOf<String, String>()
			val secured = mutableListOf<String>()
			val ok = tParts.indices.all { i ->
				val t = tParts[i].removePrefix("!secured!")
				if (t.startsWith("{")) {
					vars[t.trim('{', '}')] = parts[i]
					if (tParts[i].startsWith("!secured!")) secured.add(parts[i])
					true
				} else t == parts[i]
			}
			if (ok) return Triple(route, vars, secured)
		}
		return null
	}

	/** The Octo-Signature rule: octo- headers, secured path parts, body entries, then the secret. */
	private fun signature(request: RecordedRequest, secured: List<String>, body: String): String {
		val headers = request.headers.names().filter { it.startsWith("octo-", true) && !it.equals("Octo-Signature", true) }
			.map { "${it.lowercase(Locale.US)}=${request.headers[it]}" }
		val bodyData = if (body.isBlank()) emptyList() else {
			val gson = GsonBuilder().registerTypeAdapter(ObjectMapTypeToken().type, JsonMapDeserializer()).create()
			gson.fromJson<Map<String, Any>>(body, MapTypeToken().type).map { "${it.key}=${it.value}" }
		}
		return sha256(headers.sorted().joinToString("") + secured.joinToString("") + bodyData.sorted().joinToString("") + secret)
	}

	private fun sha256(text: String) =
		MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

	private fun ok(body: Any) = MockResponse().setResponseCode(200).setBody(gson.toJson(body))

	private fun error(status: Int, code: Int, message: String) = MockResponse().setResponseCode(status)
		.setBody(gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message))))

	// The inbox: a Centrifugo-like websocket (centrifuge's protobuf frames) on the same port. A
	// connect with a user's inbox token is answered with the unread count and the page to show,
	// and subscribes the connection to the user's channel on the server side.
	/** The address for keys' "inbox": {"url": ...}. */
	val inboxUrl get() = "wss://misc.tortafen.test:${server.port}/connection/websocket"
	var inboxUnread = 0
	var inboxPage: Map<String, Any?>? = null
	private val inboxSockets = mutableMapOf<WebSocket, String>()

	private val inbox = object : WebSocketListener() {
		override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
			val input = bytes.toByteArray().inputStream()
			while (input.available() > 0) {
				val command = Protocol.Command.parseDelimitedFrom(input)
				// Only connect commands get a reply here; any other command, such as a subscribe
				// or a ping, is skipped with no answer, unlike a Centrifugo server, which answers
				// each command that carries an id.
				if (!command.hasConnect()) continue
				val json = gson.fromJson(command.connect.data.toStringUtf8(), Map::class.java)
				val user = users.find { "inbox-${it.id}" == json["auth_token"] }
				val reply = Protocol.Reply.newBuilder().setId(command.id)
				if (user == null) reply.setError(Protocol.Error.newBuilder().setCode(101).setMessage("unauthorized"))
				else {
					val channel = "inbox#${user.id}"
					synchronized(inboxSockets) { inboxSockets[webSocket] = channel }
					// The version is always the fixed text "stub", where a Centrifugo server
					// reports its own version.
					reply.setConnect(Protocol.ConnectResult.newBuilder().setClient(UUID.randomUUID().toString()).setVersion("stub")
						.setData(inboxData(mapOf("unread_count" to inboxUnread, "payload" to inboxPage)))
						.putSubs(channel, Protocol.SubscribeResult.getDefaultInstance()))
				}
				send(webSocket, reply.build())
			}
		}

		override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
			synchronized(inboxSockets) { inboxSockets.remove(webSocket) }
			webSocket.close(code, null)
		}
	}

	/** Publishes a new unread count to every connected inbox; returns how many got it. */
	fun publishInbox(unread: Int): Int {
		inboxUnread = unread
		val sockets = synchronized(inboxSockets) { inboxSockets.toMap() }
		sockets.forEach { (socket, channel) ->
			send(socket, Protocol.Reply.newBuilder().setPush(Protocol.Push.newBuilder().setChannel(channel)
				.setPub(Protocol.Publication.newBuilder().setData(inboxData(mapOf("unread_count" to unread))))).build())
		}
		return sockets.size
	}

	private fun inboxData(data: Map<String, Any?>) = com.google.protobuf.ByteString.copyFromUtf8(gson.toJson(data))

	private fun send(socket: WebSocket, reply: Protocol.Reply) =
		socket.send(ByteArrayOutputStream().also { reply.writeDelimitedTo(it) }.toByteArray().toByteString())
}
