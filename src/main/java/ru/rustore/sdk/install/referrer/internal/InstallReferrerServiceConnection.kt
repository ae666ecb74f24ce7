/*
 * Once bound, wraps the service binder as an InstallReferrerProvider and asks it for this app's
 * referrer, passing a callback stub that the service calls back. A JSON payload is parsed with the
 * serializer and handed to onSuccess, and a null payload is passed on as null. Errors reported by
 * the service, parse failures, a request that throws and a disconnect all reach onError as a
 * RuStoreException.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import ru.rustore.sdk.core.exception.RuStoreException
import ru.vk.store.sdk.install.referrer.GetInstallReferrerCallback
import ru.vk.store.sdk.install.referrer.InstallReferrerProvider
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as AidlInstallReferrer

internal class InstallReferrerServiceConnection(
    private val applicationId: String,
    private val installReferrerSerializer: InstallReferrerSerializer,
    private val onSuccess: ((AidlInstallReferrer?) -> Unit),
    private val onError: ((RuStoreException) -> Unit)
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val provider = InstallReferrerProvider.Stub.asInterface(service)
        val callback = object : GetInstallReferrerCallback.Stub() {

            override fun onSuccess(payload: String?) {
                try {
                    val referrer = payload
                        ?.let { valuePayload -> installReferrerSerializer.fromJson(valuePayload) }
                    onSuccess.invoke(referrer)
                } catch (error: Throwable) {
                    // A parse failure becomes a RuStoreException carrying its message, or an empty
                    // message if the original one is null.
                    onError.invoke(RuStoreException(error.message.orEmpty()))
                }
            }

            override fun onError(errorCode: Int, errorMessage: String) =
                onError.invoke(RuStoreException(errorMessage))
        }
        try {
            // applicationId is this app's package name, supplied by the binder.
            provider.getInstallReferrer(applicationId, callback)
        } catch (error: Throwable) {
            onError.invoke(RuStoreException(error.message.orEmpty()))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) =
        onError.invoke(RuStoreException("onServiceDisconnected"))
}
