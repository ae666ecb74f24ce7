/*
 * Fetches the install referrer as a Task by building a Single from InstallReferrerBinder and
 * running it on the io dispatcher. The controller is created once per client and shared by every
 * request, while each call makes a fresh binder, Single and subscription.
 */
package ru.rustore.sdk.install.referrer

import android.content.Context
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.install.referrer.internal.InstallReferrerBinder
import ru.rustore.sdk.install.referrer.internal.InstallReferrerController
import ru.rustore.sdk.install.referrer.internal.InstallReferrerMapper
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer

/**
 * API install referrer
 */
public class InstallReferrerClient(context: Context) {

    /**
     * Keeps only the application context, so the client does not hold on to an activity or other
     * short-lived context passed in.
     */
    private val installReferrerController = InstallReferrerController(
        applicationContext = context.applicationContext,
        installReferrerMapper = InstallReferrerMapper(),
        installReferrerSerializer = InstallReferrerSerializer()
    )

    /**
     * Get InstallReferrer.
     */
    public fun getInstallReferrer(): Task<InstallReferrer> {
        val binder = InstallReferrerBinder(installReferrerController)
        val single = Single.create(binder)
            .subscribeOn(Dispatchers.io)
        val (task, taskEmitter) = Task.create<InstallReferrer>()
        val subscription = single.subscribe(
            onError = { taskEmitter.setTaskErrorResult(it) },
            onSuccess = { taskEmitter.setTaskSuccessResult(it) }
        )
        // Disposing on completion releases the subscription once the task has a result, whichever
        // path set it.
        task.addOnCompletionListener { subscription.dispose() }
        return task
    }
}
