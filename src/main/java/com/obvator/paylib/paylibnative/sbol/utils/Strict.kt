/*
 * Identity extension: strict() returns its receiver unchanged.
 */
package com.obvator.paylib.paylibnative.sbol.utils

@Suppress("unused")
fun <T> T.strict(): T = this
