package co.ronash.pushe.analytics.event

/**
 * A purchase: product name and price, with category and quantity when known.
 */
class Ecommerce(val name: String, val price: Double, val category: String?, val quantity: Long?)
