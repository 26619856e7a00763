package co.ronash.pushe.internal

/**
 * Marks the API a service module offers to the app.
 */
interface PusheServiceApi
