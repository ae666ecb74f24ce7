/*
 * Tests InstallReferrerClient on Robolectric at SDK 35 by faking the store app in the shadow
 * package manager and serving an in-process Stub of the AIDL provider. installStore builds up to
 * three levels of store: the package alone, or the package plus a resolvable, bindable service.
 * outcome() starts the task and pumps the main looper until a referrer, the "none" marker or an
 * error arrives in a queue. Together the tests check the success mapping, a null referrer, each
 * way the store can be unusable, and the mapper's field copying.
 */
package ru.rustore.sdk.install.referrer

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.install.referrer.internal.InstallReferrerMapper
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.vk.store.sdk.install.referrer.GetInstallReferrerCallback
import ru.vk.store.sdk.install.referrer.InstallReferrerProvider
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as AidlInstallReferrer

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InstallReferrerClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = ComponentName("ru.vk.store", "ru.vk.store.ReferrerService")

    /** The store app, optionally offering a referrer service that serves one referrer per app. */
    private fun installStore(withService: Boolean, referrer: Boolean = true) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = store.packageName })
        if (!withService) return
        val info = ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = store.packageName; name = store.className }
        }
        // Without this resolve entry the store package counts as outdated, as
        // reportsMissingOrOutdatedStore shows.
        pm.addResolveInfoForIntent(Intent("ru.vk.store.sdk.install.referrer.InstallReferrerProvider"), info)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false) // as on a device
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : InstallReferrerProvider.Stub() {
            // The stub answers at once on the calling thread. It serializes a referrer for
            // whichever package was asked for, or passes null when referrer is false.
            override fun getInstallReferrer(packageName: String, callback: GetInstallReferrerCallback) =
                callback.onSuccess(if (referrer) InstallReferrerSerializer().toJson(AidlInstallReferrer(packageName, "ref-7", 10L, 20L, 3L)) else null)
        })
    }

    /** The referrer or the error the task ends with. */
    private fun outcome(): Any? {
        // A blocking queue lets the listeners hand their result to the polling loop below,
        // whichever thread they run on.
        val outcomes = LinkedBlockingQueue<Any>()
        InstallReferrerClient(app).getInstallReferrer()
            .addOnSuccessListener { outcomes.add(it ?: "none") }
            .addOnCompletionListener { cause -> cause?.let(outcomes::add) }
        // This allows up to 300 rounds of a 10 ms poll followed by a main-looper idle, about 3 s
        // in all, so that main-thread binding callbacks can run. If nothing arrives, it returns
        // null and the assertion fails.
        repeat(300) {
            outcomes.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
        }
        return null
    }

    @Test
    fun returnsTheReferrerTheStoreServes() {
        installStore(withService = true)
        assertEquals(InstallReferrer(app.packageName, "ref-7", 10L, 20L, 3L), outcome())
        // After success the client has unbound its service connection.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun completesWithNoReferrer() {
        installStore(withService = true, referrer = false)
        assertEquals("none", outcome())
    }

    @Test
    fun reportsMissingOrOutdatedStore() {
        // The three steps run in order on the same package manager. With nothing installed the
        // result is NotInstalled; with the package only it is Outdated; with the service present
        // but declared unbindable it is a plain RuStoreException.
        assertTrue(outcome() is RuStoreNotInstalledException)
        installStore(withService = false)
        assertTrue(outcome() is RuStoreOutdatedException)
        installStore(withService = true)
        shadowOf(app).declareComponentUnbindable(store)
        assertTrue(outcome() is RuStoreException)
    }

    @Test
    fun mapperKeepsEachField() {
        // The nullable last field passes through as null.
        assertEquals(
            InstallReferrer("p", "r", 1L, 2L, null),
            InstallReferrerMapper().map(AidlInstallReferrer("p", "r", 1L, 2L, null))
        )
    }
}
