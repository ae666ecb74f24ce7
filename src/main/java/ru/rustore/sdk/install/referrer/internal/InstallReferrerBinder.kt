/*
 * Binds to the store app's install referrer service and feeds its answer into a SingleEmitter.
 * invoke checks that the store app is installed, looks up a service component for the action, then
 * binds with a connection whose success and error callbacks each emit a result and unbind. The
 * connection is kept in a Ref so that the callbacks, which are built before the connection exists,
 * can read it later for unbinding.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.Context
import android.content.ServiceConnection
import android.content.Intent
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.core.util.findRuStoreServiceComponentName
import ru.rustore.sdk.core.util.unbindServiceSafely
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.reactive.single.SingleEmitter

private const val InstallReferrerServiceAction = "ru.vk.store.sdk.install.referrer.InstallReferrerProvider"

internal class InstallReferrerBinder(
    private val controller: InstallReferrerController
) : ((SingleEmitter<InstallReferrer>) -> Unit) {

    override fun invoke(emitter: SingleEmitter<InstallReferrer>) {
        // If the store app is absent, the request fails with RuStoreNotInstalledException before
        // any service lookup.
        if (!RuStoreUtils.isRuStoreInstalled(controller.applicationContext)) {
            emitter.error(RuStoreNotInstalledException())
            return
        }

        val componentName = controller.applicationContext.packageManager
            .queryIntentServices(Intent(InstallReferrerServiceAction), 0)
            .findRuStoreServiceComponentName()

        // The store app is installed but no matching service component was found, so it is
        // reported as outdated.
        if (componentName == null) {
            emitter.error(RuStoreOutdatedException())
            return
        }

        // Setting the component makes the bind go to that one service rather than to any app that
        // declares the action.
        val intent = Intent(InstallReferrerServiceAction).apply { setComponent(componentName) }
        // The Ref is filled right after creation. The callbacks hold the Ref rather than the
        // connection because the connection needs the callbacks before it can be built.
        val connectionRef = Ref.ObjectRef<ServiceConnection?>()
        connectionRef.element = InstallReferrerServiceConnection(
            applicationId = controller.applicationContext.packageName,
            installReferrerSerializer = controller.installReferrerSerializer,
            onSuccess = ReferrerSuccessCallback(
                connectionRef = connectionRef,
                controller = controller,
                emitter = emitter
            ),
            onError = ReferrerErrorCallback(
                connectionRef = connectionRef,
                controller = controller,
                emitter = emitter
            )
        )
        // If binding throws or is refused, no callback will fire, so the error is emitted here and
        // any partial binding released.
        try {
            if (!controller.applicationContext.bindService(intent, connectionRef.element!!, Context.BIND_AUTO_CREATE)) {
                throw RuStoreException("Install referrer service could not be bound")
            }
        } catch (e: Throwable) {
            controller.applicationContext.unbindServiceSafely(connectionRef.element)
            emitter.error(e)
        }
    }
}
