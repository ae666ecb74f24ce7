/*
 * Hands out the mobile confirmation view model for one fragment by delegating to the fragment view
 * model resolver.
 */
package com.obvator.paylib.paylibnative.ui.screens.mobileconfirm

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.obvator.paylib.paylibnative.ui.rootcontainer.internaldi.FragmentViewModelResolver

/**
 * Implementing the function type lets an instance be passed wherever a no-argument
 * ViewModel-producing lambda is expected.
 */
internal class MobileConfirmationViewModelInitializer(
    private val fragmentViewModelResolver: FragmentViewModelResolver,
    private val fragment: Fragment,
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        return fragmentViewModelResolver.resolve(fragment, MobileConfirmationViewModel::class.java)
    }
}
