/*
 * Immutable set of six flags saying whether location, the GPS and network providers, and Play
 * services are available, enabled or installed.
 */
package br.com.ixledex.tracker

data class LocationCapabilities(
    val locationEnabled: Boolean,
    val gpsProviderAvailable: Boolean,
    val gpsProviderEnabled: Boolean,
    val networkProviderAvailable: Boolean,
    val networkProviderEnabled: Boolean,
    val playServicesInstalled: Boolean,
)
