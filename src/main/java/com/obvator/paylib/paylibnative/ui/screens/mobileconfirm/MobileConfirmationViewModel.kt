package com.obvator.paylib.paylibnative.ui.screens.mobileconfirm

import androidx.lifecycle.ViewModel

/**
 * View model of the mobile payment confirmation screen.
 */
internal class MobileConfirmationViewModel : ViewModel()
