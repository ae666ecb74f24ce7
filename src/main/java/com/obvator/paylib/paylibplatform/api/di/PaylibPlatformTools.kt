package com.obvator.paylib.paylibplatform.api.di

import com.obvator.paylib.paylibplatform.impl.di.PaylibPlatformDependencies

/**
 * The platform part's services, built from its dependencies.
 */
class PaylibPlatformTools(val dependencies: PaylibPlatformDependencies)
