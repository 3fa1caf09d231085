/*
 * Declares one callback, onFavouriteClick, for implementers to handle favourite clicks.
 */
package com.application.inplaces.services

interface CityDetailFragmentCallbacks {
    fun onFavouriteClick()
}
