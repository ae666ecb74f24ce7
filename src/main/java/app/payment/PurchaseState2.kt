/*
 * Enumerates three purchase states: purchased successfully, pending and unspecified.
 */
package app.payment

enum class PurchaseState2 {
    PurchasedSuccessfully,
    Pending,
    UNSPECIFIED,
}
