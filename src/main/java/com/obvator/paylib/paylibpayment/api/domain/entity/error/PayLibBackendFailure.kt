package com.obvator.paylib.paylibpayment.api.domain.entity.error

/**
 * A failed call to the payment backend; httpCode is the response status where there was one.
 */
sealed class PayLibBackendFailure(val description: String?) : Exception(description) {
    /**
     * Only these four carry httpCode, and it can be null. NoInternetError and ParseError have
     * none.
     */
    class AuthError(val httpCode: Int?, description: String?) : PayLibBackendFailure(description)
    class ServerError(val httpCode: Int?, description: String?) : PayLibBackendFailure(description)
    class ClientError(val httpCode: Int?, description: String?) : PayLibBackendFailure(description)
    class UnspecifiedError(val httpCode: Int?, description: String?) : PayLibBackendFailure(description)
    class NoInternetError(description: String?) : PayLibBackendFailure(description)
    class ParseError(description: String?) : PayLibBackendFailure(description)
}
