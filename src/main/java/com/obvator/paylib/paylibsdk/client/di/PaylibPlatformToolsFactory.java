/*
 * Dagger factory for the platform tools. get() reads the platform dependencies from its provider
 * and passes them, with the stored module, to the static providePlatformTools. That method calls
 * the module and fails with a NullPointerException on a null result.
 */
package com.obvator.paylib.paylibsdk.client.di;

import com.obvator.paylib.paylibplatform.api.di.PaylibPlatformTools;
import com.obvator.paylib.paylibplatform.impl.di.PaylibPlatformDependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaylibPlatformToolsFactory implements Factory<PaylibPlatformTools> {
  private final PaylibToolsModule module;

  private final Provider<PaylibPlatformDependencies> platformDependenciesProvider;

  public PaylibPlatformToolsFactory(PaylibToolsModule module,
      Provider<PaylibPlatformDependencies> platformDependenciesProvider) {
    this.module = module;
    this.platformDependenciesProvider = platformDependenciesProvider;
  }

  @Override
  public PaylibPlatformTools get() {
    // No caching: each get() reads the provider again and calls the module again.
    return providePlatformTools(module, platformDependenciesProvider.get());
  }

  public static PaylibPlatformToolsFactory create(PaylibToolsModule module,
      Provider<PaylibPlatformDependencies> platformDependenciesProvider) {
    return new PaylibPlatformToolsFactory(module, platformDependenciesProvider);
  }

  public static PaylibPlatformTools providePlatformTools(PaylibToolsModule instance,
      PaylibPlatformDependencies platformDependencies) {
    return Preconditions.checkNotNullFromProvides(instance.providePlatformTools(platformDependencies));
  }
}
