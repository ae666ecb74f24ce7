/*
 * Forwards the RuStore billing SDK's log calls to Android Log under one fixed tag, keeping each
 * call's throwable; the message lambda is evaluated on every call, whatever the device log level.
 */
package app.payment

import android.util.Log
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

class RustoreLogger : ExternalPaymentLogger {

    private val tag = "OctoRustorePaymentApp"

    override fun d(e: Throwable?, message: () -> String) {
        Log.d(tag, message(), e)
    }

    override fun e(e: Throwable?, message: () -> String) {
        Log.e(tag, message(), e)
    }

    override fun i(e: Throwable?, message: () -> String) {
        Log.i(tag, message(), e)
    }

    override fun v(e: Throwable?, message: () -> String) {
        Log.v(tag, message(), e)
    }

    override fun w(e: Throwable?, message: () -> String) {
        Log.w(tag, message(), e)
    }
}
