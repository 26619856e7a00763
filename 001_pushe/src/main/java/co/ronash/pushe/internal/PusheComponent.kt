package co.ronash.pushe.internal

/**
 * Marks the component of a service module built on the core's CoreComponent.
 */
interface PusheComponent
