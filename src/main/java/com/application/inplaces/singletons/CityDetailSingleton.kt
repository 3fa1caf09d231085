package com.application.inplaces.singletons

import com.application.inplaces.models.CityDetails

/**
 * The city that CityDetailDataLoader loaded last, shared by every screen of the city guide.
 */
object CityDetailSingleton {
    var cityDetails: CityDetails? = null
}
