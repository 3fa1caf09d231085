package com.application.inplaces.singletons

/**
 * The phone's last known position; null until the first fix.
 */
object CurrentPositionSingleton {
    var lat: Double? = null
        private set
    var lon: Double? = null
        private set

    fun setLatAndLon(lat: Double, lon: Double) {
        this.lat = lat
        this.lon = lon
    }
}
