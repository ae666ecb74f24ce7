/*
 * Ends a successful request by mapping the service model to the public model with the controller's
 * mapper, emitting it, and then unbinding the connection from the shared Ref.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.ServiceConnection
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.util.unbindServiceSafely
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.reactive.single.SingleEmitter
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as AidlInstallReferrer

internal class ReferrerSuccessCallback(
    private val connectionRef: Ref.ObjectRef<ServiceConnection?>,
    private val controller: InstallReferrerController,
    private val emitter: SingleEmitter<InstallReferrer>
) : ((AidlInstallReferrer?) -> Unit) {

    override fun invoke(result: AidlInstallReferrer?) {
        // A null service result stays null and is emitted as it is.
        val referrerResult = result
            ?.let { controller.installReferrerMapper.map(it) }
        emitter.success(referrerResult)
        controller.applicationContext.unbindServiceSafely(connectionRef.element)
    }
}
