package com.obvator.paylib.paylibnetwork.api.di

/**
 * Network services the payment library is given.
 */
interface PaylibNetworkTools
