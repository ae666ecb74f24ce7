package com.obvator.paylib.paylibplatform.impl.di

/**
 * What the host app supplies to the platform part.
 */
interface PaylibPlatformDependencies
