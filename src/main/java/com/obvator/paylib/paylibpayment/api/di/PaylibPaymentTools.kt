package com.obvator.paylib.paylibpayment.api.di

import com.obvator.paylib.payliblogging.api.di.PaylibLoggingTools
import com.obvator.paylib.paylibnetwork.api.di.PaylibNetworkTools
import com.obvator.paylib.paylibpayment.impl.di.PaylibPaymentDependencies
import com.obvator.paylib.paylibplatform.api.di.PaylibPlatformTools

/**
 * The payment part's services, built from its dependencies and the other tools.
 */
class PaylibPaymentTools(
    val dependencies: PaylibPaymentDependencies,
    val networkTools: PaylibNetworkTools,
    val loggingTools: PaylibLoggingTools,
    val platformTools: PaylibPlatformTools
)
