/*
 * Computes the straight-line distance between two coordinate pairs, in whole kilometres, using
 * Android's Location.distanceTo.
 */
package com.application.inplaces.services

import android.location.Location

object DistanceCalculator {
    fun getDistance(
            currentLat: Double,
            currentLon: Double,
            destinationLat: Double,
            destinationLon: Double
    ): Int {
        val currentLocation = Location("")
        currentLocation.latitude = currentLat
        currentLocation.longitude = currentLon

        val destinationLocation = Location("")
        destinationLocation.latitude = destinationLat
        destinationLocation.longitude = destinationLon

        // distanceTo gives metres as a Float, so dividing by 1000 and flooring truncates: 1999 m
        // becomes 1.999 and then 1, and anything under 1000 m gives 0.
        val distance =
                Math.floor((currentLocation.distanceTo(destinationLocation) / 1000).toDouble())

        return distance.toInt()
    }
}
