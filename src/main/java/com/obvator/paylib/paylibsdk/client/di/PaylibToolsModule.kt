/*
 * Dagger provider methods that assemble the payment library's tool holders from dependencies bound
 * in the graph. providePlatformTools feeds providePaymentTools, so PaylibPlatformDependencies must
 * be bound for the payment tools to resolve.
 */
package com.obvator.paylib.paylibsdk.client.di

import com.obvator.paylib.payliblogging.api.di.PaylibLoggingTools
import com.obvator.paylib.paylibnetwork.api.di.PaylibNetworkTools
import com.obvator.paylib.paylibpayment.api.di.PaylibPaymentTools
import com.obvator.paylib.paylibpayment.impl.di.PaylibPaymentDependencies
import com.obvator.paylib.paylibplatform.api.di.PaylibPlatformTools
import com.obvator.paylib.paylibplatform.impl.di.PaylibPlatformDependencies
import dagger.Module
import dagger.Provides

/**
 * Dagger module behind PaylibPaymentToolsFactory and PaylibPlatformToolsFactory.
 */
@Module
class PaylibToolsModule {
    /**
     * Unscoped, so Dagger calls it for each injection and each one gets a new PaylibPaymentTools.
     */
    @Provides
    fun providePaymentTools(
        paymentDependencies: PaylibPaymentDependencies,
        networkTools: PaylibNetworkTools,
        loggingTools: PaylibLoggingTools,
        platformTools: PaylibPlatformTools
    ): PaylibPaymentTools = PaylibPaymentTools(paymentDependencies, networkTools, loggingTools, platformTools)

    @Provides
    fun providePlatformTools(platformDependencies: PaylibPlatformDependencies): PaylibPlatformTools =
        PaylibPlatformTools(platformDependencies)
}
