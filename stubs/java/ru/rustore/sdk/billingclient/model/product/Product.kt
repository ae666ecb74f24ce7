// Stand-in for the RuStore billing client SDK (not served by the registry): a store product.
package ru.rustore.sdk.billingclient.model.product

class Product(val productId: String) {
    override fun toString() = "Product($productId)"
}
