/*
 * Holds one instance of T that is created on demand. init() builds it with the stored creator and
 * then drops the creator, while getInstance() reads the volatile field and throws ApiError until
 * init() has run.
 */
package tortafen.octomobsdk

import android.app.Application
import tortafen.common.network.ApiError

open class SingletonHolder<out T, App : Application, SECRET : String, URL : String>(creator: (App, SECRET, URL) -> T) {
	private var creator: ((App, SECRET, URL) -> T)? = creator
	@Volatile private var instance: T? = null

	@Throws(ApiError::class)
	fun getInstance(): T = instance ?: synchronized(this) {
		instance ?: throw ApiError(message = "Please, init() the TortaFen SDK first.")
	}

	fun init(app: App, secret: SECRET, baseUrl: URL) {
		instance = creator!!(app, secret, baseUrl)
		creator = null
	}
}
