/*
 * Builds the payment tools object for Dagger. get() takes one value from each of its four
 * providers and passes them, with the stored module, to the static providePaymentTools. That
 * method delegates to the module's method of the same name and rejects a null result. Nothing is
 * cached, so every get() asks each provider again and calls the module again; whether instances
 * are shared depends on the providers passed in. A component can keep a factory made by create(),
 * or call the static method directly with values it already holds.
 */
package com.obvator.paylib.paylibsdk.client.di;

import com.obvator.paylib.payliblogging.api.di.PaylibLoggingTools;
import com.obvator.paylib.paylibnetwork.api.di.PaylibNetworkTools;
import com.obvator.paylib.paylibpayment.api.di.PaylibPaymentTools;
import com.obvator.paylib.paylibpayment.impl.di.PaylibPaymentDependencies;
import com.obvator.paylib.paylibplatform.api.di.PaylibPlatformTools;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaylibPaymentToolsFactory implements Factory<PaylibPaymentTools> {
  private final PaylibToolsModule module;

  private final Provider<PaylibPaymentDependencies> paymentDependenciesProvider;

  private final Provider<PaylibNetworkTools> networkToolsProvider;

  private final Provider<PaylibLoggingTools> loggingToolsProvider;

  private final Provider<PaylibPlatformTools> platformToolsProvider;

  public PaylibPaymentToolsFactory(PaylibToolsModule module,
      Provider<PaylibPaymentDependencies> paymentDependenciesProvider,
      Provider<PaylibNetworkTools> networkToolsProvider,
      Provider<PaylibLoggingTools> loggingToolsProvider,
      Provider<PaylibPlatformTools> platformToolsProvider) {
    this.module = module;
    this.paymentDependenciesProvider = paymentDependenciesProvider;
    this.networkToolsProvider = networkToolsProvider;
    this.loggingToolsProvider = loggingToolsProvider;
    this.platformToolsProvider = platformToolsProvider;
  }

  @Override
  public PaylibPaymentTools get() {
    // Providers are resolved in argument order: payment dependencies, network, logging, platform.
    // An exception from any of them ends the call before the module is reached.
    return providePaymentTools(module, paymentDependenciesProvider.get(), networkToolsProvider.get(), loggingToolsProvider.get(), platformToolsProvider.get());
  }

  public static PaylibPaymentToolsFactory create(PaylibToolsModule module,
      Provider<PaylibPaymentDependencies> paymentDependenciesProvider,
      Provider<PaylibNetworkTools> networkToolsProvider,
      Provider<PaylibLoggingTools> loggingToolsProvider,
      Provider<PaylibPlatformTools> platformToolsProvider) {
    return new PaylibPaymentToolsFactory(module, paymentDependenciesProvider, networkToolsProvider, loggingToolsProvider, platformToolsProvider);
  }

  public static PaylibPaymentTools providePaymentTools(PaylibToolsModule instance,
      PaylibPaymentDependencies paymentDependencies, PaylibNetworkTools networkTools,
      PaylibLoggingTools loggingTools, PaylibPlatformTools platformTools) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
    // callers never receive a null tools object.
    return Preconditions.checkNotNullFromProvides(instance.providePaymentTools(paymentDependencies, networkTools, loggingTools, platformTools));
  }
}
