package com.obvator.paylib.paylibpayment.impl.di

/**
 * What the host app supplies to the payment part.
 */
interface PaylibPaymentDependencies
