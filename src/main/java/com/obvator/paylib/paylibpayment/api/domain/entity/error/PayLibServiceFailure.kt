package com.obvator.paylib.paylibpayment.api.domain.entity.error

/**
 * An error the payment service answered with: its code, a description and a text for the user.
 */
class PayLibServiceFailure(
    val code: Int?,
    val description: String?,
    val userMessage: String?
) : Exception(description)
