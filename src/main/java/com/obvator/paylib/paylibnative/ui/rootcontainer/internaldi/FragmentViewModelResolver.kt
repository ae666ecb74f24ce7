package com.obvator.paylib.paylibnative.ui.rootcontainer.internaldi

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Gives a fragment's view model of the asked class, made by the factory when not there yet.
 */
internal class FragmentViewModelResolver(private val factory: ViewModelProvider.Factory) {
    /**
     * Scoped to the fragment: the same instance returns for a class until the fragment is finally
     * destroyed. The factory runs only on first request.
     */
    fun <T : ViewModel> resolve(fragment: Fragment, modelClass: Class<T>): T =
        ViewModelProvider(fragment, factory)[modelClass]
}
