package errors

import java.io.IOException

/**
 * A failed API call: the server's error text (or the raw body) and its code. Thrown by
 * ApiErrorInterceptor inside OkHttp, so it is an IOException and reaches the caller unwrapped.
 */
class ApiFailure(message: String?, val code: Int?) : IOException(message)
