package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.messaging.TypedUpstreamMessage
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A purchase, upstream type 102. Category and quantity are left out when null.
 */
@JsonClass(generateAdapter = true)
class EcommerceMessage(
        @Json(name = "name") val name: String,
        @Json(name = "price") val price: Double,
        @Json(name = "category") val category: String?,
        @Json(name = "quantity") val quantity: Long?
) : TypedUpstreamMessage<EcommerceMessage>(
        102,
        { moshi -> EcommerceMessageJsonAdapter(moshi) }
)
