package com.obvator.paylib.payliblogging.api.di

/**
 * Logging services the payment library is given.
 */
interface PaylibLoggingTools
