/*
 * Ends a failed request by reporting the error to the emitter and then unbinding the connection
 * held in the shared Ref, which the binder filled before it called bindService.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.ServiceConnection
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.util.unbindServiceSafely
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.reactive.single.SingleEmitter

internal class ReferrerErrorCallback(
    private val connectionRef: Ref.ObjectRef<ServiceConnection?>,
    private val controller: InstallReferrerController,
    private val emitter: SingleEmitter<InstallReferrer>
) : ((RuStoreException) -> Unit) {

    override fun invoke(error: RuStoreException) {
        emitter.error(error)
        controller.applicationContext.unbindServiceSafely(connectionRef.element)
    }
}
