// Stand-in for the RuStore billing client SDK (not served by the registry): the logger the host
// hands the client.
package ru.rustore.sdk.billingclient.provider.logger

interface ExternalPaymentLogger {
    fun d(e: Throwable?, message: () -> String)
    fun e(e: Throwable?, message: () -> String)
    fun i(e: Throwable?, message: () -> String)
    fun v(e: Throwable?, message: () -> String)
    fun w(e: Throwable?, message: () -> String)
}
